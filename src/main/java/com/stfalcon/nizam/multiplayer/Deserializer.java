/*
 * Rebuilds game state from the server's game info map, whose nested gameData map holds players,
 * gems, the field and scrolls. It also parses motion and sign messages from either a JSONObject or
 * a plain Map. Colour and scroll-type numbers become enum constants by position through valueAt,
 * which rejects out-of-range numbers. Missing keys or wrongly typed values surface as
 * NullPointerException or ClassCastException from the casts, because nothing is checked
 * beforehand. Motion decoding is the inverse of Serializer.serializeStep.
 */
package com.stfalcon.nizam.multiplayer;

import com.badlogic.gdx.utils.Array;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.game.Duel;
import com.stfalcon.nizam.game.entities.MagicColor;
import com.stfalcon.nizam.game.entities.Player;
import com.stfalcon.nizam.game.entities.Scroll;
import com.stfalcon.nizam.game.entities.Stone;
import com.stfalcon.nizam.progress.PlayerProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Deserializer class
 */
public class Deserializer {

    /**
     * Returns the Player list from the game info map
     *
     * @param gameInfo - game info map
     * @param duel     - Current duel
     * @return         - LibGDX Array <Player>
     */
    public static Array<Player> getPlayers(Map<?,?> gameInfo, Duel duel) {
        Array<Player> newPlayers = new Array<>();

        Map<?,?> gameData = (Map<?,?>) gameInfo.get("gameData");
        ArrayList playersArray = (ArrayList) gameData.get("players");

        for (Object playerInfo : playersArray) {
            String deviceUid = (String) ((Map<?,?>) playerInfo).get("deviceUid");
            // A player is local when its device uid matches this device's uid held by NizamGame.
            boolean isLocalPlayer = deviceUid.equals(NizamGame.getInstance().uid);
            Player player = new Player(duel, isLocalPlayer, new PlayerProgress());
            player.setId(deviceUid);
            player.setName((String) ((Map<?,?>) playerInfo).get("nickName"));

            newPlayers.add(player);

        }


        String currentPlayerId = (String) gameData.get("currentPlayer");
        // Puts the player whose turn it is first: if the list is B, A and currentPlayer is A,
        // reversing gives A, B. Reversing brings the current player to the front only when there
        // are exactly two players, and an empty list throws at get(0).
        if (!currentPlayerId.equals(newPlayers.get(0).getId())){
            newPlayers.reverse();
        }


        return newPlayers;
    }

    /**
     * Returns deck array
     *
     * @param gameInfo - game info map
     * @return         - LibGDX Array<Stone>
     */
    public static Array<Stone> getDeck(Map<?,?> gameInfo) {
        Array<Stone> newDeck = new Array<>();
        Map<?,?> gameData = (Map<?,?>) gameInfo.get("gameData");

        ArrayList gemsArray = (ArrayList) gameData.get("gems");
        for (Object gem_o : gemsArray){
            // Each gem is a MagicColor ordinal, and the cast needs it to arrive as an Integer.
            int gem = (int) gem_o;
            Stone stone = new Stone(valueAt(MagicColor.values(), gem), Stone.SIMPLE);
            newDeck.add(stone);
        }

        return newDeck;
    }

    /**
     * Returns field array
     *
     * @param gameInfo - game info map
     * @return         - 5x5 Stone[][]
     */
    public static Stone[][] getField(Map<?,?> gameInfo) {
        Stone[][] newField = new Stone[5][5];

        Map<?,?> gameData = (Map<?,?>) gameInfo.get("gameData");
        Map<?,?> field = (Map<?,?>) gameData.get("field");

        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {

                // The field map is keyed by 1-based strings, row first and then column, so cell
                // [0][2] is read from row key 1, column key 3.
                int color = (int) ((Map<?, ?>) field.get("" + (i + 1))).get("" + (j + 1));

                Stone stone = new Stone(valueAt(MagicColor.values(), color), Stone.SIMPLE);
                newField[i][j] = stone;
            }
        }
        return newField;
    }

    /**
     * Returns motion object (isRow, index, direction, sign)
     *
     * @param response - JSON Object
     * @return         - HashMap<String, Object>
     */
    public static HashMap<String, Object> getMotion(JSONObject response) {
        try {
            String motion = response.getString("motion");
            // Motion text is a letter followed by a 1-based number: R3 means a row at index 2, and
            // any other first letter means a column.
            final Boolean isRow = motion.startsWith("R");
            final Integer index = Integer.valueOf(motion.substring(1)) - 1;
            final int i = isRow ? 1 : -1;
            // Column directions are negated: direction 1 on C2 becomes -1 at index 1, which undoes
            // the negation serializeStep applies when sending.
            final Integer direction = response.getInt("direction") * i;
            final String sing = response.getString("sign");

            return new HashMap<String, Object>() {{
                put("isRow", isRow);
                put("index", index);
                put("direction", direction);
                put("sign", sing);
            }};
        } catch (JSONException e) {
            // JSON errors are rethrown unchecked, so callers need not declare them.
            throw new IllegalArgumentException(e);
        }
    }

    public static HashMap<String, Object> getMotion(Map<?,?>  response) {
        String motion = (String) response.get("motion");
        final Boolean isRow = motion.startsWith("R");
        final Integer index = Integer.valueOf(motion.substring(1)) - 1;
        final int i = isRow ? 1 : -1;
        // The cast requires the direction to arrive as an Integer.
        final Integer direction = (Integer) response.get("direction") * i;
        final String sing = (String) response.get("sign");

        return new HashMap<String, Object>() {{
            put("isRow", isRow);
            put("index", index);
            put("direction", direction);
            put("sign", sing);
        }};
    }

    /**
     * Returns the sign from JSON Object
     *
     * @param response - JSON Object
     * @return         - Sign
     */
    public static String getTurnSign(JSONObject response){
        String sing = null;
        try {
            // If the sign is missing, the error is printed and null is returned.
            sing = response.getString("sign");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sing;
    }
    public static String getTurnSign(Map  response){
        return (String) response.get("sign");
    }

    /**
     * Adds the scrolls from the game info map to each player
     *
     * @param gameInfo - game info map
     * @param players  - List of current players
     */
    public static void addScrolls(Map<?,?> gameInfo, Array<Player> players) {

        Map<?,?> gameData = (Map<?,?>) gameInfo.get("gameData");
        Map<?,?> scrollsObject = (Map<?,?>) gameData.get("scrolls");

        for(Player player: players){

            // Scrolls are keyed by player id and then by colour number, and each entry holds a
            // 1-based type.
            Map<?,?> scrollsIdObject = (Map<?,?>) scrollsObject.get(player.getId());

            for (Map.Entry<?,?> entry: scrollsIdObject.entrySet()) {
                Map<?,?> scrollObject = (Map<?,?>) scrollsIdObject.get(entry.getKey());
                int cMagicColor = Integer.parseInt(String.valueOf(entry.getKey()));
                // Type 1 maps to the first Scroll.TYPE constant.
                int cTypeOfScroll = Integer.parseInt(String.valueOf(scrollObject.get("type"))) - 1;

                player
                        .getScrolls()
                        .add(new Scroll(
                                valueAt(MagicColor.values(), cMagicColor),
                                valueAt(Scroll.TYPE.values(), cTypeOfScroll),
                                player,
                                player.isLeft()
                        ));
            }
        }
    }

    private static <T> T valueAt(T[] values, int index) {
        // Guards the enum lookups: with four constants, index 4 or -1 throws
        // IllegalArgumentException instead of ArrayIndexOutOfBoundsException.
        if (index < 0 || index >= values.length) {
            throw new IllegalArgumentException("Index out of range: " + index);
        }
        return values[index];
    }

}
