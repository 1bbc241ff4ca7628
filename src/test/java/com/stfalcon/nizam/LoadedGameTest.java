/*
 * Shared setup for screen tests: once per class it loads the menu and game assets, builds a
 * NizamGame on mocks and points the ScreenManager at it. JUnit runs HeadlessTest's setup first, so
 * the headless app already exists when loading begins.
 */
package com.stfalcon.nizam;

import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.stfalcon.nizam.analytics.Analytics;
import com.stfalcon.nizam.base.GameInterface;
import com.stfalcon.nizam.managers.ResourceManager;
import com.stfalcon.nizam.managers.ScreenManager;
import com.stfalcon.nizam.multiplayer.IMultiplayer;

import org.junit.BeforeClass;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Base for tests that show the game's screens: the assets loaded as the start loading screen
 * loads them, and a NizamGame with mocked phone services that the ScreenManager shows screens in.
 */
public abstract class LoadedGameTest extends HeadlessTest {
    protected static NizamGame game;

    @BeforeClass
    public static void startGame() {
        ResourceManager.getInstance().loadMenuResources();
        ResourceManager.getInstance().loadGameResources();
        // Busy-waits, with no time limit, until the loader reports that it is done.
        while (!ResourceManager.getInstance().isLoadingFinish()) {
            Thread.yield();
        }
        game = new NizamGame(mock(GameInterface.class), mock(Analytics.class), mock(IMultiplayer.class));
        // The ScreenManager singleton outlives a test class, so screens cached by an earlier class
        // are disposed before the new game is set.
        ScreenManager.getInstance().dispose();
        ScreenManager.getInstance().initialize(game);
    }

    /** Acts the stage past a fade-out and runs what its end posts, as the next frames would. */
    protected static void fade(Stage stage) throws InterruptedException {
        // 0.6 s of acted time, given in two steps.
        stage.act(0.3f);
        stage.act(0.3f);
        CountDownLatch posted = new CountDownLatch(1);
        // Posted runnables run in order, so once this one counts down, whatever the fade's end
        // posted before it has already run. The await fails the test after five seconds.
        Gdx.app.postRunnable(posted::countDown);
        assertTrue(posted.await(5, TimeUnit.SECONDS));
    }

    /** Taps the stage at a point given in the actor's own coordinates. */
    protected static void tap(Actor actor, float x, float y) {
        Vector2 point = actor.localToStageCoordinates(new Vector2(x, y));
        tap(actor.getStage(), point.x, point.y);
    }

    protected static void tap(Actor actor) {
        // The actor's centre, given in its own coordinates.
        tap(actor, actor.getWidth() / 2, actor.getHeight() / 2);
    }
}
