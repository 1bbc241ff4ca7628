package de.tavendo.autobahn;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.protocols.Protocol;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the Autobahn Android WAMP client (de.tavendo.autobahn.AutobahnConnection): WAMP
 * version 1 JSON messages over org.java-websocket's client. onOpen comes with the server's WELCOME;
 * every handler runs on the socket's thread. Results and events come as the class asked for:
 * String or Object gives a JSON string's text, or any other value as JSON text; other classes give
 * HashMap, ArrayList, Integer, String, Boolean or null. Each connect opens a new socket.
 */
public class AutobahnConnection {
    private static final int WELCOME = 0, CALL = 2, CALLRESULT = 3, CALLERROR = 4, SUBSCRIBE = 5,
            UNSUBSCRIBE = 6, EVENT = 8;

    private final AtomicInteger callIds = new AtomicInteger();
    private final Map<String, Object[]> calls = new ConcurrentHashMap<>();
    private final Map<String, Object[]> subscriptions = new ConcurrentHashMap<>();
    private volatile WebSocketClient socket;

    public void connect(String wsUri, final Autobahn.SessionHandler sessionHandler) {
        calls.clear();
        subscriptions.clear();
        socket = new WebSocketClient(URI.create(wsUri),
                new Draft_6455(Collections.emptyList(), Collections.singletonList(new Protocol("wamp")))) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
                try {
                    receive(new JSONArray(message), sessionHandler);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                sessionHandler.onClose(code, reason);
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        };
        socket.connect();
    }

    private void receive(JSONArray message, Autobahn.SessionHandler sessionHandler) throws JSONException {
        switch (message.getInt(0)) {
            case WELCOME:
                sessionHandler.onOpen();
                break;
            case CALLRESULT:
            case CALLERROR:
                Object[] call = calls.remove(message.getString(1));
                if (call == null) {
                    break;
                }
                Autobahn.CallHandler callHandler = (Autobahn.CallHandler) call[1];
                if (message.getInt(0) == CALLRESULT) {
                    callHandler.onResult(convert(message.opt(2), (Class<?>) call[0]));
                } else {
                    callHandler.onError(message.getString(2), message.optString(3));
                }
                break;
            case EVENT:
                Object[] subscription = subscriptions.get(message.getString(1));
                if (subscription != null) {
                    ((Autobahn.EventHandler) subscription[1]).onEvent(message.getString(1),
                            convert(message.opt(2), (Class<?>) subscription[0]));
                }
                break;
            default:
                break;
        }
    }

    public void subscribe(String topicUri, Class<?> eventType, Autobahn.EventHandler eventHandler) {
        subscriptions.put(topicUri, new Object[]{eventType, eventHandler});
        send(new JSONArray().put(SUBSCRIBE).put(topicUri));
    }

    public void unsubscribe(String topicUri) {
        if (topicUri != null && subscriptions.remove(topicUri) != null) {
            send(new JSONArray().put(UNSUBSCRIBE).put(topicUri));
        }
    }

    public void call(String procUri, Class<?> resultType, Autobahn.CallHandler callHandler, Object... arguments) {
        String callId = String.valueOf(callIds.incrementAndGet());
        calls.put(callId, new Object[]{resultType, callHandler});
        JSONArray message = new JSONArray().put(CALL).put(callId).put(procUri);
        for (Object argument : arguments) {
            // Arguments go through org.json's JSONObject.wrap, which turns maps, collections,
            // arrays and bean getters into JSON; Autobahn writes them with Jackson, so objects
            // other than maps, lists, strings and numbers may not come out the same.
            message.put(JSONObject.wrap(argument));
        }
        send(message);
    }

    public void disconnect() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /**
     * Drops the message when the socket is not open, as the client drops calls made while
     * disconnected.
     */
    private void send(JSONArray message) {
        WebSocketClient current = socket;
        if (current != null && current.isOpen()) {
            current.send(message.toString());
        }
    }

    private static Object convert(Object json, Class<?> type) {
        if (type == String.class || type == Object.class) {
            return json == null || json == JSONObject.NULL ? null : json.toString();
        }
        return plain(json);
    }

    private static Object plain(Object json) {
        if (json instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) json).opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(plain(((JSONArray) json).opt(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
