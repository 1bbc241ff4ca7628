/*
 * Checks the level map against the ProgressManager singleton: which slots are marked completed,
 * dimmed or open, how its paging pane steps and scrolls, and where tapping a slot leads. Test code
 * touches the stages directly; open and current read the shown screen on the libGDX thread by
 * posting to it, because screen changes are posted there. clearProgress empties both preference
 * files and reloads the progress before and after every test, so completed flags and experience
 * set here never reach another test.
 */
package com.stfalcon.nizam.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.stfalcon.nizam.LoadedGameTest;
import com.stfalcon.nizam.game.entities.Player;
import com.stfalcon.nizam.managers.ProgressManager;
import com.stfalcon.nizam.managers.ResourceManager;
import com.stfalcon.nizam.managers.ScreenManager;
import com.stfalcon.nizam.menu.ImageWithActors;
import com.stfalcon.nizam.menu.MapScrollablePane;
import com.stfalcon.nizam.progress.LevelProgress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class MapScreenTest extends LoadedGameTest {
    /**
     * The singleton the game itself uses; tests change its levelProgresses directly.
     */
    private final ProgressManager progress = ProgressManager.getInstance();

    @Before
    @After
    public void clearProgress() {
        for (String name : new String[]{"nizam", "nizam_progress"}) {
            Gdx.app.getPreferences(name).clear();
            Gdx.app.getPreferences(name).flush();
        }
        // The list is emptied before loadGameProgress rebuilds the progress from the cleared
        // preferences.
        progress.levelProgresses.clear();
        progress.loadGameProgress();
    }

    /** The map as its first frame lays it out. */
    private static MapScreen map() {
        MapScreen map = (MapScreen) ScreenManager.getInstance().show(Screens.MAP);
        map.stage.draw();
        return map;
    }

    private static Array<ImageWithActors> slots(MapScreen map) {
        return find(map.stage.getRoot(), ImageWithActors.class);
    }

    /** Only the first level not completed is open; the others not completed are dimmed. */
    @Test
    public void theMapShowsEighteenLevelsNineAPageDimmingTheLockedAndMarkingTheCompleted() {
        // Levels 0 to 2 completed make index 3 the first not completed, the one open level.
        for (int i = 0; i < 3; i++) progress.levelProgresses.get(i).isCompleted = true;
        MapScreen map = map();
        Array<ImageWithActors> slots = slots(map);
        assertEquals(18, slots.size);
        // Slots 0 to 8 share one page and slot 9 starts the next, nine to a page.
        assertSame(slots.get(0).getParent(), slots.get(8).getParent());
        assertNotSame(slots.get(8).getParent(), slots.get(9).getParent());
        Object completed = ResourceManager.getInstance().getMenuAtlas().findRegion("level-slot-completed");
        for (int i = 0; i < 18; i++) {
            Image image = (Image) slots.get(i).getChildren().first();
            // Compares region identity, so it holds only if the slot uses the atlas's own
            // completed region.
            assertEquals(i < 3, ((TextureRegionDrawable) image.getDrawable()).getRegion() == completed);
            // Completed slots and the open one (i <= 3) are fully opaque, the locked ones at half
            // alpha; a delta of 0 demands exact values.
            assertEquals(i <= 3 ? 1 : .5f, slots.get(i).getColor().a, 0);
            assertEquals(i == 3, progress.isLevelAvailable(progress.levelProgresses.get(i)));
        }
        // Back on the first page the hint to level 9 shows in one line at the top.
        MapScrollablePane pane = find(map.stage.getRoot(), MapScrollablePane.class).first();
        // Going forward and back again, with 0.6 s of acting in all, leaves the first page in
        // place before the hint is found.
        pane.nextPage();
        map.stage.act(.1f);
        pane.prevPage();
        map.stage.act(.4f);
        map.stage.act(.1f);
        Label hint = find(map.stage.getRoot(), Label.class).select(label -> label.getText().toString()
                .equals(ResourceManager.getString("denied_hotseat_dialog_label"))).iterator().next();
        // One glyph run means the hint fits on a single line.
        assertEquals(1, hint.getGlyphLayout().runs.size);
        assertTrue(hint.getY() > map.stage.getHeight() * .75f);

        // With all completed, the last level counts as the one reached and none is locked.
        for (LevelProgress level : progress.levelProgresses) level.isCompleted = true;
        // With all 18 completed the level reached is 18, one past the last index 17.
        assertEquals(18, progress.getLevelAvailable().index);
        assertFalse(progress.isLevelAvailable(progress.levelProgresses.get(17)));
    }

    /** With three pages, prev and next step one page each way, again and again, and report only pages that exist. */
    @Test
    public void prevAndNextStepOnePageAmongThree() {
        IntArray stops = new IntArray();
        // Every page the pane reports is recorded, in order.
        MapScrollablePane pane = new MapScrollablePane(stops::add);
        for (int i = 0; i < 3; i++) {
            Actor page = new Actor();
            page.setSize(100, 100);
            pane.addPage(page);
        }
        pane.setSize(100, 100);
        pane.validate();
        // Over three pages: a move that lands on a page reports it twice, and a step past either
        // end reports nothing, so seven steps give ten stops.
        for (boolean next : new boolean[]{true, true, true, false, false, false, true}) {
            if (next) pane.nextPage(); else pane.prevPage();
            pane.act(.1f);
        }
        assertEquals(new IntArray(new int[]{1, 1, 2, 2, 1, 1, 0, 0, 1, 1}), stops);
        // The steps end on page 1, so a page width of 100 puts the scroll at 100.
        assertEquals(100, pane.getScrollX(), 0);
    }

    /** Taps a slot and returns the screen its fade leads to, before anything posted later runs. */
    private static Screen open(MapScreen map, int slot) throws Exception {
        // Blocks the libGDX thread, so whatever the slot's fade posts waits behind it, and the
        // getScreen task posted afterwards runs right after that.
        CountDownLatch hold = new CountDownLatch(1);
        Gdx.app.postRunnable(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        tap(slots(map).get(slot));
        // Two acts of 0.3 s run the fade to its end on the test thread.
        map.stage.act(.3f);
        map.stage.act(.3f);
        FutureTask<Screen> shown = new FutureTask<>(game::getScreen);
        Gdx.app.postRunnable(shown);
        hold.countDown();
        return shown.get(5, TimeUnit.SECONDS);
    }

    /** The screen shown, asked on the libGDX thread between the runnables posted there. */
    static Screen current() throws Exception {
        FutureTask<Screen> shown = new FutureTask<>(game::getScreen);
        Gdx.app.postRunnable(shown);
        return shown.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void aLevelOpensTheUpgradeScreenWhenAPointCanBeSpentElseTheLoadingScreenWithATipThenItsGame() throws Exception {
        progress.levelProgresses.get(0).isCompleted = true;
        MapScreen map = map();
        // Only level 1 is open after level 0, so tapping slot 2 leaves the map shown.
        assertSame(map, open(map, 2));

        LoadingScreen loading = (LoadingScreen) open(map, 1);
        Array<String> tips = new Array<>(ResourceManager.getStringArray("tip_").toArray(new String[0]));
        assertTrue(find(loading.stage.getRoot(), Label.class).select(label -> tips.contains(label.getText().toString(), false)).iterator().hasNext());
        // Polls every 10 ms, up to about 5 s, until the loading screen has handed over to the
        // game.
        for (int i = 0; i < 500 && !(current() instanceof GameScreen); i++) Thread.sleep(10);
        assertEquals(20, ((GameScreen) current()).duel.players.get(1).getMana());
        // Stops the turn clock's thread, so it cannot end a round in later tests.
        Player.timer.cancel();

        // 40 experience gives a point to spend; saving it is needed because the map reads the
        // saved progress.
        progress.playerProgress.addExperience(40);
        progress.savePlayerProgress();
        assertTrue(open(map(), 1) instanceof PlayerUpgradeScreen);
    }
}
