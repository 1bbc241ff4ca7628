/*
 * Drives a GameScreen's Duel through its rules on the libGDX render thread. gdx posts each step
 * and waits up to 10 s for it, and play advances the screen in 0.1 s frames so posted work and
 * animations finish. Tests set the 5x5 field from a string with field, move it with drag or
 * makeStep, read it back with line and score it with damage. For the whole class, the Random
 * always returns its bound minus one and the player progress is a fresh one. Afterward the turn
 * timer is cancelled and the saved preferences are cleared. start leaves screen and duel pointing
 * at the new game.
 */
package com.stfalcon.nizam.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.stfalcon.nizam.LoadedGameTest;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.game.entities.ArtificialIntelligence;
import com.stfalcon.nizam.game.entities.MagicColor;
import com.stfalcon.nizam.game.entities.Player;
import com.stfalcon.nizam.managers.ProgressManager;
import com.stfalcon.nizam.managers.ScreenManager;
import com.stfalcon.nizam.progress.LevelProgress;
import com.stfalcon.nizam.progress.PlayerProgress;
import com.stfalcon.nizam.screens.GameScreen;
import com.stfalcon.nizam.screens.MainMenuScreen;
import com.stfalcon.nizam.screens.Screens;
import com.stfalcon.nizam.tables.GameTables.StonePlatform;
import com.stfalcon.nizam.utils.FlyingText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The rules inside a game, on a GameScreen shown as the loading screen shows it, each step run on
 * the render thread. A field is five rows from the top, a stone a letter: its colour's first
 * letter (L lime, A azure), lower case for a special stone.
 */
public class DuelRulesTest extends LoadedGameTest {
    /** No two neighbours alike, even across the edges. */
    private static final String PLAIN = "GBROY OYGBR BROYG YGBRO ROYGB";
    /**
     * Holds the singleton's real progress while the class runs on a new one, so
     * stopTheTurnTimerAndClearPrefs can put it back.
     */
    private static PlayerProgress progress;
    private GameScreen screen;
    /**
     * Read from screen.duel once the screen has been shown; every helper below works on this duel.
     */
    private Duel duel;

    @BeforeClass
    public static void loadGame() {
        // The highest roll: no dodge, and the AI announces its highest damage.
        game.random = new Random() {
            @Override
            public int nextInt(int bound) {
                // Only nextInt(int) is overridden: nextInt(10) gives 9, nextInt(1) gives 0. Every
                // other Random method keeps its random behaviour.
                return bound - 1;
            }
        };
        // The real progress is saved first, so it can be restored after the class while the games
        // here start from a blank PlayerProgress.
        progress = ProgressManager.getInstance().playerProgress;
        ProgressManager.getInstance().playerProgress = new PlayerProgress();
    }

    @AfterClass
    public static void stopTheTurnTimerAndClearPrefs() {
        // Player.timer is static, so without this cancel it outlives the class.
        Player.timer.cancel();
        ProgressManager.getInstance().playerProgress = progress;
        // clear only changes the preferences in memory; flush writes the emptied store, so nothing
        // the games saved reaches a later class.
        Gdx.app.getPreferences("nizam").clear();
        Gdx.app.getPreferences("nizam").flush();
    }

    /**
     * Blocks the test thread on a latch until the render thread has run step. If step throws,
     * countDown is never reached, so the failure shows as the 10 s await returning false.
     */
    private static void gdx(Runnable step) {
        CountDownLatch done = new CountDownLatch(1);
        Gdx.app.postRunnable(() -> {
            step.run();
            done.countDown();
        });
        try {
            assertTrue(done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            // An interrupt while waiting becomes a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Frames of 0.1 s; what a frame posts runs before the next. */
    private void play(float seconds) {
        // Runs seconds * 10 frames: play(0.5f) is 5 renders and play(3) is 30. Each frame is its
        // own gdx call, so whatever one frame posts has run before the next frame starts.
        for (int i = 0; i < seconds * 10; i++) gdx(() -> game.getScreen().render(0.1f));
    }

    private void start(int gameType, LevelProgress level) {
        // screen is assigned inside the runnable; because gdx has waited for it, the next line
        // reads the new screen, not the last test's.
        gdx(() -> ScreenManager.getInstance().showScreen(Screens.GAME_SCREEN, screen = new GameScreen(gameType, null, level)));
        duel = screen.duel;
        play(3);
    }

    /**
     * Rows are written top first: split(" ")[4 - j] makes the last word row j = 0, and character i
     * is column i. A letter's position in "ROYGLABP" is the MagicColor ordinal, and a lower-case
     * letter passes 1 as the second argument of set. Every stone is also marked used.
     */
    private void field(String rows) {
        gdx(() -> {
            for (int j = 0; j < 5; j++) {
                for (int i = 0; i < 5; i++) {
                    char c = rows.split(" ")[4 - j].charAt(i);
                    duel.field.stones[i][j].set(MagicColor.values()["ROYGLABP".indexOf(Character.toUpperCase(c))],
                            Character.isLowerCase(c) ? 1 : 0);
                    duel.field.stones[i][j].setUsed(true);
                }
            }
        });
    }

    private String line(boolean isRow, int k) {
        String line = "";
        // A row reads left to right. A column reads from j = 4 down to j = 0, so it matches the
        // words' top-to-bottom order. Each stone gives its colour name's first letter: row 0 of
        // PLAIN reads "ROYGB".
        for (int n = 0; n < 5; n++) line += (isRow ? duel.field.stones[n][k] : duel.field.stones[k][4 - n]).getMagicColor().name().charAt(0);
        return line;
    }

    private int damage() {
        int[] hit = new int[1];
        // The result comes back through a one-element array, because the lambda cannot assign a
        // local.
        gdx(() -> hit[0] = duel.checkAllStones(false));
        return hit[0];
    }

    /** Drags the stone at (i, j) by a part of a stone, as a finger does. */
    private void drag(int i, int j, float dx, float dy) {
        gdx(() -> {
            // Every cell is taken to be as wide as stones[0][0]. The touch starts at the centre of
            // (i, j) and moves dx, dy stone widths in a single touchDragged. The 0.5 s of frames
            // afterward let the slide settle.
            float w = duel.field.stones[0][0].getWidth(), x = (i + .5f) * w, y = (j + .5f) * w;
            duel.field.inputListener.touchDown(null, x, y, 0, 0);
            duel.field.inputListener.touchDragged(null, x + dx * w, y + dy * w, 0);
            duel.field.inputListener.touchUp(null, x + dx * w, y + dy * w, 0, 0);
        });
        play(0.5f);
    }

    @Test
    public void dragsSlideRowsAndColumnsRoundTheEdges() {
        start(GameScreen.TWO_PLAYER_GAME, null);
        field(PLAIN);
        // Row 0 reads ROYGB. Moving 0.6 of a stone to the right shifts it one step, and the last
        // stone wraps to the front: BROYG.
        drag(1, 0, .6f, 0);
        assertEquals("BROYG", line(true, 0));
        drag(3, 0, -.6f, 0);
        assertEquals("ROYGB", line(true, 0));
        // Column 2 reads RGOBY from the top. An upward drag lifts every stone one cell, and the
        // top R wraps to the bottom: GOBYR.
        drag(2, 2, 0, .6f);
        assertEquals("GOBYR", line(false, 2));
        drag(2, 2, 0, -.6f);
        assertEquals("RGOBY", line(false, 2));
        // Short of half a stone, the line slides back.
        drag(2, 2, .4f, 0);
        assertEquals("BROYG", line(true, 2));
    }

    @Test
    public void linesOfThreeFourAndFiveHitForThreeFiveAndSevenAndSpecialStonesAddFiveEach() {
        start(GameScreen.TWO_PLAYER_GAME, null);
        field(PLAIN);
        assertEquals(0, damage());
        field("GBROY OYGBR BROYG YGBRO PPPGB");
        assertEquals(3, damage());
        field("GBROY OYGBR BROYG YGBRO PPPPB");
        assertEquals(5, damage());
        field("GBROY OYGBR BROYG YGBRO PPPPP");
        assertEquals(7, damage());
        // Two lines: 3 + 3, and one for the second line.
        field("GBROA OYGBA BROYA YGBRO PPPGB");
        assertEquals(7, damage());
        // The same two lines, each now holding one special stone: 7 + 2 * 5 = 17.
        field("GBROa OYGBA BROYA YGBRO pPPGB");
        assertEquals(17, damage());
    }

    @Test
    public void aMegaStoneInALineAddsTwentyAndBlastsItsRowAndColumnUnderItsFlashes() {
        start(GameScreen.TWO_PLAYER_GAME, null);
        field("GBROY OYGBR BROYG YGBRO PPPGB");
        // Type 2 marks the row's middle purple as a mega stone: 3 for the line plus 20 gives 23.
        gdx(() -> duel.field.stones[1][0].setType(2));
        assertEquals(23, damage());
        assertEquals(1, duel.megaStones.size);
        StringBuilder flashes = new StringBuilder();
        gdx(() -> {
            // The foreground is emptied first, so only the flashes of this explosion are read.
            duel.field.foreground.clearChildren();
            duel.megaExplosion(duel.megaStones.get(0).x, duel.megaStones.get(0).y);
            float w = duel.field.stones[1][0].getWidth();
            for (Actor flash : duel.field.foreground.getChildren()) {
                // Positions and height are divided by the cell width, so the expected string is in
                // cells.
                flashes.append(" " + flash.getX() / w + "," + flash.getY() / w + "+" + flash.getHeight() / w);
            }
        });
        // Expects the second player's mana at 70 less 8 after the blast.
        assertEquals(70 - 8, duel.players.get(1).getMana());
        // The row's flashes lie turned from (0, 1) and (2, 1); the column's stands on row 1.
        assertEquals(" 0.0,1.0+1.0 2.0,1.0+3.0 1.0,1.0+4.0", flashes.toString());
        // After the blast, row 0 and column 1 hold a stone only at (1, 0), the mega stone's own
        // cell.
        for (int k = 0; k < 5; k++) {
            assertEquals(k == 1, duel.field.stones[k][0] != null);
            assertEquals(k == 0, duel.field.stones[1][k] != null);
        }
    }

    @Test
    public void aFilledFieldHasNoSetAndASetIsTwoAlikeInARowOrColumn() {
        start(GameScreen.TWO_PLAYER_GAME, null);
        gdx(() -> {
            // i % 5 is the column and i / 5 the row, covering all 25 cells. A failing assert on
            // the render thread stops the latch, so gdx fails on its timeout.
            for (int i = 0; i < 25; i++) assertFalse(duel.checkSet(duel.field.stones[i % 5][i / 5].getMagicColor(), i % 5, i / 5));
        });
        field("GBROY OYGBR BROYG PGBRP PPGPB");
        gdx(() -> {
            // Row 0 reads PPGPB, so (2, 0) has two purples beside it in its row. Column 0 reads P,
            // P from the bottom, so (0, 2) has two below it.
            assertTrue(duel.checkSet(MagicColor.PURPLE, 2, 0));
            assertTrue(duel.checkSet(MagicColor.PURPLE, 0, 2));
            // One alike in the row and one in the column make no set.
            assertFalse(duel.checkSet(MagicColor.PURPLE, 4, 0));
        });
    }

    @Test
    public void scrollsChargeFromLinesOfTheirColourAndCastHealFireballAndTime() {
        start(GameScreen.TWO_PLAYER_GAME, null);
        Player me = duel.players.get(0), enemy = duel.players.get(1);
        String[] lines = new String[3];
        // Each scroll's colour as its name's first letter three times. This relies on field taking
        // that same first letter for the colour, as line reads it.
        for (int k = 0; k < 3; k++) lines[k] = me.getScrolls().get(k).getMagicColor().name().substring(0, 1).repeat(3);
        // A line for each of the HEALTH, DAMAGE and TIME scrolls.
        field(lines[0] + "OY OYGBR " + lines[1] + "YG YGBRO " + lines[2] + "GB");
        // Set straight from the test thread so the casts start from a known 40.
        me.setMana(40);
        // Each call scores the three lines and charges the scrolls of their colours, for the
        // current player only.
        gdx(() -> duel.checkAllStones(true));
        assertEquals(1, me.getScrolls().get(0).getCharge());
        assertEquals(0, enemy.getScrolls().get(0).getCharge());
        gdx(() -> duel.checkAllStones(true));
        gdx(() -> duel.checkAllStones(true));
        play(1);
        assertEquals(0, me.getScrolls().get(0).getCharge());
        assertEquals(55, me.getMana());
        assertEquals(55, enemy.getMana());
        assertEquals(10, me.increaseTime, 0);
    }

    @Test
    public void theAiMoveMakesALineWhenOneCanBeMade() {
        start(GameScreen.TWO_PLAYER_GAME, null);
        field(PLAIN);
        gdx(() -> assertNull(ArtificialIntelligence.processMove(duel)));
        // Row 0 reads PPYGB and row 1 YGPRO. Moving column 2 down one brings row 1's P to (2, 0)
        // and makes PPP, so the AI has exactly one move to find.
        field("GBROY OYGBR BROYG YGPRO PPYGB");
        assertEquals(0, damage());
        gdx(() -> {
            ArtificialIntelligence.FutureMove move = ArtificialIntelligence.processMove(duel);
            duel.field.makeStep(move.isRow, move.index, move.moveDirection);
        });
        play(0.5f);
        assertEquals(3, damage());
    }

    @Test
    public void whenTheTimeRunsOutTheTurnPasses() throws InterruptedException {
        start(GameScreen.TWO_PLAYER_GAME, null);
        // The wait sleeps in 20 ms steps, at most 100 of them (about 2 s), until
        // NizamGame.isGameEnabled turns false. The 4 s of frames then let the handover run.
        duel.getCurrentPlayer().setSecToEndRound(0.05f);
        for (int i = 0; i < 100 && NizamGame.isGameEnabled; i++) Thread.sleep(20);
        play(4);
        assertSame(duel.players.get(1), duel.getCurrentPlayer());
    }

    /** Makes a line of three purple and taps the end-turn button. */
    private void lineAndEndTurn() {
        field("GBROY OYGBR BROYG YGPRO PPYGB");
        drag(2, 1, 0, -.6f);
        endTurn();
    }

    private void endTurn() {
        gdx(() -> {
            // A point 20, 20 inside the button's own coordinates is turned into stage coordinates
            // for the tap.
            Vector2 centre = screen.endTurnButton.localToStageCoordinates(new Vector2(20, 20));
            tap(screen.stage, centre.x, centre.y);
        });
    }

    /**
     * The first turn, as every later one, takes no end before its start blink is over: the press
     * during the blink does nothing, the press after it passes the turn 2 s later, and only once.
     */
    @Test
    public void twoEndTurnPressesAtAGamesStartEndTheTurnOnce() {
        // The screen is shown directly rather than through start, so the first press comes 1.5 s
        // in, during the start blink, instead of after 3 s.
        gdx(() -> ScreenManager.getInstance().showScreen(Screens.GAME_SCREEN, screen = new GameScreen(GameScreen.TWO_PLAYER_GAME, null, null)));
        duel = screen.duel;
        play(1.5f);
        endTurn();
        play(0.9f);
        endTurn();
        play(1.5f);
        // The second press came after 2.4 s of frames. At 3.9 s the turn is still running; by 4.5
        // s, 2 s after that press, it has passed.
        assertEquals(1, duel.currentRoundNumber);
        assertTrue(duel.players.get(0).isActive);
        play(0.6f);
        assertFalse(duel.players.get(0).isActive);
        play(8);
        // 8 s later only one more round has begun, so the second press did not end a turn of its
        // own.
        assertEquals(2, duel.currentRoundNumber);
    }

    @Test
    public void aTileUnlitWhileItStillBlinksEndsHidden() {
        // The tile is never added to a stage; act is called by hand, for 1 s in all after it is
        // unlit.
        StonePlatform tile = new StonePlatform(0, 0, 10, 10);
        gdx(() -> {
            tile.setCombo(true);
            tile.act(0.1f);
            tile.setCombo(false);
            for (int i = 0; i < 10; i++) tile.act(0.1f);
        });
        assertEquals(0, tile.getColor().a, 0);
    }

    @Test
    public void theEndTurnButtonHitsTheEnemyTheAiHitsBackAndNoManaLeftEndsTheGame() {
        // A single game at the quick level, so the second player is the AI.
        start(GameScreen.SINGLE_GAME, ProgressManager.getInstance().getLevelForQuickGame());
        Player me = duel.players.get(0), ai = duel.players.get(1);
        lineAndEndTurn();
        play(2.5f);
        // The hit shows a FlyingText among the screen's foreground actors.
        assertTrue(screen.foreground.getChildren().select(actor -> actor instanceof FlyingText).iterator().hasNext());
        play(8);
        assertEquals(27, ai.getMana());
        // The AI's shot: the damage it announced, 2 * 5 + 5 at the first quick level.
        assertEquals(15, me.getMana());
        assertSame(me, duel.getCurrentPlayer());
        // With 3 mana left, the same three-stone line, worth 3, empties the AI.
        ai.setMana(3);
        lineAndEndTurn();
        play(6);
        assertTrue(game.getScreen() instanceof MainMenuScreen);
        assertEquals(1, ProgressManager.quickGameLevel);
        // quickGameLevel is static, so it is put back to 0 for later tests.
        ProgressManager.quickGameLevel = 0;
    }
}
