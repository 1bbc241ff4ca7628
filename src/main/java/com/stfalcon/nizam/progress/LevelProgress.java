/*
 * Holds one level's saved state and converts it to and from a JSONObject; the JSON constructor and
 * toJsonObject use the same keys, so a written object reads back. A static table also builds a
 * PlayerProgress with fixed ability levels for a level number. A checked JSONException is rethrown
 * unchecked, so callers see it without declaring it.
 */
package com.stfalcon.nizam.progress;

import org.json.JSONException;
import org.json.JSONObject;

public class LevelProgress {

	public String name;
	public int index;
	public boolean isCompleted;
	public int enemyHP;
	public int val1;
	public int val2;
	public int val3;

	public String ava;
	public boolean isQuick;

	public LevelProgress(String name, int index, boolean isCompleted, int enemyHP, int val1, int val2, int val3,
	                     String ava, boolean isQuick) {
		super();
		this.name = name;
		this.index = index;
		this.isCompleted = isCompleted;
		this.enemyHP = enemyHP;
		this.val1 = val1;
		this.val2 = val2;
		this.val3 = val3;

		this.ava = ava;
		this.isQuick = isQuick;
	}

	/**
	 * name, index, isCompleted, enemyHP and ava are required, and a missing one throws
	 * JSONException out of the constructor; isQuick is not read here and keeps false.
	 */
	public LevelProgress(JSONObject jsonObject) {
		try {
			this.name = jsonObject.getString("name");
			this.index = jsonObject.getInt("index");
			this.isCompleted = jsonObject.getBoolean("isCompleted");
			this.enemyHP = jsonObject.getInt("enemyHP");
			// The three values fall back together: if any of val1, val2 or val3 is missing or not
			// an int, all three become 2, even ones already read, e.g. val1=5 with no val3 ends as
			// 2, 2, 2.
			try {
				this.val1 = jsonObject.getInt("val1");
				this.val2 = jsonObject.getInt("val2");
				this.val3 = jsonObject.getInt("val3");
			} catch (JSONException e) {
				this.val1 = 2;
				this.val2 = 2;
				this.val3 = 2;
			}

			this.ava = jsonObject.getString("ava");
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
	}

	public JSONObject toJsonObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("name", this.name);
			obj.put("index", this.index);
			obj.put("isCompleted", this.isCompleted);
			obj.put("enemyHP", this.enemyHP);
			obj.put("val1", this.val1);
			obj.put("val2", this.val2);
			obj.put("val3", this.val3);

			obj.put("ava", this.ava);
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
		return obj;
	}

	/**
	 * Starts from an all-zero PlayerProgress and raises only agility, defence and damage; a level
	 * with no case, such as 1 to 8 or 11, returns all zeros, and health and time stay 0 for every
	 * level.
	 */
	public static PlayerProgress getEnemyPlayerByLevel(final int level) {
		final PlayerProgress progress = new PlayerProgress();
		switch (level) {
			case 9:
				progress.setPrAgility(2);
				break;
			case 10:
				progress.setPrAgility(2);
				progress.setPrDefence(1);
				break;
			case 12:
				progress.setPrAgility(3);
				progress.setPrDefence(2);
				break;
			case 13:
				progress.setPrAgility(4);
				progress.setPrDefence(2);
				break;
			case 14:
				progress.setPrAgility(5);
				progress.setPrDefence(2);
				progress.setPrDamage(1);
				break;
			case 15:
				progress.setPrAgility(5);
				progress.setPrDefence(2);
				progress.setPrDamage(2);
				break;
			case 16:
				progress.setPrAgility(6);
				progress.setPrDefence(3);
				progress.setPrDamage(3);
				break;
			case 17:
				progress.setPrAgility(7);
				progress.setPrDefence(5);
				progress.setPrDamage(5);
				break;
			case 18:
				progress.setPrAgility(8);
				progress.setPrDefence(8);
				progress.setPrDamage(8);
				break;
			default:
				break;
		}
		return progress;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
