/*
 * Tracks the player's experience, five ability upgrade levels capped at 8, and the free clicks
 * available to spend on them, and persists them as a JSONObject. addExperience grants one free
 * click per level crossed, selectAbility spends a click to raise one ability, and the getters map
 * each ability level through the value tables for play and for the upgrade screen. Saved progress
 * is read from libGDX Preferences, and static helpers supply localized text and atlas icons for
 * each ability.
 */
package com.stfalcon.nizam.progress;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.game.entities.Player;
import com.stfalcon.nizam.managers.ProgressManager;
import com.stfalcon.nizam.managers.ResourceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerProgress {

	/**
	 * Shared by calculateLevel and getLevelBottomExp, so the two stay inverse: level n covers
	 * experience 40n through 40n+39.
	 */
	private final int divider = 40;

	public static String progressKey = "playerProgress";

	public enum ABILITY {
		HEALTH,
		DAMAGE,
		TIME,
		AGILITY,
		DEFENCE,
	}

	// XP for level = level * 40, level 0 starts at 0 XP

	// how much hp player will to have while level progressing
	// index = level
	private int[] healthAbilityValues = new int[] {0, 10, 18, 26, 35, 45, 55, 65, 70};
	// how much damage player will to do while level progressing
	// index = level
	private int[] damageAbilityValues = new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8};
	// how time will add to waiting time while level progressing
	// index = level
	private int[] timeAbilityValues = new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8};
	// agility value in percent
	// index = level
	private int[] agilityAbilityValues = new int[] {0, 10, 12, 14, 16, 17, 18, 19, 20};
	// agility chance
	// index = level
	private int[] agilityAbilityChance = new int[] {0, 10, 12, 14, 16, 17, 18, 19, 20};
	// defence value in percent
	// index = level
	private int[] defenceAbilityValues = new int[] {0, 5, 7, 9, 11, 12, 13, 14, 15};


	private int level = 0;
	private int experience = 0;
	private int freeClicks = 0;
	private int prHealth = 0;
	private int prDamage = 0;
	private int prTime = 0;
	private int prAgility = 0;
	private int prDefence = 0;

	/**
	 * Set by the JSON constructor when it had to clamp any saved ability level; nothing else in
	 * this class sets or clears it.
	 */
	public boolean hasFixes = false;

	public PlayerProgress() {
		this.experience = 0;
		this.prHealth = 0;
		this.prDamage = 0;
		this.prTime = 0;
		this.prAgility = 0;
		this.prDefence = 0;
	}

	/**
	 * Every key written by toJsonObject is required, and a missing one throws JSONException
	 * unchecked. Example of the clamping below: prHealth 10 and prTime 9 load as 8 and 8,
	 * freeClicks rises by 2 and hasFixes becomes true.
	 */
	public PlayerProgress(JSONObject jsonObject) {
		try {
			this.experience = jsonObject.getInt("experience");
			this.freeClicks = jsonObject.getInt("freeClicks");
			// saved levels above the max are clamped to 8 and a free click is given back
			final int prH = jsonObject.getInt("prHealth");
			if (prH > 8) {
				this.prHealth = 8;
				this.freeClicks++;
				hasFixes = true;
			} else {
				this.prHealth = prH;
			}
			final int prD = jsonObject.getInt("prDamage");
			if (prD > 8) {
				this.prDamage = 8;
				this.freeClicks++;
				hasFixes = true;
			} else {
				this.prDamage = prD;
			}
			final int prT = jsonObject.getInt("prTime");
			if (prT > 8) {
				this.prTime = 8;
				this.freeClicks++;
				hasFixes = true;
			} else {
				this.prTime = prT;
			}
			final int prA = jsonObject.getInt("prAgility");
			if (prA > 8) {
				this.prAgility = 8;
				this.freeClicks++;
				hasFixes = true;
			} else {
				this.prAgility = prA;
			}
			final int prDe = jsonObject.getInt("prDefence");
			if (prDe > 8) {
				this.prDefence = 8;
				this.freeClicks++;
				hasFixes = true;
			} else {
				this.prDefence = prDe;
			}
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Levels are compared before and after the addition so one call can award several clicks: 70
	 * experience plus 50 goes from level 1 to level 3 and adds 2 free clicks, while a gain that
	 * crosses no multiple of 40 adds none.
	 */
	public void addExperience(int experience) {

		Gdx.app.log(getClass().getName(), "before save ");
		logPlayerProgress();

		final int levelPrev = calculateLevel(this.experience);
		this.experience += experience;
		final int levelNew = calculateLevel(this.experience);
		if (levelPrev < levelNew) {
			this.freeClicks += levelNew - levelPrev;
		}

		Gdx.app.log(getClass().getName(), "after save ");
		logPlayerProgress();
	}

	public int getLevelBottomExp(int level) {
		return level*divider;
	}

	/**
	 * Only the cap of 8 gates the change; at the cap nothing happens and no click is spent. The
	 * test for a remaining click lives in isPossibleToBuyUpgrade, not here.
	 */
	public void selectAbility(PlayerProgress.ABILITY selectAbility) {
		switch (selectAbility) {
			case HEALTH:
				if (prHealth < 8) {
					this.prHealth++;
					this.freeClicks--;
				}
				break;
			case DAMAGE:
				if (prDamage < 8) {
					this.prDamage++;
					this.freeClicks--;
				}
				break;
			case TIME:
				if (prTime < 8) {
					this.prTime++;
					this.freeClicks--;
				}
				break;
			case AGILITY:
				if (prAgility < 8) {
					this.prAgility++;
					this.freeClicks--;
				}
				break;
			case DEFENCE:
				if (prDefence < 8) {
					this.prDefence++;
					this.freeClicks--;
				}
				break;

		}
	}

	/**
	 * Needs a click and a level from 0 to 7; the lower bound also rejects the -1 that
	 * getPlayerProgress returns when no case matches.
	 */
	public boolean isPossibleToBuyUpgrade(ABILITY ability) {
		return (freeClicks > 0) && (getPlayerProgress(ability) >= 0 && getPlayerProgress(ability) < 8);

	}

	/**
	 * True as soon as one ability can take a click; false when freeClicks is 0 or every ability is
	 * at 8.
	 */
	public boolean isPossibleToUpgradeSmthing() {
		for (ABILITY ability: ABILITY.values()) {
			if (isPossibleToBuyUpgrade(ability)) {
				return true;
			}
		}
		return false;
	}


	public int getPlayerProgress(ABILITY ability) {
		switch (ability) {
			case HEALTH:
				return prHealth;
			case DAMAGE:
				return prDamage;
			case TIME:
				return prTime;
			case AGILITY:
				return prAgility;
			case DEFENCE:
				return prDefence;
		}
		return -1;
	}

	/**
	 * Integer division floors: 39 gives 0, 40 gives 1, 119 gives 2.
	 */
	public int calculateLevel(int exp) {
		return  exp / divider;
	}

	/**
	 * Writes the same seven keys the JSON constructor requires, so the result reads back; hasFixes
	 * and the level field are not stored.
	 */
	public JSONObject toJsonObject() {
		JSONObject obj = new JSONObject();
		try {
		obj.put("experience", this.experience);
		obj.put("prHealth", this.prHealth);
		obj.put("prDamage", this.prDamage);
		obj.put("prTime", this.prTime);
		obj.put("prAgility", this.prAgility);
		obj.put("prDefence", this.prDefence);
		obj.put("freeClicks", this.freeClicks);
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
		return obj;
	}

	// SETTERS ====================================
	public void setPrDefence(int prDefence) {
		// Stores the value without clamping; getAbilityValue indexes the nine-entry tables with
		// it, so 0 to 8 is the usable range.
		this.prDefence = prDefence;
	}

	public void setPrHealth(int prHealth) {
		this.prHealth = prHealth;
	}

	public void setPrDamage(int prDamage) {
		this.prDamage = prDamage;
	}

	public void setPrTime(int prTime) {
		this.prTime = prTime;
	}

	public void setPrAgility(int prAgility) {
		this.prAgility = prAgility;
	}
	// SETTERS ====================================

	// util method ====================================
	public static PlayerProgress getSavedPlayerProgress() {
		// Reads the JSON string saved under progressKey; an absent or empty entry yields a fresh
		// all-zero progress, while text that is not valid JSON throws JSONException unchecked.
		final Preferences prefs = Gdx.app.getPreferences(NizamGame.PREF_PROGRESS);
		final String resStr = prefs.getString(PlayerProgress.progressKey);
		if (resStr != null && !resStr.isEmpty()) {
			try {
				return new PlayerProgress(new JSONObject(resStr));
			} catch (JSONException e) {
				throw sneakyThrow(e);
			}
		}
		return new PlayerProgress();
	}
	// util method ====================================

	// GETTERS ====================================
	public int getLevel() {
		return calculateLevel(this.experience);
	}

	/**
	 * Percentage through the current level: experience 100 is level 2, spanning 80 to 120, so
	 * (100-80)/40*100 = 50. The span is always 40, so non-negative experience gives 0 to 98.
	 */
	public int getLevelCompletedPercent() {
		final int levelBottomExp = getLevelBottomExp(getLevel());
		final int levelTopExp = getLevelBottomExp(getLevel() + 1);
		Gdx.app.log(getClass().getName(), "level = " + getLevel() + " currExp = " + this.experience +
				" exp for level before = " + levelBottomExp + " exp next lvl = " + levelTopExp);
		final int currLevelExp = this.experience - levelBottomExp;
		Gdx.app.log(getClass().getName(), "curr perc = " + Math.round(
				(float) currLevelExp / (levelTopExp - levelBottomExp) * 100));
		return Math.round((float) currLevelExp / (levelTopExp - levelBottomExp) * 100);
	}

	/**
	 * Same as getPlayerProgress except an unmatched case yields 0 instead of -1.
	 */
	public int getAbilityLevel(PlayerProgress.ABILITY ability) {
		switch (ability) {
			case HEALTH:
				return prHealth;
			case DAMAGE:
				return prDamage;
			case TIME:
				return prTime;
			case AGILITY:
				return prAgility;
			case DEFENCE:
				return prDefence;
		}
		return 0;
	}

	/**
	 * Turns the ability level into its effect through the tables, e.g. prHealth 3 gives 26 and
	 * prDefence 3 gives 9; for health and time this is only the bonus, and getAbilityCurrValue
	 * adds the base values.
	 */
	public int getAbilityValue(PlayerProgress.ABILITY ability) {
		switch (ability) {
			case HEALTH:
				return healthAbilityValues[prHealth];
			case DAMAGE:
				return damageAbilityValues[prDamage];
			case TIME:
				return timeAbilityValues[prTime];
			case AGILITY:
				return agilityAbilityValues[prAgility];
			case DEFENCE:
				return defenceAbilityValues[prDefence];
		}
		return 0;
	}

	/**
	 * Value after one more upgrade, or 0 once the ability is at 8. Unlike getAbilityValue, health
	 * and time already include Player.startMaxMana and Player.startMaxRoundTime, e.g. prTime 2
	 * returns 3 plus startMaxRoundTime.
	 */
	public int getNextAbilityValue(PlayerProgress.ABILITY ability) {
		switch (ability) {
			case HEALTH:
				return prHealth < 8 ? healthAbilityValues[prHealth + 1] + Player.startMaxMana : 0;
			case DAMAGE:
				return prDamage < 8 ? damageAbilityValues[prDamage + 1] : 0;
			case TIME:
				return prTime < 8 ? timeAbilityValues[prTime + 1] + Player.startMaxRoundTime : 0;
			case AGILITY:
				return prAgility < 8 ? agilityAbilityValues[prAgility + 1] : 0;
			case DEFENCE:
				return prDefence < 8 ? defenceAbilityValues[prDefence + 1] : 0;
		}
		return 0;
	}

	/**
	 * Only agility has a level-dependent chance, read from agilityAbilityChance; the other
	 * abilities always return 1.
	 */
	public int getAbilityChance(ABILITY ability) {
		switch (ability) {
			case HEALTH:
				return 1;
			case DAMAGE:
				return 1;
			case TIME:
				return 1;
			case AGILITY:
				return agilityAbilityChance[prAgility];
			case DEFENCE:
				return 1;
		}
		return 0;
	}

	public int getExperience() {
		return experience;
	}
	public int getFreeClicks() {
		return freeClicks;
	}
	// GETTERS ====================================


	// Util methods =================================
	public void logPlayerProgress() {
		Gdx.app.log(getClass().getName(), "======== playerProgress ========");
		Gdx.app.log(getClass().getName(), "level = " + getLevel());
		Gdx.app.log(getClass().getName(), "experience = " + this.experience);
		Gdx.app.log(getClass().getName(), "prHealth = " + this.prHealth);
		Gdx.app.log(getClass().getName(), "prDamage = " + this.prDamage);
		Gdx.app.log(getClass().getName(), "prTime = " + this.prTime);
		Gdx.app.log(getClass().getName(), "prAgility = " + this.prAgility);
		Gdx.app.log(getClass().getName(), "prDefence = " + this.prDefence);
		Gdx.app.log(getClass().getName(), "freeClicks = " + this.freeClicks);
		Gdx.app.log(getClass().getName(), "================================");
	}

	/**
	 * Each ability maps to a string key looked up through ResourceManager; the fallback literal is
	 * returned only if the switch matches nothing.
	 */
	public static String getAbilityTitle(ABILITY ability) {
		switch (ability) {
			case HEALTH:
				return ResourceManager.getString("health_ablt_title");
			case DAMAGE:
				return ResourceManager.getString("damage_ablt_title");
			case TIME:
				return ResourceManager.getString("time_ablt_title");
			case AGILITY:
				return ResourceManager.getString("agility_ablt_title");
			case DEFENCE:
				return ResourceManager.getString("defence_ablt_title");
		}
		return "unknown";
	}

	public static String getAbilityDescription(ABILITY ability) {
		switch (ability) {
			case HEALTH:
				return ResourceManager.getString("health_ablt_description");
			case DAMAGE:
				return ResourceManager.getString("damage_ablt_description");
			case TIME:
				return ResourceManager.getString("time_ablt_description");
			case AGILITY:
				return ResourceManager.getString("agility_ablt_description");
			case DEFENCE:
				return ResourceManager.getString("defence_ablt_description");
		}
		return "Unknown ability";
	}

	/**
	 * Reads the level from ProgressManager.getSavedPlayerProgress rather than from an instance,
	 * then formats it: health adds Player.startMaxMana, time adds Player.startMaxRoundTime and a
	 * seconds label, agility and defence get a percent sign.
	 */
	public static String getAbilityCurrValue(ABILITY ability) {
		final int abVal = ProgressManager.getSavedPlayerProgress().getAbilityValue(ability);
		switch (ability) {
			case HEALTH:
				return ResourceManager.getString("health_ablt_now") + " " + (abVal + Player.startMaxMana);
			case DAMAGE:
				return ResourceManager.getString("damage_ablt_now") + " " + (abVal);
			case TIME:
				return ResourceManager.getString("time_ablt_now") + " " + (abVal + Player.startMaxRoundTime) +
						" " + ResourceManager.getString("sec");
			case AGILITY:
				return ResourceManager.getString("agility_ablt_now") + " " + (abVal) + "%";
			case DEFENCE:
				return ResourceManager.getString("defence_ablt_now") + " " + (abVal) + "%";
		}
		return "Unknown ability";
	}

	/**
	 * Looks up a named region in the level-update atlas; any unmatched case falls back to the
	 * health icon.
	 */
	public static TextureRegion getSkillIcon(ABILITY ability) {
		switch (ability) {
			case HEALTH:
				return ResourceManager.getInstance().getLevelUpdateAtlas().findRegion("health-icon");
			case DAMAGE:
				return ResourceManager.getInstance().getLevelUpdateAtlas().findRegion("attack-icon");
			case TIME:
				return ResourceManager.getInstance().getLevelUpdateAtlas().findRegion("watch-icon");
			case AGILITY:
				return ResourceManager.getInstance().getLevelUpdateAtlas().findRegion("agility-icon");
			case DEFENCE:
				return ResourceManager.getInstance().getLevelUpdateAtlas().findRegion("shield-icon");
		}
		return ResourceManager.getInstance().getLevelUpdateAtlas().findRegion("health-icon");
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	// Util methods =================================

}
