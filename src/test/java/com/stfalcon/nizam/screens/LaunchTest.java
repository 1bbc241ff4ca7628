/*
 * Drives the whole game headless, from NizamGame.create through the loading screen to the main
 * menu, and checks what the menu, the version and rate dialogs, the share buttons, the ads corner
 * and the duels button do, against a mocked GameInterface and Analytics. Every step runs on the
 * libGDX thread through onGdx, which posts a FutureTask and waits for it, so test code and game
 * frames never interleave. renderUntil renders frames there until a condition holds, and launch
 * builds a fresh game each time after disposing the ScreenManager singleton. Preferences are
 * cleared around every test, so the stored game count and rate state never pass from one test to
 * the next.
 */
package com.stfalcon.nizam.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.stfalcon.nizam.HeadlessTest;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.analytics.Analytics;
import com.stfalcon.nizam.base.GameInterface;
import com.stfalcon.nizam.base.ResultCallback;
import com.stfalcon.nizam.game.entities.Player;
import com.stfalcon.nizam.managers.ScreenManager;
import com.stfalcon.nizam.menu.ButtonActor;
import com.stfalcon.nizam.multiplayer.IMultiplayer;
import com.stfalcon.nizam.tables.CheckVersionDialog;
import com.stfalcon.nizam.tables.MainMenuTable;
import com.stfalcon.nizam.tables.RateUsDialog;
import com.stfalcon.nizam.tables.SendFeedBackDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The jobs that go through the platform, from the game's start as the launchers make it: frames,
 * taps and posted runnables all run on the libGDX thread, one after another.
 */
public class LaunchTest extends HeadlessTest {
    /**
     * Every platform call the game makes lands on this mock; unstubbed methods do nothing, so
     * checkVersion never answers its callback unless a test stubs it.
     */
    private final GameInterface phone = mock(GameInterface.class);
    private final Analytics analytics = mock(Analytics.class);
    /**
     * Replaced by launch in each test, so the helpers always read the game of the running test.
     */
    private NizamGame game;

    /**
     * Runs both before and after, so neither a leftover count of played games nor a stored rating
     * reaches another test.
     */
    @Before
    @After
    public void clearPrefs() {
        Gdx.app.getPreferences(NizamGame.PREF_NAME).clear();
        Gdx.app.getPreferences(NizamGame.PREF_NAME).flush();
    }

    /** The menu: three game buttons, options, the two share buttons, the version label. */
    @Test
    public void launchShowsTheMainMenuOnceEvenAfterASlowFrame() throws Exception {
        launch();
        assertEquals(6, find(ButtonActor.class).size);
        assertEquals("v.1.2.5", find(Label.class).first().getText().toString());
        verify(analytics).sendScreenView("Main Menu");
        // The mock leaves the callback unanswered here, which is why no update dialog shows in
        // this test.
        verify(phone).checkVersion(any());
    }

    @Test
    public void aNewerVersionOpensTheUpdateDialogWhoseButtonOpensTheStore() throws Exception {
        // The answer calls the callback at once, inside checkVersion, so the dialog already exists
        // when launch returns.
        doAnswer(call -> {
            call.getArgument(0, ResultCallback.class).onResult(true);
            return null;
        }).when(phone).checkVersion(any());
        launch();
        assertEquals(1, find(CheckVersionDialog.class).size);
        tapOn(find(CheckVersionDialog.class).first(), 0);
        verify(phone).openMarketPage();
    }

    /** The winning table counts the games and the next main menu decides; five stars rate for good. */
    @Test
    public void theSecondGameBringsTheRatePromptWhoseFiveStarsOpenTheStore() throws Exception {
        MainMenuScreen menu = launch();
        playAGame(menu);
        // After one game the next main menu must not prompt yet.
        assertEquals(0, find(RateUsDialog.class).size);
        playAGame(menu);
        // The arguments are the ones playAGame hands to createWinScene, reordered: player 1, no
        // opponent, a win, and 30.
        verify(analytics, times(2)).sendGameResult(1, null, true, 30);
        // The dialog's second button is the one the test expects to open the store.
        tapOn(find(RateUsDialog.class).first(), 1);
        verify(phone).openMarketPage();
        playAGame(menu);
        playAGame(menu);
        // Once rated, two more games bring no prompt.
        assertEquals(0, find(RateUsDialog.class).size);
    }

    /** Closing records the count, so the prompt waits for two more games; fewer stars lead to the mail. */
    @Test
    public void closingWaitsForTwoMoreGamesAndFewerStarsSendTheFeedbackMail() throws Exception {
        MainMenuScreen menu = launch();
        playAGame(menu);
        playAGame(menu);
        // Button 2 is the one taken here as closing the prompt.
        tapOn(find(RateUsDialog.class).first(), 2);
        // A main menu built right after closing must not prompt again.
        onGdx(menu::createMainMenu);
        assertEquals(0, find(RateUsDialog.class).size);
        playAGame(menu);
        playAGame(menu);
        // Button 0 leads on to the feedback dialog, whose first button sends the mail.
        tapOn(find(RateUsDialog.class).first(), 0);
        tapOn(find(SendFeedBackDialog.class).first(), 0);
        verify(phone).sendFeedbackMail();
    }

    @Test
    public void theShareButtonsShareAndFacebookGoesOnToTheLobby() throws Exception {
        launch();
        // Buttons 4 and 5 are the two share buttons, in the order the table adds them.
        tapOn(find(MainMenuTable.class).first(), 4);
        verify(phone).shareViaIntent();
        tapOn(find(MainMenuTable.class).first(), 5);
        verify(phone).shareViaFacebook();
        // What the phone calls once the share page is done.
        onGdx(game::onSharingViaFacebook);
        renderUntil(() -> game.getScreen() instanceof LobbyScreen);
    }

    @Test
    public void aLongPressOnTheTopRightCornerAndTheWinningTableShowAds() throws Exception {
        final MainMenuScreen menu = launch();
        // The point the test takes as the top-right corner; lifted at once, it must not show ads.
        press(menu.stage, 1270, 760, 0);
        verify(phone, never()).showAds();
        // Held 1100 ms, the same press shows ads.
        press(menu.stage, 1270, 760, 1100);
        verify(phone).showAds();
        // A lost game's winning table, acted on for 1.1 s, shows ads a second time; times(2)
        // counts the press before it.
        onGdx(() -> menu.createWinScene(false, 1, null, 0, 30));
        onGdx(() -> menu.stage.act(1.1f));
        verify(phone, times(2)).showAds();
    }

    @Test
    public void theDuelsButtonStartsAGameThatAnalyticsHear() throws Exception {
        launch();
        tapOn(find(MainMenuTable.class).first(), 0);
        renderUntil(() -> game.getScreen() instanceof GameScreen);
        verify(analytics).sendScreenView("GameScreen");
        verify(analytics).sendStartGameType("Quick Game");
        // The turn clock runs on its own thread: stopped, it cannot end a round in later tests.
        Player.timer.cancel();
    }

    /** The loading screen of a game waits for its game; only the start one goes on to the menu. */
    @Test
    public void aGamesLoadingScreenStaysUntilItsGameIsShown() throws Exception {
        launch();
        onGdx(() -> {
            // Three renders of 0.3 s run inside one runnable, so no other frame can come between
            // them.
            BaseScreen loading = (BaseScreen) ScreenManager.getInstance().show(Screens.LOADING_SCREEN_GAME);
            for (int i = 0; i < 3; i++) loading.render(.3f);
        });
        // Waits for an empty runnable, so anything the renders posted has run before the screen is
        // checked.
        onGdx(() -> {});
        assertTrue(game.getScreen() instanceof LoadingScreen);
    }

    /**
     * Starts the game and renders it until the main menu holds its menu. The frame after the
     * loading screen's fade begins can be slow, so every fade begun by
     * then ends in one frame.
     */
    private MainMenuScreen launch() throws Exception {
        // The singleton still holds screens of the previous test's game; disposing it lets the new
        // game build its own.
        ScreenManager.getInstance().dispose();
        game = new NizamGame(phone, analytics, mock(IMultiplayer.class));
        onGdx(game::create);
        // More than one actor on the stage shows the loading screen has been laid out.
        renderUntil(() -> ((BaseScreen) game.getScreen()).stage.getActors().size > 1);
        // The sleep holds the libGDX thread after a frame, so the frame after it comes at least
        // half a second later.
        onGdx(() -> {
            game.render();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        // Waits until the main menu's table exists, not just its screen.
        renderUntil(() -> find(MainMenuTable.class).size > 0);
        return (MainMenuScreen) game.getScreen();
    }

    /** A game of two players ends in the winning table; its menu button shows the main menu. */
    private void playAGame(final MainMenuScreen menu) throws Exception {
        // Both calls share one runnable, so no frame runs between the winning table and the main
        // menu.
        onGdx(() -> {
            menu.createWinScene(true, 1, null, 0, 30);
            menu.createMainMenu();
        });
    }

    private void onGdx(Runnable code) throws Exception {
        // Run through a FutureTask so an exception thrown on the libGDX thread comes back out of
        // get, and a thread stuck for 10 seconds fails the test.
        FutureTask<Void> task = new FutureTask<>(code, null);
        Gdx.app.postRunnable(task);
        task.get(10, TimeUnit.SECONDS);
    }

    /** Renders frames until the condition holds, checked on the libGDX thread between frames. */
    private void renderUntil(final BooleanSupplier done) throws Exception {
        // An array, because the lambda cannot assign a local variable.
        final boolean[] met = {false};
        // Gives up after 600 frames, and the assertion below then fails.
        for (int i = 0; i < 600 && !met[0]; i++) {
            onGdx(() -> {
                met[0] = done.getAsBoolean();
                // Checked before rendering, so a condition already true costs no frame.
                if (!met[0]) game.render();
            });
        }
        assertTrue(met[0]);
    }

    private <T extends Actor> Array<T> find(Class<T> type) {
        // Searches the stage of whatever screen is shown at the moment of the call.
        return find(((BaseScreen) game.getScreen()).stage.getRoot(), type);
    }

    /** Taps the middle of the group's index-th button, in the order they were added. */
    private void tapOn(Group group, int index) throws Exception {
        final Actor button = find(group, ButtonActor.class).get(index);
        // The button's centre in stage coordinates, where the stage's hit test will find it.
        final Vector2 point = button.localToStageCoordinates(new Vector2(button.getWidth() / 2, button.getHeight() / 2));
        // Uses the button's own stage, since dialogs and tables can sit on any screen's stage.
        onGdx(() -> tap(button.getStage(), point.x, point.y));
    }

    /** Touches the stage point and lifts the finger the given time later. */
    private void press(final Stage stage, final float x, final float y, long millis) throws Exception {
        // The target is picked once, so touch down and touch up go to the same actor.
        final Actor target = stage.hit(x, y, true);
        for (final InputEvent.Type type : new InputEvent.Type[]{InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
            onGdx(() -> touch(target, x, y, type));
            // Sleeps only after touch down, while the finger is held, on the test thread between
            // the two posted runnables.
            Thread.sleep(type == InputEvent.Type.touchDown ? millis : 0);
        }
    }
}
