/*
 * Checks two input utilities without game assets: Switcher toggles on a tap and then draws its off
 * region, and PositionChanger moves an actor by time while a key is held. Texture and Batch are
 * mocks, so nothing reaches the graphics driver and draw calls can be verified.
 */
package com.stfalcon.nizam.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.stfalcon.nizam.HeadlessTest;

import org.junit.Test;

public class SwitcherTest extends HeadlessTest {

    @Test
    public void tapTogglesAndTheOffRegionIsDrawn() {
        Texture texture = mock(Texture.class);
        TextureRegion on = new TextureRegion(texture, 0, 0, 40, 30);
        TextureRegion off = new TextureRegion(texture, 40, 0, 40, 30);
        Batch batch = mock(Batch.class);
        // The stage takes the mocked batch; it is only used to route the tap.
        Stage stage = new Stage(new ScreenViewport(), batch);
        Switcher switcher = new Switcher(on, off);
        stage.addActor(switcher);

        // Taps (20, 15), the middle of a 40 by 30 region placed at the origin.
        tap(stage, 20, 15);
        switcher.draw(batch, 1);

        assertFalse(switcher.isOn);
        // The five-argument draw with the off region proves the off state is what is drawn.
        verify(batch).draw(eq(off), anyFloat(), anyFloat(), anyFloat(), anyFloat());
    }

    /** An arrow key that goes down twice still moves the actor one unit per 20 ms, not two. */
    @Test
    public void positionChangerMovesOneUnitPerTickHoweverOftenTheKeyGoesDown() throws Exception {
        Actor actor = new Actor();
        PositionChanger changer = new PositionChanger(actor);
        // Taken before the first keyDown, so the tick count derived from it is an upper bound.
        long start = System.nanoTime();
        changer.keyDown(null, Input.Keys.RIGHT);
        changer.keyDown(null, Input.Keys.RIGHT);
        Thread.sleep(400);
        changer.keyUp(null, Input.Keys.RIGHT);
        // Elapsed time in 20 ms ticks, plus one for a tick started early: for 410 ms, 20 + 1 = 21
        // units at most.
        long ticks = (System.nanoTime() - start) / 20_000_000 + 1;
        // The bound is fixed before this sleep, so any movement after keyUp would push the actor
        // past it.
        Thread.sleep(200);
        assertTrue(actor.getX() + " in " + ticks, actor.getX() > 0 && actor.getX() <= ticks);
    }
}
