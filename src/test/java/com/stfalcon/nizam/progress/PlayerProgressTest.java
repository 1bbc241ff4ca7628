/*
 * Walks PlayerProgress through gains of experience and ability upgrades. It checks the level
 * reached for every forty experience, a free click per level reached, and the percent toward the
 * next level. It also checks that isPossibleToUpgradeSmthing turns false once no ability below
 * eight is left to spend a click on.
 */
package com.stfalcon.nizam.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.stfalcon.nizam.HeadlessTest;
import com.stfalcon.nizam.progress.PlayerProgress.ABILITY;

import org.junit.Test;

public class PlayerProgressTest extends HeadlessTest {

    /** A level is forty experience; each level reached gives a point, only once it is reached. */
    @Test
    public void eachFortyExperienceIsALevelAndAPointToSpendWhileAnAbilityIsBelowEight() {
        PlayerProgress progress = new PlayerProgress();
        progress.addExperience(30);
        // 30 is below 40, so level 0 is not yet passed and there is nothing to spend.
        assertEquals(0, progress.getFreeClicks());
        assertFalse(progress.isPossibleToUpgradeSmthing());
        progress.addExperience(60);
        assertEquals(2, progress.getLevel());
        assertEquals(2, progress.getFreeClicks());
        progress.addExperience(25);
        assertEquals(2, progress.getFreeClicks());
        // 35 of the 40 from level 2 to 3.
        assertEquals(88, progress.getLevelCompletedPercent());

        progress.setPrHealth(8);
        progress.setPrDamage(8);
        progress.setPrTime(8);
        progress.setPrAgility(8);
        assertTrue(progress.isPossibleToUpgradeSmthing());
        progress.selectAbility(ABILITY.DEFENCE);
        progress.setPrDefence(8);
        // One of the two clicks went to defence; with all five abilities at eight, nothing can be
        // upgraded although a click remains.
        assertEquals(1, progress.getFreeClicks());
        assertFalse(progress.isPossibleToUpgradeSmthing());
    }
}
