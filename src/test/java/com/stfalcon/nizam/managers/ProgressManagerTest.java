/*
 * Checks that progress written to the "nizam_progress" preferences is what a fresh launch reads
 * back. nextStart builds a new ProgressManager and loads it, so each assertion sees only what was
 * saved, never another manager's memory. The migration test writes a version-3 save by hand before
 * loading. The preferences are cleared before and after every test.
 */
package com.stfalcon.nizam.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.stfalcon.nizam.HeadlessTest;
import com.stfalcon.nizam.progress.LevelProgress;
import com.stfalcon.nizam.progress.PlayerProgress;
import com.stfalcon.nizam.progress.PlayerProgress.ABILITY;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ProgressManagerTest extends HeadlessTest {
    /**
     * The store each test clears and the migration test fills by hand.
     */
    private final Preferences prefs = Gdx.app.getPreferences("nizam_progress");

    @Before
    @After
    public void clearProgress() {
        prefs.clear();
        prefs.flush();
    }

    private static ProgressManager nextStart() {
        ProgressManager manager = new ProgressManager();
        manager.loadGameProgress();
        return manager;
    }

    /** A first start makes the 18 levels; what is saved then is what the next start loads. */
    @Test
    public void savedProgressIsWhatTheNextStartLoads() {
        // From empty preferences, the load builds the default levels.
        ProgressManager first = nextStart();
        assertEquals(18, first.levelProgresses.size);
        first.levelProgresses.get(0).isCompleted = true;
        first.saveLevelProgress();
        first.playerProgress.addExperience(100);
        first.playerProgress.selectAbility(ABILITY.TIME);
        first.savePlayerProgress();

        ProgressManager next = nextStart();
        assertEquals(18, next.levelProgresses.size);
        assertTrue(next.levelProgresses.get(0).isCompleted);
        assertFalse(next.levelProgresses.get(1).isCompleted);
        // Level indexes are 1-based: get(1) holds index 2.
        assertEquals(2, next.levelProgresses.get(1).index);
        assertEquals(100, next.playerProgress.getExperience());
        assertEquals(1, next.playerProgress.getAbilityLevel(ABILITY.TIME));
        assertEquals(1, next.playerProgress.getFreeClicks());
    }

    /**
     * A version-3 save keeps only each level's completion and gets the level table of this
     * version; an ability saved above its cap of 8 is cut to 8 and its point given back.
     */
    @Test
    public void aVersion3SaveIsMigrated() {
        // Builds a JSON array of 18 levels, the first two completed, each with enemyHP 5 and ava
        // "x". Any other enemyHP or ava after loading must come from this version's level table.
        StringBuilder levels = new StringBuilder("[");
        for (int i = 1; i <= 18; i++) {
            levels.append(i > 1 ? "," : "").append("{\"name\":\"level\",\"index\":").append(i)
                    .append(",\"isCompleted\":").append(i <= 2).append(",\"enemyHP\":5,\"ava\":\"x\"}");
        }
        prefs.putInteger("version", 3);
        prefs.putString("levels", levels.append("]").toString());
        prefs.putString(PlayerProgress.progressKey, "{\"experience\":40,\"freeClicks\":0,\"prHealth\":9,"
                + "\"prDamage\":0,\"prTime\":0,\"prAgility\":0,\"prDefence\":0}");
        prefs.flush();

        ProgressManager manager = nextStart();

        LevelProgress second = manager.levelProgresses.get(1), fifth = manager.levelProgresses.get(4);
        assertTrue(second.isCompleted);
        assertFalse(manager.levelProgresses.get(2).isCompleted);
        assertEquals(20, second.enemyHP);
        assertEquals("monster-05", fifth.ava);
        assertEquals(50, fifth.enemyHP);
        assertEquals(7, fifth.val2);
        // The version is rewritten as 5, and a second load still gives val2 7, so loading the
        // migrated save keeps its values.
        assertEquals(5, prefs.getInteger("version"));
        assertEquals(7, nextStart().levelProgresses.get(4).val2);
        // The saved prHealth of 9 loads as 8, and freeClicks goes from 0 to 1 with the point given
        // back.
        assertEquals(8, manager.playerProgress.getAbilityLevel(ABILITY.HEALTH));
        assertEquals(1, manager.playerProgress.getFreeClicks());
    }
}
