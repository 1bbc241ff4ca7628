/*
 * Sends the Android back key to each screen's stage and checks where it leads. In a game it asks
 * through an ExitDialog, and on the map and in the options it goes up to the main menu. The
 * tutorial also goes to the main menu and is then marked as seen, while the main menu exits the
 * app. Builds on LoadedGameTest's shared game and its find, tap and fade helpers; both preference
 * files are cleared after each test, so progress and the first-launch flag don't carry over.
 */
package com.stfalcon.nizam.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.Array;
import com.stfalcon.nizam.LoadedGameTest;
import com.stfalcon.nizam.managers.ProgressManager;
import com.stfalcon.nizam.managers.ScreenManager;
import com.stfalcon.nizam.menu.ButtonActor;
import com.stfalcon.nizam.progress.PlayerProgress;
import com.stfalcon.nizam.tables.ExitDialog;
import com.stfalcon.nizam.tables.MainMenuTable;
import com.stfalcon.nizam.tables.OptionsTable;

import org.junit.After;
import org.junit.Test;

public class BackKeyTest extends LoadedGameTest {

    @After
    public void clearPrefs() {
        for (String name : new String[]{"nizam", "nizam_progress"}) {
            Gdx.app.getPreferences(name).clear();
            Gdx.app.getPreferences(name).flush();
        }
    }

    /**
     * Calls keyUp on the current screen's stage directly and returns that screen, so a caller can
     * fade the stage it left.
     */
    private static BaseScreen back() {
        BaseScreen screen = (BaseScreen) game.getScreen();
        screen.stage.keyUp(Input.Keys.BACK);
        return screen;
    }

    private static ExitDialog exitDialog(GameScreen screen) {
        Array<ExitDialog> dialogs = find(screen.stage.getRoot(), ExitDialog.class);
        // Null once the dialog has closed, which lets the loop check that no and close dismissed
        // it.
        return dialogs.isEmpty() ? null : dialogs.first();
    }

    /** Back in a game opens the exit dialog: no and close go on playing, yes leaves to the menu. */
    @Test
    public void backInAGameAsksBeforeLeaving() throws InterruptedException {
        // A new PlayerProgress keeps getLevelForQuickGame from depending on saved progress.
        ProgressManager.getInstance().playerProgress = new PlayerProgress();
        GameScreen screen = new GameScreen(GameScreen.SINGLE_GAME, null, ProgressManager.getInstance().getLevelForQuickGame());
        ScreenManager.getInstance().showScreen(Screens.GAME_SCREEN, screen);
        // Buttons 1 and 2 are no and close; each must dismiss the dialog and keep this game as the
        // screen, while the first button, yes, is tapped after the loop.
        for (int button = 1; button <= 2; button++) {
            back();
            tap(find(exitDialog(screen), ButtonActor.class).get(button));
            assertNull(exitDialog(screen));
            assertSame(screen, game.getScreen());
        }
        back();
        tap(find(exitDialog(screen), ButtonActor.class).first());
        // The transition has to finish before the game's screen is read as the menu.
        fade(screen.stage);

        MainMenuScreen menu = (MainMenuScreen) game.getScreen();
        // Exactly one MainMenuTable means leaving the game did not stack a second menu.
        assertEquals(1, find(menu.stage.getRoot(), MainMenuTable.class).size);
    }

    /**
     * Back on the map and in the menu's options goes to the main menu, from the tutorial too,
     * which then counts as seen; back on the main menu leaves the app.
     */
    @Test
    public void backOnTheMenusGoesUpAStep() throws InterruptedException {
        // Clearing and recreating the level progress gives the map a new start.
        ProgressManager.getInstance().levelProgresses.clear();
        ProgressManager.getInstance().createLevelProgress();
        ScreenManager.getInstance().show(Screens.MAP);
        fade(back().stage);
        MainMenuScreen menu = (MainMenuScreen) game.getScreen();
        assertFalse(find(menu.stage.getRoot(), MainMenuTable.class).isEmpty());

        menu.createMainMenu();
        // The tap at (60, 60) on the rebuilt menu is expected to open the options, which the next
        // check requires.
        tap(menu.stage.getRoot(), 60, 60);
        fade(menu.stage);
        assertFalse(find(menu.stage.getRoot(), OptionsTable.class).isEmpty());
        fade(back().stage);
        assertTrue(find(menu.stage.getRoot(), OptionsTable.class).isEmpty());
        assertFalse(find(menu.stage.getRoot(), MainMenuTable.class).isEmpty());

        TutorialScreen tutorial = new TutorialScreen();
        tutorial.setUpTutorialScreen(0, true);
        ScreenManager.getInstance().showScreen(Screens.TUTORIAL, tutorial);
        fade(back().stage);
        assertTrue(game.getScreen() instanceof MainMenuScreen);
        // The default of true means a missing key counts as a first launch, so reading false shows
        // that back on the tutorial wrote it.
        assertFalse(Gdx.app.getPreferences("nizam").getBoolean("first_launch", true));

        Application app = Gdx.app;
        // Gdx.app is swapped for a mock to catch exit without stopping the headless app; the
        // finally block puts the real app back for later tests.
        Gdx.app = mock(Application.class);
        try {
            back();
            verify(Gdx.app).exit();
        } finally {
            Gdx.app = app;
        }
    }
}
