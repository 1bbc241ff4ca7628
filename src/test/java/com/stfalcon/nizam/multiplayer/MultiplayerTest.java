package com.stfalcon.nizam.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.stfalcon.nizam.HeadlessTest;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.analytics.Analytics;
import com.stfalcon.nizam.android.multiplayer.AndroidMultiplayer;
import com.stfalcon.nizam.base.GameInterface;
import com.stfalcon.nizam.game.Duel;
import com.stfalcon.nizam.game.entities.Player;
import com.stfalcon.nizam.game.entities.Stone;
import com.stfalcon.nizam.managers.ResourceManager;
import com.stfalcon.nizam.managers.ScreenManager;
import com.stfalcon.nizam.screens.GameScreen;
import com.stfalcon.nizam.screens.Screens;
import com.stfalcon.nizam.server.GameServer;

import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class MultiplayerTest extends HeadlessTest {

    /**
     * The lobby screen (Connect over AndroidMultiplayer) and a second client meet on the stand-in
     * server; the game state opens a GameScreen whose duel holds the state's players, deck and
     * field; then a move, a turn end and a leave of the first reach the second's listener.
     */
    @Test
    public void twoClientsMeetInTheLobbyAndPlay() throws Exception {
        GameServer server = GameServer.start(0);
        String uri = "ws://127.0.0.1:" + server.getPort();
        ResourceManager.getInstance().loadMenuResources();
        ResourceManager.getInstance().loadGameResources();
        while (!ResourceManager.getInstance().isLoadingFinish()) {
            Thread.yield();
        }
        NizamGame game = new NizamGame(mock(GameInterface.class), mock(Analytics.class), new AndroidMultiplayer(uri));
        ScreenManager.getInstance().initialize(game);
        Connect.getInstance().multiplayer = game.multiplayer;

        final BlockingQueue<Object> second = new LinkedBlockingQueue<>();
        final AndroidMultiplayer other = new AndroidMultiplayer(uri);
        final CountDownLatch waiting = new CountDownLatch(1);
        other.registerGameListener(new Connect.GameListener() {
            public void onMotion(boolean isRow, int index, int direction, String sign) {
                second.add("motion " + isRow + " " + index + " " + direction);
            }

            public void onEndRound(String sign, int endTime) {
                second.add("end " + endTime);
            }

            public void onEnemyLeave() {
                second.add("leave");
            }

            public void onGameReady() {
            }
        });
        other.startSearchGame(second::add);
        other.connect(opened -> {
            other.subscribeToLobby(found -> {
                other.subscribe("game_" + found[1]);
                other.callGameState(false, "game_" + found[1]);
            });
            other.searchGame(added -> waiting.countDown());
        });
        assertTrue(waiting.await(5, TimeUnit.SECONDS));

        ScreenManager.getInstance().show(Screens.LOBBY_SCREEN);
        Map<?, ?> gameData = (Map<?, ?>) ((Map<?, ?>) second.poll(10, TimeUnit.SECONDS)).get("gameData");
        for (int i = 0; i < 100 && !(game.getScreen() instanceof GameScreen); i++) {
            Thread.sleep(100);
        }
        final CountDownLatch shown = new CountDownLatch(1);
        Gdx.app.postRunnable(shown::countDown);
        assertTrue(shown.await(5, TimeUnit.SECONDS));

        Duel duel = ((GameScreen) game.getScreen()).duel;
        Player first = duel.players.get(0);
        assertEquals(gameData.get("currentPlayer"), first.getId());
        for (Player player : duel.players) {
            assertEquals(player.getId().equals(game.uid), player.isLeft());
            assertEquals(3, player.getScrolls().size);
        }
        java.lang.reflect.Field deckField = Duel.class.getDeclaredField("deck");
        deckField.setAccessible(true);
        Array<?> deck = (Array<?>) deckField.get(duel);
        List<?> gems = (List<?>) gameData.get("gems");
        assertEquals(gems.size(), deck.size);
        for (int i = 0; i < gems.size(); i++) {
            assertEquals(gems.get(i), ((Stone) deck.get(i)).getMagicColor().ordinal());
        }
        Map<?, ?> field = (Map<?, ?>) gameData.get("field");
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                assertEquals(((Map<?, ?>) field.get("" + (i + 1))).get("" + (j + 1)),
                        duel.field.stones[i][j].getMagicColor().ordinal());
            }
        }

        Connect.getInstance().motion(false, 2, 1);
        assertEquals("motion false 2 1", second.poll(5, TimeUnit.SECONDS));
        Connect.getInstance().endTurn(12);
        assertEquals("end 12", second.poll(5, TimeUnit.SECONDS));
        Connect.getInstance().sendEndGame();
        assertEquals("leave", second.poll(5, TimeUnit.SECONDS));
        server.stop();
    }
}
