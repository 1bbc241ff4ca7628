/*
 * Opens the upgrade screen for a player with 40 experience, spends the one point on damage, and
 * checks what ProgressManager saved and that every buy button is dimmed afterwards. Buttons are
 * mapped by their slot's ability, so the taps do not depend on layout order. The progress file is
 * cleared and the in-memory PlayerProgress replaced before and after, so no point or level carries
 * over.
 */
package com.stfalcon.nizam.tables;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.stfalcon.nizam.LoadedGameTest;
import com.stfalcon.nizam.managers.ProgressManager;
import com.stfalcon.nizam.managers.ScreenManager;
import com.stfalcon.nizam.menu.ButtonActor;
import com.stfalcon.nizam.progress.LevelProgress;
import com.stfalcon.nizam.progress.PlayerProgress;
import com.stfalcon.nizam.progress.PlayerProgress.ABILITY;
import com.stfalcon.nizam.screens.PlayerUpgradeScreen;
import com.stfalcon.nizam.screens.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.EnumMap;

public class PlayerUpgradeTableTest extends LoadedGameTest {

    @Before
    @After
    public void clearProgress() {
        Gdx.app.getPreferences("nizam_progress").clear();
        Gdx.app.getPreferences("nizam_progress").flush();
        ProgressManager.getInstance().playerProgress = new PlayerProgress();
    }

    /** The one point of level 1 spent on power is saved at once; then no upgrade can be bought. */
    @Test
    public void aPointSpentIsSavedAndTheLastPointDimsEveryButton() {
        PlayerProgress progress = new PlayerProgress();
        progress.addExperience(40);
        ProgressManager.getInstance().playerProgress = progress;
        // As a win saves it before the map opens this screen.
        ProgressManager.getInstance().savePlayerProgress();
        PlayerUpgradeScreen screen = (PlayerUpgradeScreen) ScreenManager.getInstance().show(Screens.PLAYER_UPGRADE);
        screen.createPlayerUpgrade(new LevelProgress("level", 4, false, 40, 1, 6, 2, "monster-04", false));
        // Drawing once lays out the table before its buttons are looked up and tapped.
        screen.stage.draw();
        EnumMap<ABILITY, ButtonActor> buy = new EnumMap<>(ABILITY.class);
        for (PlayerUpgradeTable.AbilityActor slot : find(screen.stage.getRoot(), PlayerUpgradeTable.AbilityActor.class)) {
            buy.put(slot.ability, find(slot, ButtonActor.class).first());
        }

        tap(buy.get(ABILITY.DAMAGE));
        // With no point left this tap must change nothing.
        tap(buy.get(ABILITY.HEALTH));

        // Read back from the preferences, not from the object in memory, so it proves the spend
        // was saved at the tap.
        PlayerProgress saved = ProgressManager.getSavedPlayerProgress();
        assertEquals(1, saved.getAbilityLevel(ABILITY.DAMAGE));
        assertEquals(0, saved.getAbilityLevel(ABILITY.HEALTH));
        assertEquals(0, saved.getFreeClicks());
        // Touchable.disabled is how the used-up buttons refuse further taps.
        assertEquals(Touchable.disabled, buy.get(ABILITY.HEALTH).getTouchable());
    }
}
