/*
 * Builds the short on-screen messages shown during a duel, each pairing localized text with a
 * player colour. Each factory reads a pattern from the locale bundle of ResourceManager, fills in
 * numbers where the pattern takes them, and passes the result to a Message constructor. The white
 * or red colour comes from getTextColor, chosen by whether the message belongs to the first
 * player.
 */
package com.stfalcon.nizam.game;

import com.badlogic.gdx.graphics.Color;
import com.stfalcon.nizam.game.entities.Scroll;
import com.stfalcon.nizam.managers.ResourceManager;

public class MessageFactory {
    /**
     * The combo goes as the fourth constructor argument; the other factories pass null there.
     */
    public static Message createSetMessage(int setCount, int setDamage, Combo combo, boolean isFirstPlayerMsg) {
        return new Message(null,
                ResourceManager.getLocaleBundle().format("msg_set", setCount, setDamage),
                getTextColor(isFirstPlayerMsg), combo);
    }

    public static Message createComboMessage(int comboCount, int comboDamage, boolean isFirstPlayerMsg) {
        return new Message(null,
                ResourceManager.getLocaleBundle().format("msg_combo", comboCount, comboDamage),
                getTextColor(isFirstPlayerMsg), null);
    }

    public static Message createTimeBonusMessage(int timeBonusPercent, int damage, boolean isFirstPlayerMsg) {
        return new Message(null,
                ResourceManager.getLocaleBundle().format("msg_time_bonus", timeBonusPercent, damage),
                getTextColor(isFirstPlayerMsg), null);
    }

    public static Message createSpecStoneBonusMessage(int specStoneCount, int manaBonus, boolean isFirstPlayerMsg) {
        return  new Message(null,
                ResourceManager.getLocaleBundle().format("msg_spec_stone", specStoneCount, manaBonus),
                getTextColor(isFirstPlayerMsg), null);
    }

    /**
     * Any Scroll.TYPE value other than HEALTH, DAMAGE or TIME matches no case, so the method
     * returns null.
     */
    public static Message createSpellMessage(Scroll.TYPE type, boolean isFirstPlayerMsg) {
        Message message = null;
        switch (type) {
            case HEALTH:
                message = new Message(null, ResourceManager.getLocaleBundle().get("msg_heal_spell"),
                        getTextColor(isFirstPlayerMsg), null);
                break;
            case DAMAGE:
                message = new Message(
                        null, ResourceManager.getLocaleBundle().get("msg_fireball_spell"),
                        getTextColor(isFirstPlayerMsg), null);
                break;
            case TIME:
                message = new Message(null, ResourceManager.getLocaleBundle().get("msg_time_spell"),
                        getTextColor(isFirstPlayerMsg), null);
                break;
        }
        return message;
    }

    /**
     * Unlike the other factories, the text goes in the first constructor argument and the second
     * stays null.
     */
    public static Message createTotalDamageMessage(int totalDamage, boolean isFirstPlayerMsg) {

        String text;

        // Zero or negative damage uses the fixed turn-ended text; for example, 0 gives
        // msg_turn_ended, while 7 formats msg_damage_total with 7.
        if (totalDamage <= 0){
            text = ResourceManager.getLocaleBundle().get("msg_turn_ended");
            ResourceManager.getLocaleBundle().get("msg_no_damage");
        }
        else {
            text = ResourceManager.getLocaleBundle().format("msg_damage_total", totalDamage);
        }

        return new Message(
                text,
                null,
                getTextColor(isFirstPlayerMsg), null);
    }

    /**
     * The first player's messages are white; every other message is red.
     */
    public static Color getTextColor(boolean isFirstPlayerMsg){
        return isFirstPlayerMsg? Color.WHITE : Color.RED;
    }
}
