/*
 * One player's turn: construction and each makeStep increment a static step counter shared by all
 * rounds, and startRound begins that player's move.
 */
package com.stfalcon.nizam.game.entities;

public class Round {
    public static int step = 0;

    private Player currentPlayer;

    public Round(Player currentPlayer) {
        step++;
        this.currentPlayer = currentPlayer;
    }

    public void startRound() {
        currentPlayer.beginMove();
    }

    public void makeStep(MagicColor color) {
        step++;
    }

    public Player getCurrentPlayer() {
        return currentPlayer;
    }
}
