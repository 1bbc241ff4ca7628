package com.stfalcon.nizam.server;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the game's multiplayer server: WAMP version 1 (JSON) over WebSocket on port 9000 or
 * the one given as the first argument.
 * <ul>
 * <li>procedure "lobby", actions "add" and "update" with the player's uid: answers {"code":200}; two
 * waiting players are paired and both get {"code":302,"gameId":...} on the topic "lobby".</li>
 * <li>procedure "game_&lt;gameId&gt;", the game's own topic too: "state" answers {"code":200,
 * "gameData":{players, gems, field, scrolls, currentPlayer}} (a random deck and field without lines
 * of three, three scrolls each); "ready" from both publishes {"code":300}; "make-turn" sends
 * {"code":206, motion, direction, sign} and "end-turn" {"code":204, sign, endTime} to the other
 * player; "start-turn" is only answered. A player who unsubscribes or disconnects sends
 * {"code":410} to the other and ends the game.</li>
 * </ul>
 * It does not simulate the game, so it cannot compute the signs of the state after a move or turn:
 * the sign it sends is always "" and never the state's, and a client counts each replayed enemy move
 * as a sign mismatch (the second one ends its game as if the enemy had left).
 */
public class GameServer extends WebSocketServer {
    private static final int WELCOME = 0, CALL = 2, CALLRESULT = 3, CALLERROR = 4, SUBSCRIBE = 5,
            UNSUBSCRIBE = 6, EVENT = 8;
    private static final String SIGN = "";

    private final CountDownLatch started = new CountDownLatch(1);
    private final Random random = new Random();
    private final Map<WebSocket, String[]> waiting = new LinkedHashMap<>();
    private final Map<String, Game> games = new HashMap<>();
    private final Map<String, Set<WebSocket>> subscribers = new HashMap<>();
    private int gameCount;

    private static class Game {
        final List<WebSocket> sockets = new ArrayList<>();
        final Set<WebSocket> ready = new HashSet<>();
        JSONObject gameData;
    }

    public GameServer(int port) {
        super(new InetSocketAddress(port),
                Collections.<Draft>singletonList(new Draft_6455(Collections.emptyList(),
                        Collections.singletonList(new Protocol("wamp")))));
    }

    /**
     * Starts a server and returns once it listens; port 0 takes a free one (see getPort).
     */
    public static GameServer start(int port) throws InterruptedException {
        GameServer server = new GameServer(port);
        server.setReuseAddr(true);
        server.start();
        server.started.await();
        return server;
    }

    public static void main(String[] args) throws InterruptedException {
        GameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 9000);
        System.out.println("Game server listening on port " + server.getPort());
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.send(new JSONArray().put(WELCOME).put(Integer.toHexString(conn.hashCode())).put(1)
                .put("nizam-stand-in").toString());
    }

    /**
     * Messages and closes are handled one at a time under the games' lock (not the server's own,
     * which stop() holds while it waits for the closes).
     */
    @Override
    public void onMessage(WebSocket conn, String text) {
        synchronized (games) {
            message(conn, text);
        }
    }

    private void message(WebSocket conn, String text) {
        try {
            JSONArray message = new JSONArray(text);
            switch (message.getInt(0)) {
                case SUBSCRIBE:
                    if (!subscribers.containsKey(message.getString(1))) {
                        subscribers.put(message.getString(1), new HashSet<WebSocket>());
                    }
                    subscribers.get(message.getString(1)).add(conn);
                    break;
                case UNSUBSCRIBE:
                    leave(conn, message.getString(1));
                    break;
                case CALL:
                    JSONArray answer = new JSONArray().put(CALLRESULT).put(message.getString(1));
                    JSONObject arguments = message.optJSONObject(3);
                    String procUri = message.getString(2);
                    if (arguments == null || !procUri.equals("lobby") && !games.containsKey(procUri)) {
                        answer = new JSONArray().put(CALLERROR).put(message.getString(1))
                                .put("error#unknown").put("no such procedure or game: " + procUri);
                    } else if (procUri.equals("lobby")) {
                        answer.put(lobby(conn, arguments));
                    } else {
                        answer.put(game(conn, procUri, arguments));
                    }
                    conn.send(answer.toString());
                    pair();
                    break;
                // WAMP version 1's PREFIX and client PUBLISH messages fall here and are dropped,
                // so a published event never reaches the topic's subscribers.
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (games) {
            close(conn);
        }
    }

    private void close(WebSocket conn) {
        waiting.remove(conn);
        Set<String> topics = new HashSet<>(subscribers.keySet());
        topics.addAll(games.keySet());
        try {
            for (String topic : topics) {
                leave(conn, topic);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    private JSONObject lobby(WebSocket conn, JSONObject arguments) throws JSONException {
        boolean inGame = false;
        for (Game game : games.values()) {
            inGame |= game.sockets.contains(conn);
        }
        if (!inGame) {
            String[] old = waiting.get(conn);
            waiting.put(conn, new String[]{arguments.getString("uid"),
                    arguments.optString("nickName", old == null ? "Player" : old[1])});
        }
        return new JSONObject().put("code", 200);
    }

    /**
     * Starts a game for the first two waiting players; called after the lobby call is answered.
     */
    private void pair() throws JSONException {
        if (waiting.size() >= 2) {
            Game game = new Game();
            String gameId = String.valueOf(++gameCount);
            JSONArray players = new JSONArray();
            for (WebSocket socket : new ArrayList<>(waiting.keySet()).subList(0, 2)) {
                String[] player = waiting.remove(socket);
                game.sockets.add(socket);
                players.put(new JSONObject().put("deviceUid", player[0]).put("nickName", player[1]));
            }
            game.gameData = gameData(players);
            games.put("game_" + gameId, game);
            String event = new JSONArray().put(EVENT).put("lobby")
                    .put(new JSONObject().put("code", 302).put("gameId", gameId)).toString();
            for (WebSocket socket : game.sockets) {
                socket.send(event);
            }
        }
    }

    private JSONObject game(WebSocket conn, String topic, JSONObject arguments) throws JSONException {
        Game game = games.get(topic);
        JSONObject answer = new JSONObject().put("code", 200);
        switch (arguments.optString("action")) {
            case "state":
                answer.put("gameData", game.gameData);
                break;
            case "ready":
                game.ready.add(conn);
                if (game.ready.size() == 2) {
                    game.ready.clear();
                    publish(topic, new JSONObject().put("code", 300), null);
                }
                break;
            case "make-turn":
                publish(topic, new JSONObject().put("code", 206).put("motion", arguments.getString("motion"))
                        .put("direction", arguments.getInt("direction")).put("sign", SIGN), conn);
                break;
            case "end-turn":
                publish(topic, new JSONObject().put("code", 204).put("sign", SIGN)
                        .put("endTime", arguments.getInt("endTime")), conn);
                break;
            default:
                break;
        }
        return answer;
    }

    /**
     * Unsubscribes the socket; leaving a game's topic ends the game and tells the other player.
     */
    private void leave(WebSocket conn, String topic) throws JSONException {
        Set<WebSocket> sockets = subscribers.get(topic);
        if (sockets != null) {
            sockets.remove(conn);
        }
        Game game = games.get(topic);
        if (game != null && game.sockets.contains(conn)) {
            games.remove(topic);
            publish(topic, new JSONObject().put("code", 410), conn);
        }
    }

    /**
     * Sends the event to the topic's subscribers but the one excluded (the sender of a move).
     */
    private void publish(String topic, JSONObject event, WebSocket exclude) {
        String message = new JSONArray().put(EVENT).put(topic).put(event).toString();
        for (WebSocket socket : subscribers.getOrDefault(topic, Collections.<WebSocket>emptySet())) {
            if (socket != exclude && socket.isOpen()) {
                socket.send(message);
            }
        }
    }

    /**
     * The deck (12 stones of each of the 8 colours, shuffled), a 5x5 field without lines of three,
     * three scrolls of other colours for each player (types 1 to 3) and the first player to move.
     */
    private JSONObject gameData(JSONArray players) throws JSONException {
        List<Integer> gems = new ArrayList<>();
        for (int i = 0; i < 96; i++) {
            gems.add(i % 8);
        }
        Collections.shuffle(gems, random);
        int[][] colors = new int[5][5];
        JSONObject field = new JSONObject();
        for (int i = 0; i < 5; i++) {
            JSONObject row = new JSONObject();
            for (int j = 0; j < 5; j++) {
                int color;
                do {
                    color = random.nextInt(8);
                } while (i > 1 && colors[i - 1][j] == color && colors[i - 2][j] == color
                        || j > 1 && colors[i][j - 1] == color && colors[i][j - 2] == color);
                colors[i][j] = color;
                row.put(String.valueOf(j + 1), color);
            }
            field.put(String.valueOf(i + 1), row);
        }
        List<Integer> scrollColors = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            scrollColors.add(i);
        }
        Collections.shuffle(scrollColors, random);
        JSONObject scrolls = new JSONObject();
        for (int p = 0; p < 2; p++) {
            JSONObject playerScrolls = new JSONObject();
            for (int type = 1; type <= 3; type++) {
                playerScrolls.put(String.valueOf(scrollColors.remove(0)), new JSONObject().put("type", type));
            }
            scrolls.put(players.getJSONObject(p).getString("deviceUid"), playerScrolls);
        }
        return new JSONObject().put("players", players).put("gems", new JSONArray(gems)).put("field", field)
                .put("scrolls", scrolls).put("currentPlayer", players.getJSONObject(0).getString("deviceUid"));
    }
}
