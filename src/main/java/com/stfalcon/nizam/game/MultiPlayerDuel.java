/*
 * Runs a two-player online duel: the players, deck, scrolls and field are rebuilt from the
 * server's start data through Deserializer, and play is relayed through Connect. On the local
 * player's turn, each finished move and the end of the turn go to the server, with the seconds
 * used. On the opponent's turn, moves and the end of the turn arrive through the GameListener
 * callbacks and replay on the local field. After each replayed move, a locally computed signature
 * of the game state is compared with the sign that came with the move. The callbacks and
 * onMoveFinish share turnSign, and isMyTurn tells the two sides apart by comparing the current
 * round's player id with the local uid.
 */
package com.stfalcon.nizam.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.game.entities.Player;
import com.stfalcon.nizam.game.entities.Stone;
import com.stfalcon.nizam.managers.ScreenManager;
import com.stfalcon.nizam.multiplayer.Connect;
import com.stfalcon.nizam.multiplayer.Deserializer;
import com.stfalcon.nizam.multiplayer.Serializer;
import com.stfalcon.nizam.screens.GameScreen;
import com.stfalcon.nizam.screens.MainMenuScreen;
import com.stfalcon.nizam.screens.Screens;

import java.util.Map;

/**
 * The multi player game
 *
 */
public class MultiPlayerDuel extends Duel implements Connect.GameListener {

    /**
     * The current state of the game received from the server
     */
    private Map<?, ?> startGameInfo;

    /**
     * Number of signature mismatches seen so far; nothing shown resets it, so two mismatches
     * anywhere in the game end it.
     */
    private int signFalseCount = 0;


    /**
     * Sign from the latest onMotion or onEndRound, read by onMoveFinish when it checks a replayed
     * move.
     */
    private String turnSign;

    /**
     * Set on entering onGameEnded: the round that ends the game starts no next round (the main
     * menu is then the screen), so the end is handled once.
     */
    private boolean isGameEnded = false;

    /**
     * Registers as the game listener so that later server events reach this duel.
     */
    public MultiPlayerDuel(int gameType, Map<?, ?> multiPlayerData) {
        super(gameType);
        Connect.getInstance().registerGameListener(this);
        startGameInfo = multiPlayerData;
        Gdx.app.log(MultiPlayerDuel.class.getName(), "opo game state result " + startGameInfo);
        turnSign = null;
    }

    @Override
    protected void createPlayers() {
        players = Deserializer.getPlayers(startGameInfo, this);
    }

    @Override
    protected void fillDeck() {
        deck = Deserializer.getDeck(startGameInfo);
    }

    @Override
    protected void magicDraft() {
        Deserializer.addScrolls(startGameInfo, players);
    }

    @Override
    protected void createField() {
        // Each of the 5 by 5 stones from the server starts fully transparent, fades in over half a
        // second, and must be added to the field as an actor to be drawn.
        field.stones = Deserializer.getField(startGameInfo);

        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                field.stones[i][j].getColor().a = 0;
                field.stones[i][j].addAction(Actions.alpha(1, 0.5f));

                field.addActor(field.stones[i][j]);
            }
        }
    }

    @Override
    public void endRound() {
        if(isMyTurn()){
            super.endRound();
        }
    }

    @Override
    public void roundEnded() {
        // Only the side whose turn ended reports it; the opponent hears of it through onEndRound.
        if (isMyTurn()){
            float fSec = getCurrentPlayer().getSecToEndRound();
            Gdx.app.log(MultiPlayerDuel.class.getName(), "sec end float " + fSec);
            // The seconds are truncated, then sent as 45 minus them; for example, 12.7 seconds
            // left gives sec 12 and sends 33.
            int sec = (int)fSec;
            Connect.getInstance().endTurn(45 - sec);
            Gdx.app.log(MultiPlayerDuel.class.getName(), "send endTurn " + (45 - sec) + " " + System.currentTimeMillis());
        }
        super.roundEnded();
    }

    @Override
    protected void showEndRoundMessages() {
        super.showEndRoundMessages();
    }

    @Override
    public void createNextRound() {
        // Once onGameEnded has run, no further round is created.
        if (isGameEnded) return;
        super.createNextRound();
        ((GameScreen) NizamGame.getInstance().getScreen()).setMyTurn(false);
    }

    @Override
    public void nextRound() {
        super.nextRound();
        Gdx.app.log(MultiPlayerDuel.class.getName(), "current player " + rounds.get(rounds.size-1).getCurrentPlayer().getId());
        // Once a round has started, the server hears of it only from the player who owns that
        // round.
        if(isMyTurn()){
            Gdx.app.log(MultiPlayerDuel.class.getName(), "send start turn  " + System.currentTimeMillis());
            Connect.getInstance().turnStarted();
        }
    }

    @Override
    public boolean isMyTurn(){
        // With no round started (round number 0), it is nobody's turn locally; otherwise the round
        // at index currentRoundNumber - 1 decides.
        return (currentRoundNumber == 0)? false : rounds.get(currentRoundNumber - 1).getCurrentPlayer().getId().equals(NizamGame.getInstance().uid);
    }

    @Override
    public void refreshAllStones() {
        super.refreshAllStones();
    }

    @Override
    public void refreshStonesInMove() {
        super.refreshStonesInMove();
    }

    @Override
    public int checkAllStones(boolean isFinalMove) {
        return super.checkAllStones(isFinalMove);
    }

    @Override
    protected void createCombosMagicEffect() {
        super.createCombosMagicEffect();
    }

    @Override
    protected void checkEndOfGame() {
        // The current enemy is checked first. The win scene's first argument is true when the
        // player whose mana ran out is not the local user.
        if (getCurrentEnemyPlayer().getMana() <= 0) {
                onGameEnded();
                MainMenuScreen mainMenuScreen = (MainMenuScreen) ScreenManager.getInstance()
                        .show(Screens.MAIN_MENU_SCREEN);
                mainMenuScreen.createWinScene(getCurrentEnemyPlayer().getId().equals(NizamGame.getInstance().uid)? false : true, gameType, null, 0, gameDurationSec);

            } else if (getCurrentPlayer().getMana() <= 0) {
                onGameEnded();
                MainMenuScreen mainMenuScreen = (MainMenuScreen) ScreenManager.getInstance()
                        .show(Screens.MAIN_MENU_SCREEN);
                mainMenuScreen.createWinScene(getCurrentPlayer().getId().equals(NizamGame.getInstance().uid)? false : true, gameType, null, 0, gameDurationSec);

            }
    }

    @Override
    protected void onGameEnded() {
        // The flag is set before super runs, so any round creation that follows already sees the
        // game as ended.
        isGameEnded = true;
        super.onGameEnded();
    }

    @Override
    protected void checkBlock(int x, int y) {
        super.checkBlock(x, y);
    }

    @Override
    public void makeStep(Stone stone, boolean byX, int index, int dir) {
        super.makeStep(stone, byX, index, dir);
    }

    @Override
    public void onMoveFinish(boolean byX, int i, int dir) {
        super.onMoveFinish(byX, i, dir);
        // The move has already been applied by super; the local player then sends it on, while an
        // opponent's replayed move is checked against the sign stored by onMotion.
        if(isMyTurn()){
            Connect.getInstance().motion(byX, i, dir);
            Gdx.app.log(MultiPlayerDuel.class.getName(), "send makeStep");
        }
        else{
            checkSign(turnSign);
        }
    }

    @Override
    public Player getCurrentEnemyPlayer() {
        return super.getCurrentEnemyPlayer();
    }

    @Override
    public Player getEnemyPlayer(Player player) {
        return super.getEnemyPlayer(player);
    }

    @Override
    public Player getCurrentPlayer() {
        return super.getCurrentPlayer();
    }

    @Override
    public void onEndRound(String sign, int time) {
        // The remote end of a turn is applied only on the opponent's turn. It turns the sent value
        // back into seconds left; for example, 33 gives 12. The sign is stored in every case.
        if(!isMyTurn()){
            getCurrentPlayer().setSecToEndRound(45 - time);
            getCurrentPlayer().endRound();
        }
        this.turnSign = sign;
    }

    @Override
    public void onMotion(boolean byX, int i, int dir, String sign) {
        // Moves that arrive during the local player's own turn are ignored; an opponent's move
        // stores its sign first, so that onMoveFinish can check it.
        if(!isMyTurn()){
            this.turnSign = sign;
            field.makeStep(byX, i, dir);
        }
    }


    @Override
    public void onGameReady() {
        // The server's ready signal starts the first round.
        nextRound();
    }

    @Override
    public void onEnemyLeave() {
        Gdx.app.log(MultiPlayerDuel.class.getName(), "End game enemy leave");
        MainMenuScreen mainMenuScreen = (MainMenuScreen) ScreenManager.getInstance().show(Screens.MAIN_MENU_SCREEN);
        // Leaving makes the local player the winner, and the server is then told the game is over.
        mainMenuScreen.createWinScene(true, gameType, null, 0, gameDurationSec);

        Connect.getInstance().sendEndGame();
    }

    public void checkSign(String sign){
        // The local signature is built from the game id, 0, the current player, all players, the
        // field stones and the deck, and must match the sender's string exactly.
        String mySign = Serializer.getSign(Connect.getInstance().getGameId(), 0, getCurrentPlayer(), players,
                               field.stones, deck);
        Gdx.app.log(MultiPlayerDuel.class.getName(), "\n" + sign + " \n" + mySign);
        if(!sign.equals(mySign)){
            signFalseCount += 1;
            // A single mismatch is only counted; the second one is handled as if the enemy had
            // left.
            if(signFalseCount > 1){
                Gdx.app.log(MultiPlayerDuel.class.getName(), "SIGNS NOT EQUALS!!!");
                Gdx.app.log(MultiPlayerDuel.class.getName(), "DISCONNECT GAME");
                onEnemyLeave();
            }
        }
        Gdx.app.log(MultiPlayerDuel.class.getName(), "sign " + (sign.equals(mySign)));
    }

    @Override
    public void leaveGame() {
        super.leaveGame();
        Connect.getInstance().sendEndGame();
    }

    @Override
    public void onTurnReady(){
        // Unlike the hot-seat duel, the next round is not started here; readiness is only reported
        // to the server, which answers through onGameReady.
        Connect.getInstance().sendReady();
    }
}
