/*
 * Plays single-device games from the buttons that start them to their winning table, checking what
 * each result saves and which game or screen follows. Every step that touches the game runs on the
 * render thread through onGdx, which waits up to 5 s for a FutureTask. next polls the current
 * screen until a new GameScreen appears, for games started by a button or a winning-table tap
 * rather than by start. end empties one player's mana, calls checkEndOfGame and returns the
 * winning table's buttons, from which first() and get(1) are picked. Preferences, level progress,
 * the quick level and the turn timer are reset before and after every test.
 */
package com.stfalcon.nizam.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.stfalcon.nizam.LoadedGameTest;
import com.stfalcon.nizam.game.entities.MagicColor;
import com.stfalcon.nizam.game.entities.Player;
import com.stfalcon.nizam.managers.ProgressManager;
import com.stfalcon.nizam.managers.ResourceManager;
import com.stfalcon.nizam.managers.ScreenManager;
import com.stfalcon.nizam.menu.ButtonActor;
import com.stfalcon.nizam.progress.LevelProgress;
import com.stfalcon.nizam.progress.PlayerProgress;
import com.stfalcon.nizam.screens.BaseScreen;
import com.stfalcon.nizam.screens.GameScreen;
import com.stfalcon.nizam.screens.MainMenuScreen;
import com.stfalcon.nizam.screens.MapScreen;
import com.stfalcon.nizam.screens.Screens;
import com.stfalcon.nizam.tables.DeniedMultiplayerDialog;
import com.stfalcon.nizam.tables.MainMenuTable;
import com.stfalcon.nizam.tables.WinningTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The games on one device, from the buttons that start them to the winning table's buttons. */
public class SingleDeviceGamesTest extends LoadedGameTest {
    /**
     * The shared singleton; tests change its levelProgresses and playerProgress in place.
     */
    private final ProgressManager progress = ProgressManager.getInstance();

    @Before
    @After
    public void clearProgress() {
        Player.timer.cancel();
        for (String name : new String[]{"nizam", "nizam_progress"}) {
            Gdx.app.getPreferences(name).clear();
            Gdx.app.getPreferences(name).flush();
        }
        // The list is emptied before loadGameProgress, so the load rebuilds the levels from the
        // just-cleared preferences.
        progress.levelProgresses.clear();
        progress.loadGameProgress();
        ProgressManager.quickGameLevel = 0;
    }

    private static <T> T onGdx(Callable<T> code) throws Exception {
        FutureTask<T> task = new FutureTask<>(code);
        Gdx.app.postRunnable(task);
        // get rethrows anything code throws, wrapped in an ExecutionException, and throws a
        // TimeoutException after 5 s.
        return task.get(5, TimeUnit.SECONDS);
    }

    /** The next game screen shown after the one given, as the loading screen's thread shows it. */
    private static GameScreen next(Screen previous) throws Exception {
        // Up to 500 tries 10 ms apart, about 5 s. With previous null, the first GameScreen found
        // is returned.
        for (int i = 0; i < 500; i++) {
            Screen screen = onGdx(game::getScreen);
            if (screen instanceof GameScreen && screen != previous) return (GameScreen) screen;
            Thread.sleep(10);
        }
        throw new AssertionError("no game started");
    }

    private static GameScreen start(LevelProgress level) throws Exception {
        GameScreen screen = new GameScreen(GameScreen.SINGLE_GAME, null, level);
        onGdx(() -> {
            ScreenManager.getInstance().showScreen(Screens.GAME_SCREEN, screen);
            return null;
        });
        return screen;
    }

    /** The player of that index has no mana left: the game ends and shows its winning table. */
    private static Array<ButtonActor> end(GameScreen screen, int loser) throws Exception {
        return onGdx(() -> {
            screen.duel.players.get(loser).setMana(0);
            // checkEndOfGame is called straight away, so the game ends without waiting for a
            // frame.
            screen.duel.checkEndOfGame();
            // The ButtonActors found under the first WinningTable on the current screen's stage.
            return find(find(((BaseScreen) game.getScreen()).stage.getRoot(), WinningTable.class).first(), ButtonActor.class);
        });
    }

    private static int enemyMana(GameScreen screen) {
        return screen.duel.players.get(1).getMana();
    }

    @Test
    public void aCampaignWinIsSavedAndPlayGoesOnALossGivesNothingAndReplaysAndMenuGoesToTheMap() throws Exception {
        GameScreen screen = start(progress.levelProgresses.get(0));
        tap(end(screen, 1).get(1));
        // A new ProgressManager loads from preferences, so these asserts read what the win saved,
        // not the singleton's memory.
        ProgressManager nextStart = new ProgressManager();
        nextStart.loadGameProgress();
        assertTrue(nextStart.levelProgresses.get(0).isCompleted);
        assertFalse(nextStart.levelProgresses.get(1).isCompleted);
        assertEquals(12, nextStart.playerProgress.getExperience());

        // The play-on button has started the next level, whose enemy has 20 mana.
        screen = next(screen);
        assertEquals(20, enemyMana(screen));
        // A loss: the same button replays the level, the enemy again has 20 and the saved
        // experience stays 12.
        tap(end(screen, 0).get(1));
        screen = next(screen);
        assertEquals(20, enemyMana(screen));
        assertEquals(12, ProgressManager.getSavedPlayerProgress().getExperience());
        tap(end(screen, 0).first());
        // The menu button goes through the stage's fade before MapScreen is current.
        fade(((BaseScreen) game.getScreen()).stage);
        assertTrue(game.getScreen() instanceof MapScreen);
    }

    /** With no point that can be spent, play after the last level plays it again. */
    @Test
    public void aWinOnTheLastLevelPlaysItAgain() throws Exception {
        PlayerProgress player = progress.playerProgress;
        // Every ability at 8, the cap, leaves nothing to spend points on. The points the win gives
        // stay as free clicks (3 here), and the last level, index 17 of 18, starts again.
        player.setPrHealth(8);
        player.setPrDamage(8);
        player.setPrTime(8);
        player.setPrAgility(8);
        player.setPrDefence(8);
        GameScreen screen = start(progress.levelProgresses.get(17));
        tap(end(screen, 1).get(1));
        assertEquals(3, ProgressManager.getSavedPlayerProgress().getFreeClicks());
        assertEquals(140, enemyMana(next(screen)));
    }

    /** Levels 1 to 5 open with their message; on level 1 the first line points to the end-turn button. */
    @Test
    public void levelsOneToFiveCarryTheTutorial() throws Exception {
        // Index 6 is included to show that a level past 5 has no message: the expected value there
        // is null.
        for (int index = 1; index <= 6; index++) {
            GameScreen screen = start(progress.levelProgresses.get(index - 1));
            Array<Label> message = find(screen.toppestForeground, Label.class);
            assertEquals(index <= 5 ? ResourceManager.getLocaleBundle().get("tutor_" + index + "_1") : null,
                    message.isEmpty() ? null : message.first().getText().toString());
        }
        GameScreen screen = start(progress.levelProgresses.get(0));
        assertEquals(Touchable.disabled, screen.endTurnButton.getTouchable());
        Image hand = onGdx(() -> {
            for (int i = 0; i < 3; i++) {
                // Three reds side by side in row 0 form a line, which enables the end-turn button
                // and adds the hand as the stage's last actor.
                screen.duel.field.stones[i][0].set(MagicColor.RED, 0);
                screen.duel.field.stones[i][0].setUsed(true);
            }
            screen.duel.checkAllStones(false);
            return (Image) screen.stage.getActors().peek();
        });
        assertEquals(Touchable.enabled, screen.endTurnButton.getTouchable());
        assertSame(ResourceManager.getInstance().getGameUIAtlas().findRegion("hand-top"), ((TextureRegionDrawable) hand.getDrawable()).getRegion());
    }

    private static Array<ButtonActor> menuButtons() throws Exception {
        return onGdx(() -> {
            MainMenuScreen menu = (MainMenuScreen) ScreenManager.getInstance().show(Screens.MAIN_MENU_SCREEN);
            menu.createMainMenu();
            return find(find(menu.stage.getRoot(), MainMenuTable.class).first(), ButtonActor.class);
        });
    }

    /** The duels button starts at the first quick level; a win makes the next quick game stronger. */
    @Test
    public void eachQuickWinRaisesTheQuickLevelForTheNextGame() throws Exception {
        // Quick level 2 gives an enemy of 30 mana; after the win the next quick game has 40.
        ProgressManager.quickGameLevel = 2;
        tap(menuButtons().first());
        GameScreen screen = next(null);
        assertEquals(30, enemyMana(screen));
        tap(end(screen, 1).get(1));
        assertEquals(40, enemyMana(next(screen)));
        // No campaign level is saved as completed by a quick win.
        assertFalse(Gdx.app.getPreferences("nizam_progress").getString("levels").contains("true"));
    }

    @Test
    public void twoPlayersAreDeniedBelowLevelNineAndPlayAHotSeatGameToItsEndFromThere() throws Exception {
        Array<ButtonActor> buttons = menuButtons();
        tap(buttons.get(1));
        // Below level 9 the second button opens a DeniedMultiplayerDialog, found under the
        // button's grandparent.
        assertEquals(1, find(buttons.get(1).getParent().getParent(), DeniedMultiplayerDialog.class).size);

        // The first 8 levels completed is enough here for the hot-seat game to start.
        for (int i = 0; i < 8; i++) progress.levelProgresses.get(i).isCompleted = true;
        tap(menuButtons().get(1));
        fade(((BaseScreen) game.getScreen()).stage);
        GameScreen screen = next(null);
        assertTrue(screen.duel instanceof SingleDuel);
        end(screen, 0);
        // Player 0 lost, so the table's second image shows the right avatar.
        Image winner = onGdx(() -> find(find(((BaseScreen) game.getScreen()).stage.getRoot(), WinningTable.class).first(), Image.class).get(1));
        assertSame(ResourceManager.getInstance().getMenuAtlas().findRegion("ava-right"), ((TextureRegionDrawable) winner.getDrawable()).getRegion());
    }
}
