/*
 * Keeps one process-wide Connect that drives the multiplayer session through the IMultiplayer
 * taken from NizamGame when the instance is created. The flow is connect, then startSearchGame,
 * which asks the backend to search after two seconds. Once the search answers, a timer polls lobby
 * state every five seconds until subscribeToLobby's listener reports a found game. That handler
 * stores the game id, derives the channel name, stops polling, subscribes and requests game state.
 * Turn, ready and end-game calls all use the stored channel, so a game must have been found first.
 */
package com.stfalcon.nizam.multiplayer;

import com.badlogic.gdx.Gdx;
import com.stfalcon.nizam.NizamGame;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Connect {
    public static final String SERVER = "ws://game-server.example:8081";

    /**
     * Created lazily on the first getInstance call.
     */
    private static Connect instance;

    private CreateGameListener searchGameListener;

    private Timer updateLobbyTimer;
    private GameListener gameListener;
    private String gameId;
    private String gameChanelId;

    /**
     * Read once when the instance is built, so NizamGame must already hold its multiplayer backend
     * by then.
     */
    IMultiplayer multiplayer = NizamGame.getInstance().multiplayer;

    private Connect() {

    }

    public void connect(final ResultEventListener resultEventListener){
        // The backend connect runs on a new thread, so the caller's thread returns at once; the
        // result comes back through the listener.
        new Thread(new Runnable() {
                    @Override
                    public void run() {
                        multiplayer.connect(resultEventListener);
                    }
                }
        ).start();
        Gdx.app.log(this.getClass().getName(), "Connecting");

    }

    public static Connect getInstance() {
        if (instance == null) {
            instance = new Connect();
        }
        return instance;
    }

    public void subscribeToLobby() {
        multiplayer.subscribeToLobby(new ResultEventListener() {
            @Override
            public void onResult(Object... arg) {
                // arg[0] is the found flag and arg[1] the game id; a false result leaves lobby
                // polling running.
                if ((Boolean) arg[0]) {
                    if (updateLobbyTimer != null) {
                        updateLobbyTimer.cancel();
                    }
                    gameId = (String) arg[1];
                    // For example, game id 42 gives the channel game_42.
                    gameChanelId = "game_" + gameId;
                    Gdx.app.log(Connect.this.getClass().getName(), "Found game " + gameChanelId);
                    subscribeToGame();
                }
            }
        });
    }

    private void subscribeToGame() {
        if (updateLobbyTimer != null) {
            updateLobbyTimer.cancel();
        }
        Gdx.app.log(getClass().getName(), "try subscribe to game chanel " + gameChanelId);
        multiplayer.subscribe(gameChanelId);
        callGameState();
    }

    public void startSearchGame(CreateGameListener searchGameListener) {
        this.searchGameListener = searchGameListener;
        multiplayer.startSearchGame(searchGameListener);
        // Delays the search by two seconds on a single-thread scheduler.
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                searchGame();
            }
        }, 2, TimeUnit.SECONDS);
        // The delayed search still runs; the thread ends after it.
        executor.shutdown();
    }

    private void searchGame() {
        multiplayer.searchGame(new ResultEventListener() {
            @Override
            public void onResult(Object... arg) {
                // Polling starts one second after the search answers and repeats every five
                // seconds, and each tick starts a new thread for the lobby request.
                updateLobbyTimer = new Timer();
                updateLobbyTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        callLobbyState();
                    }
                }, 1000, 5000);
            }
        });

    }

    private void callLobbyState() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                multiplayer.callLobbyState();
            }
        }).start();
    }

    private void callGameState() {
        // Requests made inside this class pass false for fromGame.
        callGameState(false);
    }

    public void callGameState(final boolean fromGame) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                multiplayer.callGameState(fromGame, gameChanelId);
            }
        }).start();
    }

    public void sendEndGame() {
        try {
            if (multiplayer != null) {
                if (updateLobbyTimer != null) {
                    updateLobbyTimer.cancel();
                }
                multiplayer.sendEndGame(gameChanelId);
                // Clears the stored channel once end-game is sent; a new channel is set only when
                // another game is found.
                gameChanelId = "";
            }
        } catch (Exception e) {
            // Any failure while ending is printed and swallowed, so callers never see it.
            e.printStackTrace();
        }
    }

    public void registerGameListener(GameListener gameListener) {
        // Game events reach the listener straight from the backend, not through Connect.
        multiplayer.registerGameListener(gameListener);
    }

    public interface CreateGameListener {
        void onGameCreated(Map<?,?> gameInfo);
    }

    public interface GameListener {
        void onMotion(boolean isRow, int index, int direction, String sign);

        void onEndRound(String sign, int endTime);

        void onEnemyLeave();

        void onGameReady();
    }

    public interface ResultEventListener {
        /**
         * The argument layout depends on the call; the lobby subscription reads a Boolean followed
         * by a String.
         */
        void onResult(Object... arg);
    }


    public void motion(Boolean isRow, int index, int direction) {
        multiplayer.motion(isRow, index, direction, gameChanelId);
    }

    public void endTurn(int endTime) {
        multiplayer.endTurn(endTime, gameChanelId);
    }

    public void turnStarted() {
        multiplayer.turnStarted(gameChanelId);
    }

    public void sendReady() {
        multiplayer.sendReady(gameChanelId);
    }

    public String getGameId() {
        return gameId;
    }
}
