/*
 * Plays the multiplayer game over one Autobahn WebSocket connection. Subscriptions tell it of
 * lobby matches and game moves, and remote calls send the player's own actions. connect comes
 * first, then subscribeToLobby and searchGame. A lobby event with code 302 yields a gameId, and
 * subscribe, callGameState and the in-game calls each take such a channel id. sendEndGame drops
 * both subscriptions and disconnects. Game events reach the GameListener on the render thread
 * through Gdx.app.postRunnable, while the search listener is called straight from the call
 * handler, and most call results are only logged.
 */
package com.stfalcon.nizam.android.multiplayer;

import com.badlogic.gdx.Gdx;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.multiplayer.Connect;
import com.stfalcon.nizam.multiplayer.Deserializer;
import com.stfalcon.nizam.multiplayer.IMultiplayer;
import com.stfalcon.nizam.multiplayer.Serializer;

import de.tavendo.autobahn.Autobahn;
import de.tavendo.autobahn.AutobahnConnection;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidMultiplayer implements IMultiplayer {
    /**
     * Set by registerGameListener and read at each game event; while it is null, game events are
     * dropped, not queued.
     */
    private Connect.GameListener gameListener;
    /**
     * Stays null until startSearchGame, and while it is null, state results reach no one.
     */
    private Connect.CreateGameListener searchGameListener;

    /**
     * One connection carries every subscription and call of this class; it is final, so each
     * session of this instance goes through the same object.
     */
    private final AutobahnConnection mConnection = new AutobahnConnection();

    /**
     * The WebSocket URI; connect reads it each time it runs, so a change to this public field
     * affects only later connections.
     */
    public String server;

    public AndroidMultiplayer(String wsuri) {
        server = wsuri;
    }

    @Override
    public void connect(final Connect.ResultEventListener resultEventListener) {
        // A successful open is reported with true and a connection that could not be opened with
        // false; a connection dropped after its open is not reported.
        mConnection.connect(server, new Autobahn.SessionHandler() {
            // Belongs to the handler made by this connect call, so each call starts with it false.
            private boolean opened;

            @Override
            public void onOpen() {
                Gdx.app.log(getClass().getName(), "Connect successful");
                opened = true;
                resultEventListener.onResult(true);
            }

            @Override
            public void onClose(int code, String reason) {
                if (!opened) resultEventListener.onResult(false);
            }
        });
    }

    @Override
    public void subscribeToLobby(final Connect.ResultEventListener resultEventListener) {
        Gdx.app.log(AndroidMultiplayer.class.getName(), "try subscribe");
        mConnection.subscribe("lobby", Object.class, new Autobahn.EventHandler() {
            @Override

            public void onEvent(String topicUri, Object event) {
                try {
                    Gdx.app.log(getClass().getName(), "lobby event answer");
                    if (event != null) {
                        String incomeEvent = (String) event;
                        Gdx.app.log(getClass().getName(), "lobby event result " + incomeEvent);
                        JSONObject resultMap = new JSONObject(incomeEvent);

                        // Only code 302 is acted on, passing true and the event's gameId. Any
                        // other code, and JSON that fails to parse, is dropped after logging.
                        switch (resultMap.getInt("code")) {
                            case 302:
                                resultEventListener.onResult(true, resultMap.getString("gameId"));
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void subscribe(String gameChanelId) {
        // Each game channel gets its own handler; events arrive as JSON text whose numeric code
        // picks the listener method.
        mConnection.subscribe(gameChanelId, String.class, new Autobahn.EventHandler() {
            @Override
            public void onEvent(String topicUri, Object event) {
                if (event != null) {
                    Gdx.app.log(getClass().getName(), "game event result " + event);
                    try {
                        final JSONObject resultMap = new JSONObject((String) event);
                        switch (resultMap.getInt("code")) {
                            case 204:
                            case 205:
                                // Posted to the render thread, as the cases below.
                                if (gameListener != null) {
                                    // Read here, before posting, so a missing endTime throws
                                    // JSONException into the catch below and nothing is posted.
                                    final int endTime = resultMap.getInt("endTime");
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            gameListener.onEndRound(Deserializer.getTurnSign(
                                                    resultMap
                                            ), endTime);
                                        }
                                    });
                                }
                                break;
                            case 206:
                                if (gameListener != null) {
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Decoded inside the runnable on the render thread;
                                            // the isRow, index, direction and sign entries are
                                            // cast to the types onMotion is called with.
                                            HashMap<String, Object> motion = Deserializer.getMotion(resultMap);
                                            gameListener.onMotion((Boolean) motion.get("isRow"),
                                                    (Integer) motion.get("index"),
                                                    (Integer) motion.get("direction"),
                                                    (String) motion.get("sign"));
                                        }
                                    });
                                }
                                break;
                            case 300:
                                if (gameListener != null) {
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            gameListener.onGameReady();
                                        }
                                    });
                                }
                                break;
                            case 410:
                                if (gameListener != null) {
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            gameListener.onEnemyLeave();
                                        }
                                    });
                                }
                                break;
                            // Codes with no case here are ignored.
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void registerGameListener(Connect.GameListener listener) {
        // Replaces any earlier listener; only one receives game events.
        gameListener = listener;
    }

    @Override
    public void startSearchGame(Connect.CreateGameListener listener) {
        // callGameState notifies it.
        searchGameListener = listener;
    }

    @Override
    public void searchGame(final Connect.ResultEventListener resultEventListener) {
        // Runs before the parameter map below is built, so the refreshed uid is the one sent.
        NizamGame.getInstance().updateUid();
        mConnection.call("lobby", HashMap.class, new Autobahn.CallHandler() {
            @Override
            public void onResult(Object result) {
                if (result != null) {
                    try {
                        Map<?, ?> resultMap = (Map<?, ?>) result;
                        Gdx.app.log(getClass().getName(), "search result " + resultMap + " ");
                        // The parsed code is discarded; this only checks that a numeric code is
                        // present. For {code=302} the listener is called. A missing code becomes
                        // the string "null", fails to parse and is swallowed, so the listener is
                        // not told.
                        Integer.parseInt(String.valueOf(resultMap.get("code")));
                        resultEventListener.onResult();
                    } catch (NullPointerException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String errorUri, String errorDesc) {
                // Errors are logged only; resultEventListener is not called.
                Gdx.app.log(getClass().getName(), "search result " + errorUri + " " + errorDesc);

            }
        }, new HashMap<String, String>() {
            {
                put("action", "add");
                put("nickName", "Bob");
                put("uid", NizamGame.getInstance().uid);
            }
        });

    }

    @Override
    public void callLobbyState() {
        // Sends an update request for this uid to the lobby; the answer is only logged.
        mConnection.call("lobby", HashMap.class, new Autobahn.CallHandler() {
            @Override
            public void onResult(Object result) {
                Gdx.app.log(getClass().getName(), "state answer");
                if (result != null) {
                    Map<?, ?> resultMap = (Map<?, ?>) result;
                    Gdx.app.log(getClass().getName(), "state result " + resultMap);
                }
            }

            @Override
            public void onError(String errorUri, String errorDesc) {
            }
        }, new HashMap<String, String>() {
            {
                put("action", "update");
                put("uid", NizamGame.getInstance().uid);
                // Sends "1" when scrolls are enabled, otherwise "0".
                put("gameType", NizamGame.isScrollsEnabled ? "1": "0");
            }
        });
    }

    @Override
    public void callGameState(final boolean fromGame, String gameChanelId) {
        mConnection.call(gameChanelId, HashMap.class, new Autobahn.CallHandler() {
            @Override
            public void onResult(Object result) {
                Gdx.app.log(getClass().getName(), "game state answer");
                if (result != null) {
                    Map<?, ?> resultMap = (Map<?, ?>) result;
                    Gdx.app.log(getClass().getName(), "game state result " + resultMap);
                    // Passing fromGame as true suppresses the callback, so state can be fetched
                    // mid-game without calling onGameCreated.
                    if (searchGameListener != null && !fromGame) {
                        searchGameListener.onGameCreated(resultMap);
                    }
                }
            }

            @Override
            public void onError(String errorUri, String errorDesc) {
            }
        }, new HashMap<String, String>() {
            {
                put("action", "state");
                put("uid", NizamGame.getInstance().uid);
            }
        });
    }

    @Override
    public void sendEndGame(String gameChanelId) {
        // Each unsubscribe has its own try, so a failure on the game channel still lets the lobby
        // unsubscribe and the disconnect run.
        try {
            mConnection.unsubscribe(gameChanelId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mConnection.unsubscribe("lobby");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mConnection.disconnect();
    }

    @Override
    public void motion(Boolean isRow, int index, int direction, String gameChanelId) {
        // The step body comes wholly from Serializer.serializeStep; the channel id only picks the
        // remote procedure, and the result is only logged.
        mConnection.call(gameChanelId, HashMap.class, new Autobahn.CallHandler() {
            @Override
            public void onResult(Object result) {
                Gdx.app.log(getClass().getName(), "motion answer");
                if (result != null) {
                    Map<?, ?> resultMap = (Map<?, ?>) result;
                    Gdx.app.log(getClass().getName(), "motion result " + resultMap);
                }
            }

            @Override
            public void onError(String errorUri, String errorDesc) {
            }
        }, Serializer.serializeStep(isRow, index, direction));
    }

    @Override
    public void endTurn(final int endTime, String gameChanelId) {
        mConnection.call(gameChanelId, HashMap.class, new Autobahn.CallHandler() {
            @Override
            public void onResult(Object result) {
                if (result != null) {
                    Map<?, ?> resultMap = (Map<?, ?>) result;
                    Gdx.app.log(getClass().getName(), "end game result " + resultMap);
                }
            }

            @Override
            public void onError(String errorUri, String errorDesc) {
            }
        }, new HashMap<String, String>() {
            {
                put("action", "end-turn");
                // Sent as a decimal string, so an endTime of 4500 goes as "4500".
                put("endTime", endTime + "");
            }
        });
    }

    @Override
    public void turnStarted(String gameChanelId) {
        // Asks the game channel to start the turn; the reply is logged and an error is ignored.
        mConnection.call(gameChanelId, HashMap.class, new Autobahn.CallHandler() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResult(Object result) {
                if (result != null) {
                    Map<?, ?> stepResult = (Map<?, ?>) result;
                    Gdx.app.log(getClass().getName(), "turn started result " + stepResult);
                }
            }

            @Override
            public void onError(String errorUri, String errorDesc) {
            }
        }, new HashMap<String, String>() {
            {
                put("action", "start-turn");
            }
        });
    }

    @Override
    public void sendReady(String gameChanelId) {
        // Tells the game channel this player is ready; the request carries only the action, with
        // no uid.
        mConnection.call(gameChanelId, HashMap.class, new Autobahn.CallHandler() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResult(Object result) {
                if (result != null) {
                    Map<?, ?> stepResult = (Map<?, ?>) result;
                    Gdx.app.log(getClass().getName(), "ready " + stepResult);
                }
            }

            @Override
            public void onError(String errorUri, String errorDesc) {
            }
        }, new HashMap<String, String>() {
            {
                put("action", "ready");
            }
        });
    }
}
