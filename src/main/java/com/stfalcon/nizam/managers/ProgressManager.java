/*
 * Keeps the level list and the player's progress in one libGDX Preferences store, as JSON strings
 * under the "levels" key and under the PlayerProgress key. loadGameProgress is the entry point. It
 * either builds and saves the default eighteen-level table or parses the stored one. When the
 * stored "version" integer is below PROGRESS_VERSION, it runs the upgrades and writes the new
 * version back. After changes, saveLevelProgress and savePlayerProgress rewrite the stored strings
 * whole, and the availability queries walk levelProgresses in order to find the first uncompleted
 * level.
 */
package com.stfalcon.nizam.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.progress.LevelProgress;
import com.stfalcon.nizam.progress.PlayerProgress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgressManager {
    /**
     * Ordered level table where index i holds level number i+1, and the availability queries
     * depend on that order. createLevelProgress and loadLevelProgress append to it, so they expect
     * it to start empty.
     */
    public Array<LevelProgress> levelProgresses = new Array<LevelProgress>();
    public PlayerProgress playerProgress;
    /**
     * Difficulty step for quick games, which getLevelForQuickGame turns into that level's numbers;
     * for example 4 gives 70, 3 and 9.
     */
    public static int quickGameLevel = 0;

    private static ProgressManager instance;
    /**
     * Schema version written to the store after an upgrade; a stored value below it triggers
     * updateLevelProgress.
     */
    private final static int PROGRESS_VERSION = 5;

    /**
     * Lazily creates the one shared instance on the first call. Nothing is loaded here, so
     * loadGameProgress must run before the lists are read.
     */
    public static ProgressManager getInstance() {
        if(instance == null) {
            instance = new ProgressManager();
        }
        return instance;
    }

    public void loadGameProgress() {
        Preferences preferences = Gdx.app.getPreferences(NizamGame.PREF_PROGRESS);
        // An empty or missing "levels" string means no save exists, so the default table is
        // generated and saved instead of parsed.
        if (preferences.getString("levels", "").isEmpty()) {
            createLevelProgress();
        } else {
            loadLevelProgress();
            // A missing version key counts as version 1. The stored version is passed on so the
            // upgrade starts at the matching case, and the new version is flushed at once so the
            // upgrade runs only once.
            if (preferences.getInteger("version", 1) < PROGRESS_VERSION) {
                updateLevelProgress(preferences.getInteger("version", 1));
                preferences.putInteger("version", PROGRESS_VERSION);
                preferences.flush();
            }
        }

        if (preferences.getString(PlayerProgress.progressKey, "").isEmpty()) {
            playerProgress = new PlayerProgress();
        } else {
            playerProgress = getSavedPlayerProgress();
            // The level block above writes PROGRESS_VERSION when it upgrades, so this check passes
            // only when that block did not run, for example with a fresh level table and an older
            // player save.
            if (preferences.getInteger("version", 1) < PROGRESS_VERSION) {
                updatePlayerProgress(PROGRESS_VERSION);
                preferences.putInteger("version", PROGRESS_VERSION);
                preferences.flush();
            }
        }
    }

    /**
     * Migrates the loaded table from the given stored version. Case 3 rebuilds all eighteen
     * entries from the current defaults, keeps each isCompleted flag, then falls through into case
     * 4. Case 4 overwrites enemyHP with the current values, so a version-4 save gets only the HP
     * pass. Other versions match no case and leave the table as it is. Case 3 reads indices 0 to
     * 17, so the stored table must have at least eighteen entries.
     */
    private void updateLevelProgress(int progressVersion) {
        switch (progressVersion) {
            case 3:
                int levelNumber = 1;
                Array<LevelProgress> tempArray = new Array<LevelProgress>();
                tempArray.add(new LevelProgress("level", levelNumber++, levelProgresses.get(0).isCompleted, 12, 1,5,0, "monster-01",false));
                tempArray.add(new LevelProgress("level", levelNumber++, levelProgresses.get(1).isCompleted, 20, 1,5,1, "monster-02",false));
                tempArray.add(new LevelProgress("level", levelNumber++, levelProgresses.get(2).isCompleted, 30, 1,6,1, "monster-03",false));
                tempArray.add(new LevelProgress("level", levelNumber++, levelProgresses.get(3).isCompleted, 40, 1,6,2, "monster-04",false));
                tempArray.add(new LevelProgress("level", levelNumber++, levelProgresses.get(4).isCompleted, 50, 1,7,3, "monster-05",false));
                tempArray.add(new LevelProgress("level", levelNumber++, levelProgresses.get(5).isCompleted, 60, 1,8,3, "monster-06",false));
                tempArray.add(new LevelProgress("level", levelNumber++, levelProgresses.get(6).isCompleted, 70, 1,9,3, "monster-07",false));
                tempArray.add(new LevelProgress("level", levelNumber++, levelProgresses.get(7).isCompleted, 80, 1,10,4, "monster-08",false));
                tempArray.add(new LevelProgress("level", levelNumber++, levelProgresses.get(8).isCompleted, 90, 1,10,4, "monster-09",false));
                tempArray.add(new LevelProgress("level", levelNumber++, levelProgresses.get(9).isCompleted, 100, 1,10,5, "monster-10",false));
                tempArray.add(new LevelProgress("level", levelNumber++, levelProgresses.get(10).isCompleted, 105, 1,11,5, "monster-11",false));
                tempArray.add(new LevelProgress("level", levelNumber++, levelProgresses.get(11).isCompleted, 110, 1,11,5, "monster-12",false));
                tempArray.add(new LevelProgress("level", levelNumber++, levelProgresses.get(12).isCompleted, 115, 1,12,5, "monster-13",false));
                tempArray.add(new LevelProgress("level", levelNumber++, levelProgresses.get(13).isCompleted, 120, 1,12,5, "monster-14",false));
                tempArray.add(new LevelProgress("level", levelNumber++, levelProgresses.get(14).isCompleted, 125, 1,12,5, "monster-15",false));
                tempArray.add(new LevelProgress("level", levelNumber++, levelProgresses.get(15).isCompleted, 130, 1,12,5, "monster-16",false));
                tempArray.add(new LevelProgress("level", levelNumber++, levelProgresses.get(16).isCompleted, 135, 1,12,5, "monster-17",false));
                tempArray.add(new LevelProgress("level", levelNumber, levelProgresses.get(17).isCompleted, 140, 1,12,5, "monster-18",false));
                // The list is replaced before saving so that case 4 and the store both work on the
                // rebuilt table.
                levelProgresses = tempArray;
                saveLevelProgress();
            case 4:
                // These are the same numbers passed as the fourth constructor argument in the
                // default table, so a migrated save ends with the same HP values as a new one.
                levelProgresses.get(0).enemyHP = 12;
                levelProgresses.get(1).enemyHP = 20;
                levelProgresses.get(2).enemyHP = 30;
                levelProgresses.get(3).enemyHP = 40;
                levelProgresses.get(4).enemyHP = 50;
                levelProgresses.get(5).enemyHP = 60;
                levelProgresses.get(6).enemyHP = 70;
                levelProgresses.get(7).enemyHP = 80;
                levelProgresses.get(8).enemyHP = 90;
                levelProgresses.get(9).enemyHP = 100;
                levelProgresses.get(10).enemyHP = 105;
                levelProgresses.get(11).enemyHP = 110;
                levelProgresses.get(12).enemyHP = 115;
                levelProgresses.get(13).enemyHP = 120;
                levelProgresses.get(14).enemyHP = 125;
                levelProgresses.get(15).enemyHP = 130;
                levelProgresses.get(16).enemyHP = 135;
                levelProgresses.get(17).enemyHP = 140;
                saveLevelProgress();
        }
    }

    private void updatePlayerProgress(int currentProgressVersion) {
        switch (currentProgressVersion) {

        }
    }

    /**
     * Appends the default eighteen levels, all uncompleted, and saves them at once. The
     * post-incremented counter numbers them 1 to 18, and the last row uses the counter without
     * incrementing it. The case 3 rebuild in updateLevelProgress repeats these rows.
     */
    public void createLevelProgress() {
        int levelNumber = 1;
        levelProgresses.add(new LevelProgress("level", levelNumber++, false, 12, 1,5,0, "monster-01",false));
        levelProgresses.add(new LevelProgress("level", levelNumber++, false, 20, 1,5,1, "monster-02",false));
        levelProgresses.add(new LevelProgress("level", levelNumber++, false, 30, 1,6,1, "monster-03",false));
        levelProgresses.add(new LevelProgress("level", levelNumber++, false, 40, 1,6,2, "monster-04",false));
        levelProgresses.add(new LevelProgress("level", levelNumber++, false, 50, 1,7,3, "monster-05",false));
        levelProgresses.add(new LevelProgress("level", levelNumber++, false, 60, 1,8,3, "monster-06",false));
        levelProgresses.add(new LevelProgress("level", levelNumber++, false, 70, 1,9,3, "monster-07",false));
        levelProgresses.add(new LevelProgress("level", levelNumber++, false, 80, 1,10,4, "monster-08",false));
        levelProgresses.add(new LevelProgress("level", levelNumber++, false, 90, 1,10,4, "monster-09",false));
        levelProgresses.add(new LevelProgress("level", levelNumber++, false, 100, 1,10,5, "monster-10",false));
        levelProgresses.add(new LevelProgress("level", levelNumber++, false, 105, 1,11,5, "monster-11",false));
        levelProgresses.add(new LevelProgress("level", levelNumber++, false, 110, 1,11,5, "monster-12",false));
        levelProgresses.add(new LevelProgress("level", levelNumber++, false, 115, 1,12,5, "monster-13",false));
        levelProgresses.add(new LevelProgress("level", levelNumber++, false, 120, 1,12,5, "monster-14",false));
        levelProgresses.add(new LevelProgress("level", levelNumber++, false, 125, 1,12,5, "monster-15",false));
        levelProgresses.add(new LevelProgress("level", levelNumber++, false, 130, 1,12,5, "monster-16",false));
        levelProgresses.add(new LevelProgress("level", levelNumber++, false, 135, 1, 12, 5, "monster-17", false));
        levelProgresses.add(new LevelProgress("level", levelNumber, false, 140, 1, 12, 5, "monster-18", false));
        saveLevelProgress();
    }

    public void loadLevelProgress() {
        try {
            Preferences preferences = Gdx.app.getPreferences(NizamGame.PREF_PROGRESS);
            // Parses the stored JSON array and appends one LevelProgress per element in stored
            // order. Malformed JSON escapes as the original JSONException through sneakyThrow.
            JSONArray levelsArray = new JSONArray(preferences.getString("levels"));
            int count = levelsArray.length();
            for (int i = 0; i < count; i++) {
                levelProgresses.add(new LevelProgress(levelsArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * A level counts as available only when it is the first uncompleted entry, compared by
     * reference, so an equal but separate object returns false. When every level is completed the
     * scan yields null, so no non-null argument is available.
     */
    public boolean isLevelAvailable(LevelProgress levelProgress) {
        LevelProgress firstUncompleted = null;
        for (LevelProgress levelProg: levelProgresses) {
            if (!levelProg.isCompleted) {
                firstUncompleted = levelProg;
                break;
            }
        }
        return firstUncompleted == levelProgress;
    }

    /**
     * Uses the same scan as isLevelAvailable, but when every level is completed it returns the
     * last entry instead of null; for example, with all 18 done it gives level 18.
     */
    public LevelProgress getLevelAvailable() {
        LevelProgress available = null;
        for (LevelProgress levelProg: levelProgresses) {
            if (!levelProg.isCompleted) {
                available = levelProg;
                break;
            }
        }
        if (available == null) {
            available = levelProgresses.get(levelProgresses.size-1);
        }
        return available;
    }

    /**
     * Serializes the whole list, overwrites the "levels" string and flushes, so the change is
     * written before returning. The version key is not touched here.
     */
    public void saveLevelProgress() {
        JSONArray levelsJsonArray = new JSONArray();
        for (LevelProgress levelProgress : levelProgresses) {
            levelsJsonArray.put(levelProgress.toJsonObject());
        }
        Preferences preferences = Gdx.app.getPreferences(NizamGame.PREF_PROGRESS);
        preferences.putString("levels", levelsJsonArray.toString());
        preferences.flush();
    }

    /**
     * Stores playerProgress as one JSON string under its own key, so playerProgress must already
     * be set by loadGameProgress.
     */
    public void savePlayerProgress() {
        Preferences preferences = Gdx.app.getPreferences(NizamGame.PREF_PROGRESS);
        JSONObject jsonObject = playerProgress.toJsonObject();
        String jsonString = jsonObject.toString();
        preferences.putString(PlayerProgress.progressKey, jsonString);
        preferences.flush();
    }

    public LevelProgress getLevelForQuickGame() {
        // nextInt(18) gives 0 to 17, so the avatar name runs from monster-01 to monster-18,
        // zero-padded to match the names in the level table.
        String ava = "monster-" + String.format("%02d", NizamGame.getInstance().random.nextInt(18)+1);
        Gdx.app.log(getClass().getName(), "ava " + ava);
        // Built fresh on each call and never added to levelProgresses or saved. With
        // quickGameLevel 4 the numbers are 30+40=70, then 2+4/3=3 by integer division, then 5+4=9.
        // The final flag is true only for quick-game levels.
        return new LevelProgress("QuickGame",
                20,
                false,
                30 + quickGameLevel * 10,
                2 + quickGameLevel / 3,
                6,
                5 + quickGameLevel,
                ava,
                true);
    }

    /**
     * Static so it can be called without the instance. It expects the PlayerProgress key to hold a
     * JSON object, which loadGameProgress checks before calling.
     */
    public static PlayerProgress getSavedPlayerProgress() {
        try {
            Preferences preferences = Gdx.app.getPreferences(NizamGame.PREF_PROGRESS);
            JSONObject jsonObject = new JSONObject(preferences.getString(PlayerProgress.progressKey));
            return new PlayerProgress(jsonObject);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type lets callers write throw sneakyThrow(e), so the
        // compiler sees the method end in a throw. The cast to T is unchecked, so the exception
        // escapes with its original type.
        throw (T) thrown;
    }

}
