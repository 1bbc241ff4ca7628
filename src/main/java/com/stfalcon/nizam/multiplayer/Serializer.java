/*
 * Builds the outgoing messages for the multiplayer server. serializeStep turns a move into a small
 * string map, and getSign flattens the whole game state into one star-joined string that md5 can
 * hash into a hex digest. The order of values in getSign is the format itself, so reordering or
 * adding values changes every sign.
 */
package com.stfalcon.nizam.multiplayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.game.entities.Player;
import com.stfalcon.nizam.game.entities.Scroll;
import com.stfalcon.nizam.game.entities.Stone;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * The Serializer class
 * <p>
 * Turns game state into turn maps and sign strings for the multiplayer server
 */
public class Serializer {
    public static HashMap<String, String> serializeStep(final boolean isRow, final int index, final int direction) {

        // Column directions are negated, the inverse of Deserializer.getMotion.
        final int i = isRow ? 1 : -1;

        return new HashMap<String, String>() {{
            // The index is sent 1-based: row index 2 becomes R3.
            put("motion", (isRow ? "R" : "C") + (index + 1));
            put("direction", "" + (direction * i));
            put("action", "make-turn");
        }};
    }

    /**
     * Needs at least two players and a fully filled 5x5 field. The order is channel, ended flag,
     * current player id, each of the first two players' id and mana, 25 field colour ordinals row
     * by row, deck ordinals, and then scrolls when enabled.
     */
    public static String getSign(String gameChanelId, int isEnded, Player currentPlayer, Array<Player> players, Stone[][] field, Array<Stone> deck) {
        Array<String> strings = new Array<>();
        strings.add(gameChanelId);
        strings.add(isEnded + "");
        strings.add(currentPlayer.getId());
        strings.add(players.get(0).getId());
        strings.add(players.get(0).getMana() + "");
        strings.add(players.get(1).getId());
        strings.add(players.get(1).getMana() + "");
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                strings.add(field[i][j].getMagicColor().ordinal() + "");
            }
        }
        for (Stone stone : deck) {
            strings.add(stone.getMagicColor().ordinal() + "");
        }

        if (NizamGame.isScrollsEnabled){
            for (Player player : players){
                for (Scroll scroll : player.getScrolls()){
                    strings.add(String.valueOf(scroll.getMagicColor().ordinal()));
                    // Scroll types are written 1-based, matching the type that
                    // Deserializer.addScrolls reads back.
                    strings.add(String.valueOf(scroll.getEffectType().ordinal() + 1));
                    Gdx.app.log(Serializer.class.getName(), "charge " + scroll.getCharge());
                    strings.add(String.valueOf(scroll.getCharge()));
                }
            }
        }
        return implode(strings, "*");
    }

    /**
     * The separator goes only between items: a, b, c joined with * gives a*b*c, and an empty array
     * gives an empty string.
     */
    public static String implode(Array<String> strings, String s) {
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < strings.size; i++) {
            stringBuilder.append(strings.get(i));
            if (i != strings.size - 1) {
                stringBuilder.append(s);
            }
        }
        return stringBuilder.toString();
    }

    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest)
                hexString.append(String.format("%02x", 0xFF & aMessageDigest));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, in which case an empty string is returned.
        return "";
    }
}
