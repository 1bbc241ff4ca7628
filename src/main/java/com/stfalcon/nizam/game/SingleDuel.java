/*
 * Runs a hot-seat duel in which two players share one device, so all setup is local and random.
 * The players are created with fixed indexes 0 and 1, and those indexes are also used by the
 * scroll draft and the winner choice. Because isMyTurn always returns true, every round takes
 * local input, and onTurnReady starts the next round directly. When either player's mana drops to
 * zero, the public isGameEnded flag is set, the main menu shows the win scene, and the game screen
 * is disposed.
 */
package com.stfalcon.nizam.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.stfalcon.nizam.game.entities.MagicColor;
import com.stfalcon.nizam.game.entities.Player;
import com.stfalcon.nizam.game.entities.Scroll;
import com.stfalcon.nizam.game.entities.Stone;
import com.stfalcon.nizam.managers.ScreenManager;
import com.stfalcon.nizam.progress.PlayerProgress;
import com.stfalcon.nizam.screens.MainMenuScreen;
import com.stfalcon.nizam.screens.Screens;

/**
 * The game one on one on the one device
 *
 */
public class SingleDuel extends Duel {
    /**
     * Set once by onGameEnded and read by checkEndOfGame.
     */
    public boolean isGameEnded = false;

    public SingleDuel(int gameType) {
        super(gameType);
    }

    @Override
    protected void createPlayers() {
        // Index 0 is created with true and index 1 with false; the draft and createWinningScene
        // depend on this order.
        players.add(new Player(this, true, new PlayerProgress()));
        players.add(new Player(this, false, new PlayerProgress()));
    }


    @Override
    protected void fillDeck() {
        // Every colour gets 11 simple stones and one special stone, 12 in all, so the deck holds
        // 12 times the number of MagicColor values before shuffling.
        for (MagicColor color : MagicColor.values()) {
            for (int i = 0; i < 11; i++) {
                deck.add(new Stone(color, Stone.SIMPLE));
            }
            deck.add(new Stone(color, Stone.SPECIAL));
        }

        deck.shuffle();
    }

    @Override
    protected void magicDraft() {
        Array<MagicColor> colors = new Array<MagicColor>(MagicColor.values());

        // Six colours are popped from the shuffled list, so at least six MagicColor values are
        // needed and no two scrolls share a colour. Each player gets one scroll of each of the
        // first three TYPE values.
        colors.shuffle();
        for (int i = 0; i < 3; i++) {
            players.get(0).getScrolls()
                    .add(new Scroll(colors.pop(), Scroll.TYPE.values()[i], players.get(0), true));
            players.get(1).getScrolls()
                    .add(new Scroll(colors.pop(), Scroll.TYPE.values()[i], players.get(1), false));
        }
    }

    @Override
    public void endRound() {
        super.endRound();
    }

    @Override
    protected void createField() {
        fillField();
    }

    @Override
    public boolean isMyTurn() {
        // Both players sit at this device, so every turn counts as the local player's.
        return true;
    }

    @Override
    public void roundEnded() {
        super.roundEnded();
    }

    @Override
    protected void showEndRoundMessages() {
        super.showEndRoundMessages();
    }

    @Override
    public void nextRound() {
        super.nextRound();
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
        // the isGameEnded flag keeps the end of the game from being handled more than once
        if (!isGameEnded && (getCurrentEnemyPlayer().getMana() <= 0 || getCurrentPlayer().getMana() <= 0)) {
            onGameEnded();
        }
    }

    @Override
    protected void onGameEnded() {
        // The flag is set before the base handling and the scene change, so checkEndOfGame does
        // not handle the end again.
        isGameEnded = true;
        super.onGameEnded();
        createWinningScene();
    }

    private void createWinningScene(){
        // Player 0 wins unless its own mana has run out; if both players are at zero, index 1 is
        // chosen.
        int wonPlayerIndex = 0;
        if (players.get(0).getMana() <= 0)
            wonPlayerIndex = 1;

        MainMenuScreen menuScreen = (MainMenuScreen) ScreenManager.getInstance().show(Screens.MAIN_MENU_SCREEN);
        Gdx.app.log(this.getClass().getName(), "single hot seat scene. create! gametype = " + gameType);
        menuScreen.createWinScene(true, gameType, null, wonPlayerIndex, gameDurationSec);
        // The game screen is disposed only after the menu has been shown and the win scene built.
        ScreenManager.getInstance().dispose(Screens.GAME_SCREEN);
    }

    @Override
    protected void checkBlock(int x, int y) {
        super.checkBlock(x, y);
    }

    @Override
    public void makeStep(Stone stone, boolean byX, int i, int dir) {
        super.makeStep(stone, byX, i, dir);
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
    public void onTurnReady() {
        // With no server to wait for, being ready to play starts the next round at once.
        nextRound();
    }
}
