/*
 * Gives tests a libGDX environment without a display: one headless application per JVM and, for
 * each test class, a mocked GL20 that lets shaders build. The static helpers then drive scene2d
 * directly, hit-testing the stage, firing touch events on actors and searching a group's tree for
 * actors of a type.
 */
package com.stfalcon.nizam;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;

import org.junit.BeforeClass;

import java.nio.IntBuffer;

/**
 * Base for tests that need libGDX: starts one HeadlessApplication (an empty listener) for the
 * whole test run and mocks GL. The mock reports shaders as compiled and linked, so SpriteBatch
 * (and so Stage) can be built. The headless screen is 0x0.
 */
public abstract class HeadlessTest {

    @BeforeClass
    public static void startHeadless() {
        // Gdx.app is static, so the first test class starts the only application and later classes
        // reuse it. A test that puts a mock in Gdx.app has to set it back to null for this to run.
        if (Gdx.app == null) {
            new HeadlessApplication(new ApplicationAdapter() {
            }, new HeadlessApplicationConfiguration());
        }
        GL20 gl = mock(GL20.class);
        // The handles are nonzero because libGDX treats a 0 shader or program handle as a failure.
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        doAnswer(invocation -> {
            int pname = invocation.getArgument(1);
            if (pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS) {
                ((IntBuffer) invocation.getArgument(2)).put(0, 1);
            }
            return null;
        }).when(gl).glGetShaderiv(anyInt(), anyInt(), any(IntBuffer.class));
        doAnswer(invocation -> {
            int pname = invocation.getArgument(1);
            if (pname == GL20.GL_LINK_STATUS) {
                ((IntBuffer) invocation.getArgument(2)).put(0, 1);
            }
            return null;
        }).when(gl).glGetProgramiv(anyInt(), anyInt(), any(IntBuffer.class));
        // Set after the application starts, so it overrides whatever GL the backend installed.
        Gdx.gl = Gdx.gl20 = gl;
    }

    /**
     * Taps the stage at a point in stage coordinates the way Stage.touchDown and touchUp do (hit,
     * then fire on the hit actor); Stage's own methods need a screen of real size.
     */
    public static void tap(Stage stage, float x, float y) {
        Actor target = stage.hit(x, y, true);
        // A miss does nothing and raises no error. hit respects Touchable and visibility.
        if (target == null) return;
        touch(target, x, y, InputEvent.Type.touchDown);
        touch(target, x, y, InputEvent.Type.touchUp);
    }

    /** Fires one touch event of the type on the actor at a stage point. */
    public static void touch(Actor target, float x, float y, InputEvent.Type type) {
        InputEvent event = new InputEvent();
        event.setStage(target.getStage());
        event.setType(type);
        event.setStageX(x);
        event.setStageY(y);
        // fire runs the capture phase and then the bubble phase through the actor's parents, as
        // the stage would.
        target.fire(event);
    }

    /** The actors of a type under the group, in drawing order. */
    public static <T extends Actor> Array<T> find(Group group, Class<T> type) {
        Array<T> found = new Array<>();
        for (Actor child : group.getChildren()) {
            // The search is depth first in child order, and a Group of the type is added before
            // any matches inside it.
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Group) found.addAll(find((Group) child, type));
        }
        return found;
    }
}
