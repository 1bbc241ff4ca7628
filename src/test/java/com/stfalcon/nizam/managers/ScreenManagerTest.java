/*
 * Tests run the singleton ScreenManager against a bare libGDX Game. A screen cached with
 * showScreen is returned and shown again by show, and a later showScreen replaces it. Cached
 * screens are disposed once, whether they are forgotten by key or all together. setUp disposes
 * everything the singleton holds and then binds it to this test's game, so each test starts with
 * an empty cache whatever ran before.
 */
package com.stfalcon.nizam.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.ScreenAdapter;
import com.stfalcon.nizam.HeadlessTest;
import com.stfalcon.nizam.screens.GameScreen;
import com.stfalcon.nizam.screens.Screens;

import org.junit.Before;
import org.junit.Test;

public class ScreenManagerTest extends HeadlessTest {
    /**
     * The manager is a shared singleton, so its cache outlives each test instance; only the
     * dispose in setUp clears it.
     */
    private final ScreenManager manager = ScreenManager.getInstance();
    private final Game game = new Game() {
        @Override
        public void create() {
        }
    };

    /**
     * Counts the lifecycle calls libGDX makes, so the tests can assert exactly how many times a
     * screen was shown or disposed.
     */
    static class TestScreen extends ScreenAdapter {
        int shows, disposes;

        @Override
        public void show() {
            shows++;
        }

        @Override
        public void dispose() {
            disposes++;
        }
    }

    @Before
    public void setUp() {
        // Order matters: disposing before initialize drops the screens cached for an earlier
        // test's game.
        manager.dispose();
        manager.initialize(game);
    }

    @Test
    public void showReusesTheCachedScreenAndShowsItBeforeReturning() {
        TestScreen screen = new TestScreen();
        manager.showScreen(Screens.MAP, screen);

        // Shown again while it is the current screen.
        assertSame(screen, manager.show(Screens.MAP));
        assertSame(screen, game.getScreen());
        // Two shows: one from showScreen and one from show, since Game.setScreen calls show even
        // when the same screen is set again.
        assertEquals(2, screen.shows);
    }

    @Test
    public void showScreenReplacesTheCachedInstance() {
        manager.showScreen(Screens.MAP, new TestScreen());
        TestScreen second = new TestScreen();
        manager.showScreen(Screens.MAP, second);

        assertSame(second, manager.show(Screens.MAP));
    }

    @Test
    public void disposeForgetsTheScreenButLeavesItCurrent() {
        // This game does not show screens, so the key's own (real) screen can be built.
        Game silentGame = new Game() {
            @Override
            public void create() {
            }

            @Override
            public void setScreen(com.badlogic.gdx.Screen screen) {
                this.screen = screen;
            }
        };
        manager.initialize(silentGame);
        TestScreen screen = new TestScreen();
        manager.showScreen(Screens.GAME_SCREEN, screen);

        manager.dispose(Screens.GAME_SCREEN);
        // The second dispose of the same key must do nothing, which the disposes count of 1
        // checks.
        manager.dispose(Screens.GAME_SCREEN);

        assertEquals(1, screen.disposes);
        assertSame(screen, silentGame.getScreen());
        // After dispose the key has no cached entry, so show builds a new GameScreen instead of
        // returning the TestScreen.
        assertTrue(manager.show(Screens.GAME_SCREEN) instanceof GameScreen);
    }

    @Test
    public void disposeAllDisposesEachCachedScreenOnce() {
        TestScreen map = new TestScreen();
        TestScreen lobby = new TestScreen();
        manager.showScreen(Screens.MAP, map);
        manager.showScreen(Screens.LOBBY_SCREEN, lobby);

        // Disposing twice checks that the first pass empties the cache, so no screen is disposed a
        // second time.
        manager.dispose();
        manager.dispose();

        assertEquals(1, map.disposes);
        assertEquals(1, lobby.disposes);
    }
}
