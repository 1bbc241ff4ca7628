/*
 * Drives the multiplayer flow in a headless app in three ways: a real local GameServer with two
 * AndroidMultiplayer clients for the lobby and relayed events, an unused port for a failed
 * connection, and a mocked IMultiplayer for turns, sign checks and the end of a MultiPlayerDuel.
 * setUp waits for menu and game resources and clears the preferences; tearDown cancels
 * Player.timer and clears and flushes them again. The turn tests build a GameScreen from a
 * hand-made game state with showGame and step it with frames, so each assertion sees finished
 * frame work.
 */
package com.stfalcon.nizam.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.stfalcon.nizam.HeadlessTest;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.analytics.Analytics;
import com.stfalcon.nizam.android.multiplayer.AndroidMultiplayer;
import com.stfalcon.nizam.base.GameInterface;
import com.stfalcon.nizam.game.Duel;
import com.stfalcon.nizam.game.MultiPlayerDuel;
import com.stfalcon.nizam.game.entities.Player;
import com.stfalcon.nizam.game.entities.Stone;
import com.stfalcon.nizam.managers.ResourceManager;
import com.stfalcon.nizam.managers.ScreenManager;
import com.stfalcon.nizam.screens.BaseScreen;
import com.stfalcon.nizam.screens.GameScreen;
import com.stfalcon.nizam.screens.MainMenuScreen;
import com.stfalcon.nizam.screens.Screens;
import com.stfalcon.nizam.server.GameServer;

import de.tavendo.autobahn.Autobahn;
import de.tavendo.autobahn.AutobahnConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class MultiplayerTest extends HeadlessTest {
    /**
     * JUnit makes a new instance for each test, so these mocks record only the current test's
     * calls for verify.
     */
    private final Analytics analytics = mock(Analytics.class);
    private final IMultiplayer multiplayer = mock(IMultiplayer.class);
    /**
     * Reassigned by each test that builds a game; frames reads it to stop once the screen is no
     * longer current.
     */
    private NizamGame game;

    @Before
    public void setUp() {
        ResourceManager.getInstance().loadMenuResources();
        ResourceManager.getInstance().loadGameResources();
        // Spins until isLoadingFinish reports true, so every test starts with both resource sets
        // ready for the lobby and GameScreen.
        while (!ResourceManager.getInstance().isLoadingFinish()) {
            Thread.yield();
        }
        Gdx.app.getPreferences(NizamGame.PREF_NAME).clear();
        // isGameEnabled is static; setting it here and again in tearDown keeps a change made by
        // one test from reaching the next.
        NizamGame.isGameEnabled = true;
    }

    @After
    public void tearDown() {
        // Player.timer is static and shared, so it is cancelled to keep this test's scheduled work
        // from running into the next.
        Player.timer.cancel();
        Gdx.app.getPreferences(NizamGame.PREF_NAME).clear();
        Gdx.app.getPreferences(NizamGame.PREF_NAME).flush();
        NizamGame.isGameEnabled = true;
    }

    /**
     * The lobby screen (Connect over AndroidMultiplayer) and a second client meet on the stand-in
     * server; the game state opens a GameScreen whose duel holds the state's players, deck and
     * field; then a move, a turn end (on the render thread) and a leave of the first reach the
     * second's listener.
     */
    @Test
    public void twoClientsMeetInTheLobbyAndPlay() throws Exception {
        // Port 0 lets the server take any free port, which getPort then reports for the client
        // URIs.
        GameServer server = GameServer.start(0);
        String uri = "ws://127.0.0.1:" + server.getPort();
        // This local variable shadows the game field; this test uses neither frames nor showGame.
        NizamGame game = new NizamGame(mock(GameInterface.class), mock(Analytics.class), new AndroidMultiplayer(uri));
        ScreenManager.getInstance().initialize(game);
        // Connect is a singleton; pointing its multiplayer at the game's client sends the lobby
        // screen's calls over the real connection.
        Connect.getInstance().multiplayer = game.multiplayer;

        final BlockingQueue<Object> second = new LinkedBlockingQueue<>();
        final AndroidMultiplayer other = new AndroidMultiplayer(uri);
        // Opens once the second client's searchGame call is acknowledged, so that client is
        // already waiting in the lobby before the first one searches.
        final CountDownLatch waiting = new CountDownLatch(1);
        other.registerGameListener(new Connect.GameListener() {
            public void onMotion(boolean isRow, int index, int direction, String sign) {
                second.add("motion " + isRow + " " + index + " " + direction);
            }

            public void onEndRound(String sign, int endTime) {
                second.add("end " + endTime + " on " + Thread.currentThread().getName());
            }

            public void onEnemyLeave() {
                second.add("leave");
            }

            public void onGameReady() {
            }
        });
        // Whatever startSearchGame delivers goes into the same queue as the listener's strings;
        // the first item polled is the state map that carries gameData.
        other.startSearchGame(second::add);
        other.connect(opened -> {
            // When the lobby pairs the clients, found[1] is used as the game id: the second client
            // joins the "game_" channel and asks for its state.
            other.subscribeToLobby(found -> {
                other.subscribe("game_" + found[1]);
                other.callGameState(false, "game_" + found[1]);
            });
            other.searchGame(added -> waiting.countDown());
        });
        assertTrue(waiting.await(5, TimeUnit.SECONDS));

        ScreenManager.getInstance().show(Screens.LOBBY_SCREEN);
        // Waits up to ten seconds for the state; its gameData is the reference for every check on
        // the duel below.
        Map<?, ?> gameData = (Map<?, ?>) ((Map<?, ?>) second.poll(10, TimeUnit.SECONDS)).get("gameData");
        // Checks up to 100 times, 100 ms apart, about ten seconds, for the lobby to switch to a
        // GameScreen.
        for (int i = 0; i < 100 && !(game.getScreen() instanceof GameScreen); i++) {
            Thread.sleep(100);
        }
        final CountDownLatch shown = new CountDownLatch(1);
        // Posted runnables run in order, so once this one has run, everything queued before it by
        // the screen switch has finished.
        Gdx.app.postRunnable(shown::countDown);
        assertTrue(shown.await(5, TimeUnit.SECONDS));

        Duel duel = ((GameScreen) game.getScreen()).duel;
        Player first = duel.players.get(0);
        assertEquals(gameData.get("currentPlayer"), first.getId());
        for (Player player : duel.players) {
            // Only the player whose id is the local uid sits on the left, and each player holds
            // three scrolls.
            assertEquals(player.getId().equals(game.uid), player.isLeft());
            assertEquals(3, player.getScrolls().size);
        }
        // deck is private in Duel, read by reflection; its stones must follow the gems list in
        // order, each gem an ordinal of MagicColor.
        Array<?> deck = deck(duel);
        List<?> gems = (List<?>) gameData.get("gems");
        assertEquals(gems.size(), deck.size);
        for (int i = 0; i < gems.size(); i++) {
            assertEquals(gems.get(i), ((Stone) deck.get(i)).getMagicColor().ordinal());
        }
        // Field keys are 1-based strings mapped onto 0-based stones, for example field["1"]["1"]
        // against stones[0][0].
        Map<?, ?> field = (Map<?, ?>) gameData.get("field");
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                assertEquals(((Map<?, ?>) field.get("" + (i + 1))).get("" + (j + 1)),
                        duel.field.stones[i][j].getMagicColor().ordinal());
            }
        }

        // Each Connect call goes from the first client through the server to the second client's
        // listener, so each poll sees one relayed event in order.
        Connect.getInstance().motion(false, 2, 1);
        assertEquals("motion false 2 1", second.poll(5, TimeUnit.SECONDS));
        Connect.getInstance().endTurn(12);
        // The thread name in the string checks that onEndRound was delivered on the headless
        // application's thread, not the socket's.
        assertEquals("end 12 on HeadlessApplication", second.poll(5, TimeUnit.SECONDS));
        Connect.getInstance().sendEndGame();
        assertEquals("leave", second.poll(5, TimeUnit.SECONDS));
        server.stop();
    }

    /** With nothing listening at the server's address, the lobby says that it cannot connect. */
    @Test
    public void theLobbyWithNoServerSaysThatItCannotConnect() throws Exception {
        int port;
        // Opening a socket on port 0 and closing it again yields a port with nothing listening, so
        // the lobby's connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        game = new NizamGame(mock(GameInterface.class), analytics, new AndroidMultiplayer("ws://127.0.0.1:" + port));
        ScreenManager.getInstance().initialize(game);
        Connect.getInstance().multiplayer = game.multiplayer;
        BaseScreen lobby = (BaseScreen) ScreenManager.getInstance().show(Screens.LOBBY_SCREEN);
        String fail = ResourceManager.getLocaleBundle().get("multi_fail");
        boolean shown = false;
        // Checks up to 100 times, 50 ms apart, about five seconds, for any Label on the lobby
        // stage showing the localized multi_fail text.
        for (int i = 0; i < 100 && !shown; i++) {
            Thread.sleep(50);
            for (Label label : find(lobby.stage.getRoot(), Label.class)) {
                // The |= keeps shown true once any label matches, and the outer loop stops on its
                // next check.
                shown |= label.getText().toString().equals(fail);
            }
        }
        assertTrue(shown);
    }

    /** Connect opens the connection on a thread of its own, not on the caller's. */
    @Test
    public void connectRunsOffTheCallersThread() throws Exception {
        game = new NizamGame(mock(GameInterface.class), analytics, multiplayer);
        Connect.getInstance().multiplayer = multiplayer;
        BlockingQueue<Thread> threads = new LinkedBlockingQueue<>();
        // The mock records the thread it is called on instead of connecting; assertNotSame fails
        // if connect ran on the test thread.
        doAnswer(call -> threads.add(Thread.currentThread())).when(multiplayer).connect(any());
        Connect.getInstance().connect(null);
        assertNotSame(Thread.currentThread(), threads.poll(5, TimeUnit.SECONDS));
    }

    /** A search reply with no code is dropped in its handler, not thrown back to the connection. */
    @Test
    public void aSearchReplyWithNoCodeIsDropped() throws Exception {
        game = new NizamGame(mock(GameInterface.class), analytics, multiplayer);
        // The empty URI is never used for a connection, because the connection is swapped for a
        // mock below.
        AndroidMultiplayer android = new AndroidMultiplayer("");
        AutobahnConnection connection = mock(AutobahnConnection.class);
        // mConnection is private, so reflection puts the mocked AutobahnConnection in its place
        // and searchGame calls the mock.
        java.lang.reflect.Field field = AndroidMultiplayer.class.getDeclaredField("mConnection");
        field.setAccessible(true);
        field.set(android, connection);
        Connect.ResultEventListener listener = mock(Connect.ResultEventListener.class);
        android.searchGame(listener);
        ArgumentCaptor<Autobahn.CallHandler> handler = ArgumentCaptor.forClass(Autobahn.CallHandler.class);
        // Captures the handler that searchGame passes with its "lobby" call, so the test can feed
        // it a reply directly.
        verify(connection).call(eq("lobby"), eq(HashMap.class), handler.capture(), any());
        // An empty map carries no code; the handler must return without calling the listener or
        // throwing.
        handler.getValue().onResult(new HashMap<>());
        verifyNoInteractions(listener);
    }

    /**
     * The enemy ("first") moves first: a remote turn end passes the turn to the local player, whose
     * end-turn button (on screen, beside the borders) then ends the turn; a remote move during the
     * local turn is ignored.
     */
    @Test
    public void theTurnPassesBetweenTheRemoteAndTheLocalPlayer() throws Exception {
        // With uid "second" and "first" as the state's currentPlayer, the enemy moves first.
        GameScreen screen = showGame("second");
        MultiPlayerDuel duel = (MultiPlayerDuel) screen.duel;
        // The two borders and the end-turn button must each lie wholly within the stage.
        for (Actor actor : new Actor[]{screen.leftBorder, screen.rightBorder, screen.endTurnButton}) {
            assertTrue(actor.getX() >= 0 && actor.getX() + actor.getWidth() <= screen.stage.getWidth());
            assertTrue(actor.getY() >= 0 && actor.getY() + actor.getHeight() <= screen.stage.getHeight());
        }
        duel.onGameReady();
        // 25 frames of 0.1 s each give 2.5 seconds of game time for the start of the round to
        // settle.
        frames(screen, 25);
        assertFalse(duel.isMyTurn());
        // The end-turn button stays untouchable while the enemy has the turn.
        assertSame(Touchable.disabled, screen.endTurnButton.getTouchable());

        duel.onEndRound("", 40);
        frames(screen, 50);
        verify(multiplayer, times(2)).sendReady(any());
        duel.onGameReady();
        frames(screen, 25);
        assertTrue(duel.isMyTurn());
        verify(multiplayer).turnStarted(any());
        Stone corner = duel.field.stones[0][0];
        // The same call moves the corner stone in the next test; here it is ignored because the
        // turn is local.
        duel.onMotion(true, 0, 1, "");
        assertSame(corner, duel.field.stones[0][0]);

        // Taps 10 pixels inside the button's lower-left corner, which lies on the stage as checked
        // above.
        tap(screen.stage, screen.endTurnButton.getX() + 10, screen.endTurnButton.getY() + 10);
        frames(screen, 50);
        // Ending the local turn is sent through the multiplayer, and the turn goes back to the
        // enemy.
        verify(multiplayer).endTurn(anyInt(), any());
        assertFalse(duel.isMyTurn());
    }

    /**
     * A replayed enemy move is checked against the sign that came with it: the first mismatch is
     * tolerated, a matching sign goes on, and the second mismatch ends the game as if the enemy
     * had left (a win, and the server is told).
     */
    @Test
    public void theSecondSignMismatchEndsTheGameAsIfTheEnemyLeft() throws Exception {
        GameScreen screen = showGame("second");
        MultiPlayerDuel duel = (MultiPlayerDuel) screen.duel;
        duel.onGameReady();
        Stone corner = duel.field.stones[0][0];
        // The move's empty sign is the first mismatch; the stone at [0][0] still moves to [1][0].
        duel.onMotion(true, 0, 1, "");
        assertSame(corner, duel.field.stones[1][0]);
        frames(screen, 10);
        // The sign is computed from the duel's current players, field and deck, so it matches and
        // the game goes on.
        duel.checkSign(Serializer.getSign(Connect.getInstance().getGameId(), 0, duel.getCurrentPlayer(),
                duel.players, duel.field.stones, (Array<Stone>) deck(duel)));
        assertSame(screen, game.getScreen());

        duel.checkSign("");
        assertTrue(game.getScreen() instanceof MainMenuScreen);
        // The result sent is the one a win by the enemy leaving gives, and sendEndGame tells the
        // server.
        verify(analytics).sendGameResult(eq(2), isNull(), eq(true), anyInt());
        verify(multiplayer, atLeastOnce()).sendEndGame(any());
    }

    /**
     * The round that ends with the enemy's mana at zero ends the game: the main menu shows the
     * result once, and nothing throws.
     */
    @Test
    public void theEndOfAMultiplayerGameShowsTheResultOnce() throws Exception {
        // With uid "first" the local player moves first and can tap end turn at once.
        GameScreen screen = showGame("first");
        MultiPlayerDuel duel = (MultiPlayerDuel) screen.duel;
        duel.onGameReady();
        // With the enemy's mana at zero, the end of this round ends the game.
        duel.getCurrentEnemyPlayer().setMana(0);
        frames(screen, 25);
        tap(screen.stage, screen.endTurnButton.getX() + 10, screen.endTurnButton.getY() + 10);
        // frames stops early once the main menu replaces the game screen, so no render runs on the
        // screen that was left.
        frames(screen, 50);
        assertTrue(game.getScreen() instanceof MainMenuScreen);
        // verify's default of one call checks that the result was sent exactly once.
        verify(analytics).sendGameResult(eq(2), isNull(), eq(true), anyInt());
    }

    /**
     * Shows a multiplayer GameScreen for a game state between "first" (who moves first) and
     * "second", as the server sends it, on a game whose local uid is the given one.
     */
    private GameScreen showGame(String uid) {
        game = new NizamGame(mock(GameInterface.class), analytics, multiplayer);
        game.uid = uid;
        ScreenManager.getInstance().initialize(game);
        Connect.getInstance().multiplayer = multiplayer;
        // Players are listed "first" then "second"; only the deviceUid differs.
        ArrayList<Object> players = new ArrayList<>();
        Map<String, Object> scrolls = new HashMap<>();
        for (String id : new String[]{"first", "second"}) {
            players.add(Map.of("deviceUid", id, "nickName", "Bob"));
            Map<String, Object> own = new HashMap<>();
            for (int type = 1; type <= 3; type++) {
                // After each add, players.size() is 1 for "first" and 2 for "second", so
                // size*3+type-4 gives keys 0 to 2 and 3 to 5, with types 1 to 3.
                own.put(String.valueOf(players.size() * 3 + type - 4), Map.of("type", type));
            }
            scrolls.put(id, own);
        }
        ArrayList<Integer> gems = new ArrayList<>();
        Map<String, Object> field = new HashMap<>();
        // 96 gems cycling through the values 0 to 7.
        for (int i = 0; i < 96; i++) {
            gems.add(i % 8);
        }
        for (int i = 1; i <= 5; i++) {
            Map<String, Object> row = new HashMap<>();
            for (int j = 1; j <= 5; j++) {
                // Each cell holds (i + 2j) mod 8 over 1-based keys: row 1 column 1 holds 3, row 5
                // column 5 holds 15 mod 8, which is 7.
                row.put(String.valueOf(j), (i + 2 * j) % 8);
            }
            field.put(String.valueOf(i), row);
        }
        GameScreen screen = new GameScreen(GameScreen.MULTI_PLAYER_GAME, Map.of("gameData", Map.of("players", players,
                "gems", gems, "field", field, "scrolls", scrolls, "currentPlayer", "first")), null);
        // Caches the screen under GAME_SCREEN and makes it the game's current screen.
        ScreenManager.getInstance().showScreen(Screens.GAME_SCREEN, screen);
        return screen;
    }

    /**
     * Renders the screen a tenth of a second at a time while it is the game's, letting the
     * runnables posted in each frame run before the next.
     */
    private void frames(GameScreen screen, int count) throws InterruptedException {
        // Stops once another screen has replaced this one, so no frame renders a screen the game
        // has left.
        for (int i = 0; i < count && game.getScreen() == screen; i++) {
            screen.render(0.1f);
            // Waiting for a runnable posted after the render means the runnables that frame queued
            // have already run.
            CountDownLatch done = new CountDownLatch(1);
            Gdx.app.postRunnable(done::countDown);
            assertTrue(done.await(5, TimeUnit.SECONDS));
        }
    }

    /**
     * deck is a private field of Duel, so it is read by reflection.
     */
    private static Array<?> deck(Duel duel) throws Exception {
        java.lang.reflect.Field deckField = Duel.class.getDeclaredField("deck");
        deckField.setAccessible(true);
        return (Array<?>) deckField.get(duel);
    }
}
