/*
 * Declares the backend that Connect hands every network action to. Each game-scoped call takes the
 * channel name Connect built from the found game, and results come back through Connect's listener
 * interfaces.
 */
package com.stfalcon.nizam.multiplayer;

public interface IMultiplayer {
    void connect(Connect.ResultEventListener resultEventListener);

    void subscribeToLobby(Connect.ResultEventListener resultEventListener);

    void subscribe(String gameChanelId);

    void startSearchGame(Connect.CreateGameListener searchGameListener);

    void searchGame(Connect.ResultEventListener resultEventListener);

    void callLobbyState();

    void callGameState(boolean fromGame, String gameChanelId);

    void sendEndGame(String gameChanelId);

    void registerGameListener(Connect.GameListener gameListener);

    void motion(Boolean isRow, int index, int direction, String gameChanelId);

    void turnStarted(String gameChanelId);

    void endTurn(int endTime, String gameChanelId);

    void sendReady(String gameChanelId);
}
