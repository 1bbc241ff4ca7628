/*
 * Runs a single-player duel against an AI, with setup that depends on the level. Level progress
 * picks the players, the deck's make-up and the scroll draft. Levels 1 to 5 get a tutorial variant
 * of player creation, and levels up to 8 get fixed tutorial scrolls. A tutorial state machine
 * moves forward through tutorialStep, called from onTurnReady, onBuildCombo and endRound. The game
 * ends when either player's mana drops to zero or below. It then shows the main menu's win scene,
 * disposes the game screen, and guards the ending with isGameEnabled so it runs once.
 */
package com.stfalcon.nizam.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.game.entities.ArtificialIntelligence;
import com.stfalcon.nizam.game.entities.MagicColor;
import com.stfalcon.nizam.game.entities.Player;
import com.stfalcon.nizam.game.entities.Scroll;
import com.stfalcon.nizam.game.entities.Stone;
import com.stfalcon.nizam.managers.ProgressManager;
import com.stfalcon.nizam.managers.ResourceManager;
import com.stfalcon.nizam.managers.ScreenManager;
import com.stfalcon.nizam.progress.LevelProgress;
import com.stfalcon.nizam.screens.GameScreen;
import com.stfalcon.nizam.screens.MainMenuScreen;
import com.stfalcon.nizam.screens.Screens;
import com.stfalcon.nizam.utils.PointerManager;

public class SinglePlayerWithAIDuel extends Duel {
    /**
     * Set true in the constructor and cleared on the first game end, so the winning scene and
     * progress save happen once per duel.
     */
    public boolean isGameEnabled = false;
    private LevelProgress level;
    /**
     * Position in the current level's tutorial script; each handled case in tutorial() advances it
     * by one.
     */
    private int tutorialStep = 0;
    /**
     * Arrow shown at level 1 step 1, kept here so step 2 can remove it.
     */
    private Actor tempPointer;
    public long createdDuelTime = System.currentTimeMillis();

    public SinglePlayerWithAIDuel(int gameType, LevelProgress level) {
        super(gameType);

        isGameEnabled = true;
        this.level = level;
        // Quick games and levels 4 and above use 2048 rules; for example, a non-quick level 3
        // leaves them off.
        if (level.isQuick || level.index > 3){
            is2048RulesEnabled = true;
        }
    }

    @Override
    protected void createPlayers() {
        // Players are always added human first, then AI, so index 0 is the human everywhere below;
        // levels 1 to 5 take the tutorial path.
        if (level.index > 5) {
            players.add(new Player(this, true, ProgressManager.getInstance().playerProgress));
            players.add(new ArtificialIntelligence(this, false, level));
        } else {
            createPlayerForTutorial();
        }
    }

    @Override
    protected void fillDeck() {
        for (MagicColor magicColor : MagicColor.values()) {
            // Each colour gets 12 stones either way: 11 simple plus 1 special when level is at
            // least 3 and 2048 rules are off, otherwise 12 simple.
            if (level.index>=3 && !is2048RulesEnabled){
                for (int i = 0; i < 11; i++) {
                    deck.add(new Stone(magicColor, Stone.SIMPLE));
                }
                deck.add(new Stone(magicColor, Stone.SPECIAL));
            } else {
                for (int i = 0; i < 12; i++) {
                    deck.add(new Stone(magicColor, Stone.SIMPLE));
                }
            }


        }
        // Shuffling comes before the level-specific edits, so those edits override the random
        // order.
        deck.shuffle();

        if (level.index == 3) {
            // Level 3 forces whatever stone lands at position 6 after the shuffle to be special.
            deck.get(6).setType(Stone.SPECIAL);
        }
        if (level.index == 5) {
            // find the first three red stones, the first one becomes type 1
            int redCount=0;
            int[] indexes = new int[3];
            // The redCount<=2 guard stops the scan after three red stones, and the indexes are stored in
            // ascending order.
            for (int i = 0; i < deck.size && redCount<=2; i++) {
                Stone deStone = deck.get(i);
                if (deStone.getMagicColor() == MagicColor.RED) {
                    if (redCount==0) {
                        deStone.setType(Stone.SPECIAL);
                    }
                    indexes[redCount++] = i;
                }
            }
            // move them to deck positions 0, 1 and 4
            deck.insert(0, deck.removeIndex(indexes[0]));
            deck.insert(1, deck.removeIndex(indexes[1]));
            deck.insert(4, deck.removeIndex(indexes[2]));

        }

    }

    @Override
    protected void magicDraft() {
        // Above level 8, the human gets three scrolls whose colours are distinct because each is
        // popped from a shuffled list, with types taken in TYPE order 0, 1, 2; this needs at least
        // three colours and three types.
        if (level.index > 8) {
            Array<MagicColor> magicColors = new Array<>(MagicColor.values());
            magicColors.shuffle();
            for (int i = 0; i < 3; i++) {
                players.get(0).getScrolls().add(new Scroll(magicColors.pop(), Scroll.TYPE.values()[i], players.get(0), true));
            }
        } else {
            // Levels 5 to 8 get fixed scrolls; lower levels start with none.
            magicDraftTutorial();
        }
    }


    /////////// TUTORIAL /////////////
    @Override
    public void endRound() {
        //TO AI
        if (level.index == 1 && tutorialStep == 7) {
            // The tutorial hook runs before the base end-of-round logic.
            tutorial();
        }
        super.endRound();
    }

    @Override
    protected void createField() {
        // The field is built only by fillField.
        fillField();
    }

    @Override
    public boolean isMyTurn() {
        // Always true, so every turn is treated as playable locally.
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
        // Either side at zero or below triggers the end; repeated checks are absorbed by
        // onGameEnded's guard.
        if (getCurrentEnemyPlayer().getMana() <= 0 || getCurrentPlayer().getMana() <= 0) {
            onGameEnded();
        }
    }

    @Override
    protected void onGameEnded() {
        if (isGameEnabled) {
            isGameEnabled = false;
            // The flag is cleared before the base end logic and scene creation, so a check made
            // during them does not end the game twice.
            super.onGameEnded();
            createWinningScene();
        }
    }

    private void createWinningScene() {
        // Player 0 at zero or below means index 1 won, otherwise index 0; if both are at zero or
        // below, index 1 (the AI) is the winner.
        final int wonPlayerIndex = (players.get(0).getMana() <= 0 ? 1 : 0);

        boolean isRealPlayerWin = !players.get(wonPlayerIndex).isAI;

        if (isRealPlayerWin) {
            if (level.isQuick) {
                // Quick-game wins raise the static quickGameLevel counter instead of marking a
                // level completed.
                ProgressManager.quickGameLevel++;
                showWinningScene(wonPlayerIndex, true);

            } else {
                //победил реальный игрок
                level.isCompleted = true;
                // Completion is saved before switching screens.
                ProgressManager.getInstance().saveLevelProgress();
                showWinningScene(wonPlayerIndex, true);
            }
        } else {
            //победил искусственный интеллект
            if (level.index == 1) {
                // On a level 1 loss, the fail message appears first, and the win scene is shown
                // only once the message background is removed.
                PointerManager.getFullScreenMessage(ResourceManager.getLocaleBundle().get("tutor_1_fail"), new PointerManager.BGRemovedCallback() {
                    @Override
                    public void onRemoved() {
                        showWinningScene(wonPlayerIndex, false);
                    }
                }, getStage());
            } else {
                showWinningScene(wonPlayerIndex, false);
            }

        }

    }

    private void showWinningScene(int wonPlayerIndex, boolean isRealPlayerWin) {
        MainMenuScreen screen = (MainMenuScreen) ScreenManager.getInstance().show(Screens.MAIN_MENU_SCREEN);
        // With two players, the last index passed is the human's either way: the winner when the
        // human won, else (wonPlayerIndex + 1) % 2. For example, an AI win at 1 passes 0.
        screen.createWinScene(isRealPlayerWin, gameType, level, isRealPlayerWin ? wonPlayerIndex : (wonPlayerIndex + 1) % 2, gameDurationSec);
        // The main menu is shown before the game screen is disposed.
        ScreenManager.getInstance().dispose(Screens.GAME_SCREEN);
    }

    @Override
    protected void checkBlock(int i, int j) {
        super.checkBlock(i, j);
    }

    @Override
    public void makeStep(Stone stone, boolean isRow, int index, int direction) {
        super.makeStep(stone, isRow, index, direction);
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
        // The tutorial hook runs after the base round advance, so messages appear at the start of
        // each ready turn.
        nextRound();
        tutorial();
    }

    @Override
    protected void onBuildCombo(int count) {
        super.onBuildCombo(count);
         /*
       * tutorial 1 one combo;
       *
       * */
        if (level.index == 1 && tutorialStep == 1) {
            tutorial();
        }
         /*
       * tutorial 1 -> combo 2,3+
       *
       * */
        if (level.index == 1 && tutorialStep == 5 && count >= 2) {
            tutorial();
        }
    }

    @Override
    public void onChargeScroll(int charge) {
        super.onChargeScroll(charge);
    }

    /**
     * Each level's script shows its localized message at step 0; only level 1 has further steps.
     */
    public void tutorial() {
        switch (level.index) {
            case 1:
                Gdx.app.log(getClass().getName(), "tutorial step " + tutorialStep);
                switch (tutorialStep) {
                    case 0:
                        ((GameScreen) NizamGame.getInstance().getScreen()).endTurnButton.setTouchable(Touchable.disabled);
                        PointerManager.getFullScreenMessage(ResourceManager.getLocaleBundle().get("tutor_1_1"), getStage());
                        tutorialStep++;
                        break;
                    case 1:
                        field.hideHint();
                        ((GameScreen) NizamGame.getInstance().getScreen()).endTurnButton.setTouchable(Touchable.enabled);
                        // The pointer is placed at the button's horizontal centre, a quarter of
                        // its height below its bottom edge.
                        tempPointer = PointerManager.getPointerOn(((GameScreen) NizamGame.getInstance().getScreen()).endTurnButton.getX() + ((GameScreen) NizamGame.getInstance().getScreen()).endTurnButton.getWidth() / 2, ((GameScreen) NizamGame.getInstance().getScreen()).endTurnButton.getY() - ((GameScreen) NizamGame.getInstance().getScreen()).endTurnButton.getHeight() / 4, PointerManager.DIRECTION.RIGHT);
                        getStage().addActor(tempPointer);
                        tutorialStep++;
                        break;
                    case 2:
                        // This assumes step 1 already set tempPointer.
                        tempPointer.remove();
                        tutorialStep++;
                        break;
                }
                break;
            case 2:
                switch (tutorialStep) {
                    case 0:
                        PointerManager.getFullScreenMessage(ResourceManager.getLocaleBundle().get("tutor_2_1"), getStage());
                        tutorialStep++;
                        break;
                }
                break;
            case 3:
                switch (tutorialStep) {
                    case 0:
                        // The step reaches 1 before the message can close, so the callback's
                        // tutorial() call does not show tutor_3_1 again.
                        PointerManager.getFullScreenMessage(ResourceManager.getLocaleBundle().get("tutor_3_1"), new PointerManager.BGRemovedCallback() {
                            @Override
                            public void onRemoved() {
                                tutorial();
                            }
                        }, getStage());
                        tutorialStep++;
                        break;
                }
                break;
            case 4:
                switch (tutorialStep) {
                    case 0:
                        PointerManager.getFullScreenMessage(ResourceManager.getLocaleBundle().get("tutor_4_1"), getStage());
                        tutorialStep++;
                        break;
                }
                break;
            case 5:
                switch (tutorialStep) {
                    case 0:
                        PointerManager.getFullScreenMessage(ResourceManager.getLocaleBundle().get("tutor_5_1"), getStage());
                        tutorialStep++;
                        break;
                }
                break;
            case 6:
                // Levels 6 and 8 have no tutorial text.
                break;
            case 7:
                switch (tutorialStep) {
                    case 0:
                        PointerManager.getFullScreenMessage(ResourceManager.getLocaleBundle().get("tutor_7_1"), getStage());
                        tutorialStep++;
                        break;
                }
                break;
            case 8:
                break;
            case 9:
                switch (tutorialStep) {
                    case 0:
                        PointerManager.getFullScreenMessage(ResourceManager.getLocaleBundle().get("tutor_9_1"), getStage());
                        tutorialStep++;
                        break;
                }
                break;
        }
    }

    private void createPlayerForTutorial() {
        Player player = new Player(this, true, ProgressManager.getInstance().playerProgress);
        // Timers are disabled for both the human and the AI only on levels below 2.
        if (level.index < 2) {
            player.isTimeEnabled = false;
        }
        players.add(player);
        ArtificialIntelligence artificialIntelligence = new ArtificialIntelligence(this, false, level);
        if (level.index < 2) {
            artificialIntelligence.isTimeEnabled = false;
        }
        players.add(artificialIntelligence);
    }

    private void magicDraftTutorial() {
        if (level.index == 5) {
            // The level 5 red damage scroll starts with 2 charges, alongside the red stones that
            // fillDeck moves to the deck's front.
            Scroll scroll = new Scroll(MagicColor.RED, Scroll.TYPE.DAMAGE, players.get(0), true);
            scroll.addCharge(2);
            scroll.chargeAnimation();
            players.get(0).getScrolls().add(scroll);
        }
        if (level.index == 6) {
            // Level 6 gives a single green damage scroll.
            players.get(0).getScrolls().add(new Scroll(MagicColor.GREEN, Scroll.TYPE.DAMAGE, players.get(0), true));
        }
        if (level.index == 7) {
            // Levels 7 and 8 get the same two scrolls: green damage and orange health.
            players.get(0).getScrolls().add(new Scroll(MagicColor.GREEN, Scroll.TYPE.DAMAGE, players.get(0), true));
            players.get(0).getScrolls().add(new Scroll(MagicColor.ORANGE, Scroll.TYPE.HEALTH, players.get(0), true));
        }
        if (level.index == 8) {
            players.get(0).getScrolls().add(new Scroll(MagicColor.GREEN, Scroll.TYPE.DAMAGE, players.get(0), true));
            players.get(0).getScrolls().add(new Scroll(MagicColor.ORANGE, Scroll.TYPE.HEALTH, players.get(0), true));
        }
    }
}
