/*
 * Runs one two-player duel on a 5x5 grid of colored stones, and is a scene2d Actor so it can
 * schedule delayed actions on itself. init builds the players, the deck and the field. Each move
 * goes through makeStep, which rescans the grid with checkAllStones for runs of three or more
 * same-colored stones and previews the damage to the opponent. At the end of a turn, roundEnded
 * does a final scan that stores the hit, charges and fires scrolls and builds messages. A
 * ComboStonesCleaner then shoots each combo at the enemy, mega stones explode, and end refills the
 * grid and opens the next round.
 */
package com.stfalcon.nizam.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.base.Point;
import com.stfalcon.nizam.game.entities.MagicColor;
import com.stfalcon.nizam.game.entities.MessageGroup;
import com.stfalcon.nizam.game.entities.Player;
import com.stfalcon.nizam.game.entities.Round;
import com.stfalcon.nizam.game.entities.Scroll;
import com.stfalcon.nizam.game.entities.Stone;
import com.stfalcon.nizam.managers.AudioManager;
import com.stfalcon.nizam.managers.ResourceManager;
import com.stfalcon.nizam.progress.PlayerProgress;
import com.stfalcon.nizam.screens.GameScreen;
import com.stfalcon.nizam.tables.GameTables.Field;
import com.stfalcon.nizam.utils.ComboLighter;
import com.stfalcon.nizam.utils.ComboStonesCleaner;
import com.stfalcon.nizam.utils.FlyingMessages;

import java.util.Iterator;

/**
 * Subclasses decide the players, deck contents, field layout, scroll draft, turn ownership and end
 * of game; this base keeps the shared grid scan and damage rules.
 */
public abstract class Duel extends Actor {
    /**
     * One Round per turn, appended by createNextRound; the last entry is the turn in progress and
     * supplies the current player.
     */
    public Array<Round> rounds = new Array<>();
    /**
     * The two sides: index 0 counts as the first player for message colors, and the enemy lookups
     * pick whichever of the two entries is not the given player.
     */
    public Array<Player> players = new Array<>(2);
    /**
     * Ordered pool of stones not on the grid; getStoneFromDeck takes from the front, while
     * rejected draws and cleared combo stones go to the back.
     */
    protected Array<Stone> deck = new Array<>(true, 96);
    /**
     * Combos found by the latest scan, taken from GameScreen.comboPool and handed back to it in
     * refreshAllStones.
     */
    public Array<Combo> combos;
    public Field field;
    public Array<MessageGroup> messages = new Array<>();
    /**
     * Combos of the previous scan, held during a rescan so addCombo can reuse a matching object;
     * in a preview, whatever is left afterwards loses its magic effect.
     */
    protected Array<Combo> tempSet = new Array<>();
    /**
     * Grid positions of MEGA stones that lie in a combo, filled by checkAllStones and exploded
     * when the cleaner finishes.
     */
    public Array<Point> megaStones = new Array<>();
    /**
     * When set, a cleared combo leaves a new extra stone of the type it creates in one of its
     * cells.
     */
    protected boolean is2048RulesEnabled = false;
    /**
     * Count of rounds created so far, so the round in progress is rounds.get(currentRoundNumber -
     * 1) and 0 means no round exists yet.
     */
    public int currentRoundNumber;
    /**
     * Message groups reused by every scan: cleared at the start of checkAllStones and queued into
     * messages on a final move.
     */
    MessageGroup totalDamage = new MessageGroup();
    MessageGroup myScroll = new MessageGroup();
    MessageGroup enemyScroll = new MessageGroup();
    private ComboLighter comboLighter;
    /**
     * Pooled copies of the combos scored at the end of the last round, taken before the cleaner
     * consumes the live ones.
     */
    private Array<Combo> previousCombos;
    public  int      gameType;
    public int gameDurationSec;
    private int chargeCount;

    public Duel(int gameType) {this.gameType = gameType;}

    /**
     * инициализация игры
     */
    public void init() {
        currentRoundNumber = 0;
        createPlayers();
        if (NizamGame.isScrollsEnabled) {
            magicDraft();
        }
        fillDeck();
        field = new Field();
        createField();
        field.create();
        // Until init runs, combos, previousCombos and comboLighter are null, so the scan and
        // refresh methods depend on init having been called.
        combos = new Array<Combo>(true, 10);
        previousCombos = new Array<Combo>();
        comboLighter = new ComboLighter(field);
    }


    protected abstract void createField();

    protected abstract void createPlayers();

    /**
     * A freshly drawn stone is attached to the field by fadeInStone, so the second check only
     * re-attaches stones that sat in the grid array without being on the stage; after the first
     * branch no cell is null.
     */
    protected void fillField() {
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                if (field.stones[i][j] == null) {
                    field.stones[i][j] = getStoneFromDeck(i, j);
                    fadeInStone(field.stones[i][j]);
                }
                if (!field.stones[i][j].hasParent()) {
                    fadeInStone(field.stones[i][j]);
                }
            }
        }
    }

    /**
     * Detaches the front stone and removes it from the deck. While checkSet says its color would
     * complete a line of three at (x, y), the stone goes to the back and the next front stone is
     * tried, so a refill does not produce a ready-made combo. E.g. if (x-1, y) and (x-2, y) are
     * red, each red stone drawn is pushed back until a non-red one comes up.
     */
    private Stone getStoneFromDeck(int x, int y) {
        Stone temp = deck.get(0);
        temp.remove();
        deck.removeIndex(0);
        while (checkSet(temp.getMagicColor(), x, y)) {
            deck.add(temp);
            temp = deck.get(0);
            temp.remove();
            deck.removeIndex(0);
        }
        return temp;
    }

    protected abstract void fillDeck();

    /**
     * Starts the stone fully transparent and fades it to opaque over half a second while it sits
     * in the field group.
     */
    public void fadeInStone(Stone stone) {
        stone.getColor().a = 0f;
        stone.addAction(Actions.alpha(1f, 0.5f));
        field.addActor(stone);
    }

    protected abstract void magicDraft();


    /**
     * Forces every cell back to full alpha and logs each one that was off; every cell must hold a
     * stone.
     */
    public void recheckAlphaOfAllStones() {
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                if (field.stones[i][j].getColor().a != 1f) {
                    Gdx.app.log(getClass().getName(), "stone " + i + " " + j + " has bad alpha." + field.stones[i][j].getColor().a);
                    field.stones[i][j].getColor().a = 1f;
                }
            }
        }
    }

    /**
     * Restarts the fade-in on every cell, which also re-adds each stone to the field group.
     */
    public void retryToRenderField() {
        Gdx.app.log(getClass().getName(), "retry to render again");
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                Gdx.app.log(getClass().getName(), "stone " + i + " " + j);
                fadeInStone(field.stones[i][j]);
            }
        }
    }

    /**
     * The current player handles ending the turn; roundEnded is the step that then scores it.
     */
    public void endRound() {
        getCurrentPlayer().endRound();
    }

    /**
     * Final scoring of a turn. The scan with isFinalMove set stores the hit on the enemy and
     * builds the message queue. The scored combos are copied into previousCombos, the messages are
     * shown, and the cleaner consumes combos one by one before end() opens the next turn.
     */
    public void roundEnded() {
        field.stopLightingCombos();
        int hitPower = checkAllStones(true);
        Gdx.app.log(getClass().getName(), "hitted player on = " + hitPower);
        chargeCount = 0;
        previousCombos.clear();
        for (int i = 0; i < combos.size; i++) {
            Combo combo = combos.get(i);
            Combo tempCombo = GameScreen.comboPool.obtain();
            tempCombo.init(combo.count, combo.magicColor, combo.isVertical, combo.x, combo.y, field);
            previousCombos.add(tempCombo);
        }
        showEndRoundMessages();        //всплываем сообщение
        new ComboStonesCleaner(combos, getStage().getRoot()) {
            @Override
            public void startCleaning() {
                // Captures the hit stored by the final scan, so every shot in this cleaning passes
                // the same total to field.magicShot.
                subMana = getCurrentEnemyPlayer().getPotentialHurt();
                super.startCleaning();
            }

            @Override
            public void useCombo(Combo combo, boolean isLastElement, boolean isFirstElement) {
                super.useCombo(combo, isLastElement, isFirstElement);
                field.magicShot(combo, getCurrentEnemyPlayer(), isLastElement, isFirstElement, subMana);
            }

            @Override
            public void endCleaning() {
                super.endCleaning();
                // Without mega stones the next turn starts after one second. Otherwise each listed
                // mega stone explodes, the list is emptied so none explodes twice, and the wait is
                // two seconds.
                if (megaStones.size < 1)
                    addAction(Actions.delay(1, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            end();
                        }
                    })));
                else {
                    for (Point megaStone : megaStones) {
                        megaExplosion(megaStone.x, megaStone.y);
                    }
                    megaStones.clear();
                    addAction(Actions.delay(2, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            end();
                        }
                    })));
                }
            }
        };
    }

    /**
     * Конец раунда
     */
    private void end() {
        // refreshAllStones still needs the scored combos to empty their cells. createNextRound
        // then advances currentRoundNumber, so onTurnReady sees the new current player.
        checkEndOfGame();
        refreshAllStones();
        createNextRound();
        onTurnReady();
    }

    /**
     * Plays the collected message groups on the foreground layer of the active screen, which is
     * cast to GameScreen.
     */
    protected void showEndRoundMessages() {
        FlyingMessages flyingMessages = new FlyingMessages(((GameScreen) NizamGame.getInstance().getScreen()).foreground) {
            @Override
            public void endOfMessages() {
                super.endOfMessages();
            }
        };
        flyingMessages.startShowingMessages(messages);
    }

    /**
     * Turns alternate by round count: with two players, rounds 0, 1 and 2 go to players 0, 1 and
     * 0. From the second round on, the game-end check runs first and the outgoing player's turn
     * timer is zeroed. The counter is bumped after adding, so rounds.get(currentRoundNumber - 1)
     * is the new round, and moves are unlocked.
     */
    public void createNextRound() {
        if (currentRoundNumber > 0) {
            checkEndOfGame();
            getCurrentPlayer().setSecToEndRound(0);
        }
        rounds.add(new Round(players.get(currentRoundNumber % players.size)));
        currentRoundNumber++;
        field.inputListener.isMoveAvailable = true;
        Gdx.app.log(getClass().getName(), "new round! player " + rounds.get(rounds.size - 1).getCurrentPlayer().getMana());
    }

    /**
     * Tells the screen whose turn it is and starts the round created last. An exception from any
     * step is caught and ignored, leaving the steps after it undone.
     */
    public void nextRound() {
        try {
            ((GameScreen) NizamGame.getInstance().getScreen()).setMyTurn(isMyTurn());
            rounds.get(currentRoundNumber - 1).startRound();
            field.hideHint();
            field.combosCountBeforeMove = 0;
        } catch (Exception ex) {
        }
    }

    public abstract void onTurnReady();

    public abstract boolean isMyTurn();

    public void refreshAllStones() {

        // field.stones.length bounds both indices, so the grid is treated as square.
        for (int i = 0; i < field.stones.length; i++) {
            for (int j = 0; j < field.stones.length; j++) {
                if (field.stones[i][j] != null) {
                    field.stones[i][j].setUsed(false);
                }
            }
        }


        for (Combo combo : combos) {                                //пробегаемся по комбам ищем стоки в них и деактивируем их
            for (Point point : combo.getComboPositions()) {           //выставляем стокам соответствующие признаки
                // A cell shared by a horizontal and a vertical combo is emptied on the first
                // visit; the null check makes the second visit skip it.
                if (field.stones[point.x][point.y] != null) {
                    field.stones[point.x][point.y].isPartOfHorizontalCombo = false;
                    field.stones[point.x][point.y].isPartOfVerticalCombo = false;
                    // Extra stones made by combos are dropped, and freed, instead of being
                    // returned to the deck.
                    if (!field.stones[point.x][point.y].isExtra)
                        deck.add(field.stones[point.x][point.y]);
                    else
                        field.stones[point.x][point.y].dispose();
                    field.stones[point.x][point.y].remove();
                    field.stones[point.x][point.y] = null;
                }
            }
        }

        // Under 2048 rules, a combo whose getStoneTypeToCreate is non-zero puts a new extra stone
        // at index 1 of its positions. The null check keeps a stone placed there by an earlier
        // combo.
        for (Combo combo : combos) {
            int type = combo.getStoneTypeToCreate();
            for (int i = 0; i < combo.getComboPositions().size; i++) {
                Point point = combo.getComboPositions().get(i);
                if (field.stones[point.x][point.y] == null)
                    if (is2048RulesEnabled && i == 1 && type != 0) {
                        field.stones[point.x][point.y] = new Stone(combo.magicColor, type);
                        field.stones[point.x][point.y].isExtra = true;
                    }
            }
        }

        // Holes are refilled from the deck only after the extra stones are placed, so those keep
        // their cells; the combos return to the pool last because the loops above still read them.
        fillField();
        field.showField();
        GameScreen.comboPool.freeAll(combos);
        combos.clear();
    }

    /**
     * Re-allows row and column moves on every cell before a scan, which then locks the lines
     * crossing combos. A stone reporting isHaveToBeDeleted loses its combo flags so the scan can
     * set them afresh. Every cell must hold a stone.
     */
    public void refreshStonesInMove() {
        for (int i = 0; i < field.stones.length; i++) {
            for (int j = 0; j < field.stones.length; j++) {
                field.stones[i][j].isCanBeMovedHorizontal = true;
                field.stones[i][j].isCanBeMovedVertical = true;
                if (field.stones[i][j].isHaveToBeDeleted()) {
                    field.stones[i][j].isPartOfHorizontalCombo = false;
                    field.stones[i][j].isPartOfVerticalCombo = false;
                }
            }
        }
    }

    /**
     * Rescans the whole grid for combos and returns the damage they deal to the enemy. With
     * isFinalMove false it is a preview during a move and refreshes combo effects. With true it
     * also charges scrolls, stores the hit as the enemy's potential hurt, fires scrolls and fills
     * messages for the end of the turn.
     */
    public int checkAllStones(boolean isFinalMove) {
        totalDamage.getMessages().clear();
        myScroll.getMessages().clear();
        enemyScroll.getMessages().clear();

        messages.clear();

        refreshStonesInMove();
        // Old combos move to tempSet before the rescan, so addCombo can hand back the same objects
        // for combos that are still there.
        tempSet.clear();
        GameScreen.comboPool.freeAll(tempSet);
        for (Combo combo : combos) {
            tempSet.add(combo);
        }
        combos.clear();
        for (int i = 0; i < field.stones.length; i++) {
            for (int j = 0; j < field.stones.length; j++) {
                checkBlock(i, j);
            }
        }
        int specStoneCount = 0;
        int damage = 0;
        megaStones.clear();
        if (combos.size > 0) {
            for (Combo combo : combos) {
                Gdx.app.log(getClass().getName(), "combo -----------------------");
                Gdx.app.log(getClass().getName(), "combo count " + combo.count + " combo x " + combo.x + " y " + combo.y);
                Gdx.app.log(getClass().getName(), "combo -----------------------");
                // Base damage per combo by length: 3 stones give 3, 4 give 5, 5 give 7, any other
                // count 0.
                damage += combo.count == 3 ? 3 : combo.count == 4 ? 5 : combo.count == 5 ? 7 : 0;
                if (NizamGame.isScrollsEnabled && isFinalMove) {
                    getCurrentPlayer().chargeScrolls(combo.magicColor);
                    getCurrentEnemyPlayer().chargeScrolls(combo.magicColor);
                }
                specStoneCount += combo.getSpecStoneCount();
            }
            // A MEGA stone counts only if this scan flagged it as part of a horizontal or vertical
            // combo.
            for (int i = 0; i < field.stones.length; i++) {
                for (int j = 0; j < field.stones.length; j++) {
                    if (field.stones[i][j].getType() == Stone.MEGA && (field.stones[i][j].isPartOfHorizontalCombo || field.stones[i][j].isPartOfVerticalCombo
                    )) {
                        megaStones.add(new Point(i, j));
                    }
                }
            }
            // Bonuses are 5 per special stone, 20 per mega stone and one per combo beyond the
            // first. Example: two 3-stone combos with one special stone give 3 + 3 + 5 + 1 = 12.
            if (specStoneCount > 0 || megaStones.size > 0) {
                damage += specStoneCount * 5;
                damage += megaStones.size * 20;
                totalDamage.addMessage(MessageFactory.createSpecStoneBonusMessage(specStoneCount, specStoneCount * 5, isFirstPlayerTurn()));
            }
            if (combos.size > 1) {
                if (isFinalMove) {
                    Gdx.app.log(getClass().getName(), "combos size = " + combos.size);
                    int comboResult = combos.size - 1;
                    totalDamage.addMessage(MessageFactory.createComboMessage(combos.size, comboResult, isFirstPlayerTurn()));
                }
                damage += combos.size - 1;
            }

            // The attacker's DAMAGE ability adds a flat amount, and the defender's DEFENCE ability
            // removes that percentage, truncated by the int cast: 12 with 25 defence gives 12 - 3
            // = 9. Both run only when a combo exists, so no combos means zero damage.
            damage += getCurrentPlayer().playerProgress.getAbilityValue(PlayerProgress.ABILITY.DAMAGE);
            damage = (int) (damage - damage * (getCurrentEnemyPlayer().playerProgress.getAbilityValue(PlayerProgress.ABILITY.DEFENCE) / 100f));
            totalDamage.getMessages().add(MessageFactory.createSetMessage(combos.size, damage, null, isFirstPlayerTurn()));
        }
        if (isFinalMove) {
            getCurrentEnemyPlayer().setPotentialHurt(damage);
        }


        // On a final move the figure is read back from the enemy. The total is shown unless an AI
        // move leaves the enemy with mana above zero.
        if (isFinalMove) {
            damage = getCurrentEnemyPlayer().getPotentialHurt();
            if (!getCurrentPlayer().isAI || getCurrentEnemyPlayer().getMana() - damage <= 0)
                totalDamage.getMessages().add(MessageFactory.createTotalDamageMessage(damage, isFirstPlayerTurn()));
        }
        // In a preview, combos still left in tempSet were not found again, so their shot effects
        // are destroyed; effects for the current combos follow after a short delay.
        if (!isFinalMove) {
            for (Combo combo : tempSet) {
                field.destroyMagicShotEffect(combo);
            }
            createCombosMagicEffect();

        }
        if (isFinalMove) {
            if (totalDamage != null) messages.add(totalDamage);
            // Each scroll whose use() returns true adds a spell message, and a closing summary
            // with the count is appended when any fired. Enemy scrolls follow the same path with
            // the opposite side's color.
            for (Scroll scroll : getCurrentPlayer().getScrolls()) {
                if (scroll.use()) {
                    myScroll.addMessage(MessageFactory.createSpellMessage(scroll.getEffectType(), isFirstPlayerTurn()));

                }
            }
            if (myScroll.getMessages().size > 0) {
                myScroll.getMessages().add(new Message(ResourceManager.getLocaleBundle().format("msg_your_spell", myScroll.getMessages().size), null, MessageFactory.getTextColor(isFirstPlayerTurn()), null));
                messages.add(myScroll);
            }

            for (Scroll scroll : getCurrentEnemyPlayer().getScrolls()) {
                if (scroll.use()) {
                    enemyScroll.addMessage(MessageFactory.createSpellMessage(scroll.getEffectType(), !isFirstPlayerTurn()));
                }
            }
            if (enemyScroll.getMessages().size > 0) {
                enemyScroll.getMessages().add(new Message(ResourceManager.getLocaleBundle().format("msg_enemy_spell", enemyScroll.getMessages().size), null, MessageFactory.getTextColor(!isFirstPlayerTurn()), null));
                messages.add(enemyScroll);
            }
        }
        if (combos.size > 0) onBuildCombo(combos.size);
        // When an AI ends its turn without dropping the enemy's mana to zero, all queued messages
        // are replaced by a single "your turn" message.
        if (isFinalMove && getCurrentPlayer().isAI && getCurrentEnemyPlayer().getMana() - damage > 0) {
            MessageGroup messageGroup = new MessageGroup();
            messageGroup.addMessage(new Message(ResourceManager.getLocaleBundle().get("msg_your_turn"), null, Color.WHITE, null));
            messages.clear();
            messages.add(messageGroup);
        }
        Gdx.app.log(getClass().getName(), "COMBO POOL SIZE " + GameScreen.comboPool.getFree());
        return damage;
    }

    /**
     * True when the current player is players[0]; this picks the side colors of messages.
     */
    public boolean isFirstPlayerTurn() {
        return players.get(0).equals(getCurrentPlayer());
    }

    protected void onBuildCombo(int size) {

    }

    /**
     * After 0.2 seconds, each current combo without a magic effect gets a new magic shot; combos
     * reused by addCombo keep the effect they had.
     */
    protected void createCombosMagicEffect() {
        addAction(Actions.sequence(
                Actions.delay(0.2f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        for (Combo combo : combos) {
                            if (combo.magicEffect == null) {
                                field.createMagicShot(combo);
                            }
                        }
                    }
                })));
    }


    /**
     * Clears every stone in the mega stone's row and column, not the stone itself, and hands each
     * direction's stones to the ComboLighter. The enemy loses one mana per stone removed, so on a
     * full grid any position removes 4 + 4 = 8 stones for 8 damage. The emptied cells are refilled
     * later by refreshAllStones.
     */
    protected void megaExplosion(int x, int y) {
        Gdx.app.log(getClass().getName(), "megastone = " + x + " " + y);
        int damage = 0;
        if (x > 0) {
            Array<Stone> stones = new Array<>();
            for (int i = x - 1; i >= 0; i--) {
                if (field.stones[i][y] != null) {
                    stones.add(field.stones[i][y]);
                    field.stones[i][y] = null;
                    Gdx.app.log(getClass().getName(), "R " + i + " " + y);
                }
            }
            if (stones.size > 0) {
                // The two flags give the axis (true for the column through the stone) and the
                // direction (true toward lower indices).
                comboLighter.lightUpMegaExplosion(x, y, stones, false, true);
                damage += stones.size;
            }
        }
        if (x < 4) {
            Array<Stone> stones = new Array<>();
            for (int i = x + 1; i < 5; i++) {
                if (field.stones[i][y] != null) {
                    stones.add(field.stones[i][y]);
                    field.stones[i][y] = null;
                    Gdx.app.log(getClass().getName(), "L " + i + " " + y);
                }
            }
            if (stones.size > 0) {
                comboLighter.lightUpMegaExplosion(x, y, stones, false, false);
                damage += stones.size;
            }
        }
        if (y > 0) {
            Array<Stone> stones = new Array<>();
            for (int i = y - 1; i >= 0; i--) {
                if (field.stones[x][i] != null) {
                    stones.add(field.stones[x][i]);
                    field.stones[x][i] = null;
                    Gdx.app.log(getClass().getName(), "D " + i + " " + y);
                }
            }
            if (stones.size > 0) {
                comboLighter.lightUpMegaExplosion(x, y, stones, true, true);
                damage += stones.size;
            }
        }
        if (y < 4) {
            Array<Stone> stones = new Array<>();
            for (int i = y + 1; i < 5; i++) {
                if (field.stones[x][i] != null) {
                    stones.add(field.stones[x][i]);
                    field.stones[x][i] = null;
                    Gdx.app.log(getClass().getName(), "U " + i + " " + y);
                }
            }
            if (stones.size > 0) {
                comboLighter.lightUpMegaExplosion(x, y, stones, true, false);
                damage += stones.size;
            }
        }
        getCurrentEnemyPlayer().subMana(damage);
    }

    protected abstract void checkEndOfGame();

    protected void onGameEnded() {
        // Plays the end sound and stores the elapsed game time rounded to whole seconds.
        AudioManager.playSound(ResourceManager.getInstance().audioManager.gameEndSound);
        gameDurationSec = Math.round(GameScreen.gameDurationTime);
    }


    public void leaveGame() {
        Gdx.app.log(getClass().getName(), "leave game");
    }


    /**
     * Ищет вертикальные и горизонтальные комбинации, проходящие через данную позицию
     */
    protected void checkBlock(int x, int y) {
        // Only stones reporting isUsed start a search. An axis already flagged for this stone is
        // skipped, so each run is built once even though the scan visits every cell of it.
        if (field.stones[x][y].isUsed()) {
            if (!field.stones[x][y].isPartOfVerticalCombo) {
                checkVerticalSameBlocks(x, y);
            }
            if (!field.stones[x][y].isPartOfHorizontalCombo) {
                checkHorizontalSameBlocks(x, y);
            }
        }
    }

    /**
     * Walks left to the first stone of the same-colored run, counts rightward, and for three or
     * more builds a horizontal combo anchored at the leftmost cell. Every column the combo covers
     * is then locked against vertical moves in all five rows.
     */
    private void checkHorizontalSameBlocks(int comboStartX, int y) { //ищем комбы из одинаковых стоков и складываем их в стоки и в хит от комбинаций
        int sameBlocksCounter = 0;
        while (comboStartX - 1 >= 0 && (field.stones[comboStartX][y].getMagicColor() == field.stones[comboStartX - 1][y].getMagicColor())) { //отходим к левому краю комбинации
            comboStartX--;
        }
        sameBlocksCounter = checkRightSameBlocks(comboStartX, y);
        if (sameBlocksCounter > 2) {
            Combo combo = GameScreen.comboPool.obtain();
            combo.init(sameBlocksCounter, field.stones[comboStartX][y].getMagicColor(), false,
                    comboStartX, y, field);
            Gdx.app.log(getClass().getName(), "==============================================");
            Gdx.app.log(getClass().getName(), "index = " + comboStartX + "  stonesInComo " + sameBlocksCounter);
            Gdx.app.log(getClass().getName(), "==============================================");
            for (int i = comboStartX; i < comboStartX + sameBlocksCounter; i++) {
                for (int j = 0; j < 5; j++) {
                    field.stones[i][j].isCanBeMovedVertical = false;
                }
            }
            Gdx.app.log(getClass().getName(), combo.toString());                                                      //логгируем полученные данные с комбо.
            addCombo(combo);
        }
    }

    /**
     * Counts the run rightward, starting at 1 for the stone itself. For three or more it flags the
     * run walking back from its last cell. E.g. equal colors at x = 1..3 give counter 3 with
     * stoneX ending at 3, so cells 3, 2 and 1 are flagged.
     */
    private int checkRightSameBlocks(int stoneX, int stoneY) {
        int counter = 1;
        while (stoneX + 1 < field.stones.length && (field.stones[stoneX][stoneY].getMagicColor() == field.stones[stoneX + 1][stoneY].getMagicColor())) {
            counter++;
            stoneX++;
        }
        if (counter > 2) {
            for (int i = 0; i < counter; i++) {
                field.stones[stoneX - i][stoneY].isPartOfHorizontalCombo = true;
            }
        }
        return counter;

    }

    /**
     * Mirrors the horizontal search along a column: the run is anchored at its lowest y, and every
     * row it covers is locked against horizontal moves in all five columns.
     */
    private void checkVerticalSameBlocks(int x, int comboStartY) {
        int sameBlocksCounter = 0;
        while (comboStartY - 1 >= 0 && (field.stones[x][comboStartY].getMagicColor() == field.stones[x][comboStartY - 1].getMagicColor())) { //отходим к началу комбинации
            comboStartY--;
        }
        sameBlocksCounter = checkBottomSameBlocks(x, comboStartY);
        if (sameBlocksCounter > 2) {
            Combo combo = GameScreen.comboPool.obtain();
            combo.init(sameBlocksCounter, field.stones[x][comboStartY].getMagicColor(), true,
                    x, comboStartY, field);
            Gdx.app.log(getClass().getName(), combo.toString());                                                      //логгируем полученные данные с комбо.
            for (int i = comboStartY; i < comboStartY + sameBlocksCounter; i++) {
                for (int j = 0; j < 5; j++) {
                    field.stones[j][i].isCanBeMovedHorizontal = false;
                }
            }
            addCombo(combo);
        }
    }

    /**
     * If a combo from the previous scan has the same hashCode, that old object is added instead of
     * the new one and dropped from tempSet. It keeps its magic effect, and tempSet ends up holding
     * only combos that matched nothing.
     */
    private void addCombo(Combo combo) {
        Gdx.app.log(getClass().getName(), "ADD COMBO" + combo);
        Gdx.app.log(getClass().getName(), "COMBOS WHEN ADD " + combos);
        Gdx.app.log(getClass().getName(), "TEMP WHEN ADD " + tempSet);
        for (Iterator<Combo> iterator = tempSet.iterator(); iterator.hasNext(); ) {
            Combo next = iterator.next();
            if (next.hashCode() == combo.hashCode()) {
                combos.add(next);
                iterator.remove();
                return;
            }
        }
        combos.add(combo);


    }

    /**
     * Counts downward along y like checkRightSameBlocks does along x, flagging the run as vertical
     * when it reaches three.
     */
    private int checkBottomSameBlocks(int x, int y) {
        int counter = 1;
        while (y + 1 < field.stones.length && (field.stones[x][y].getMagicColor() == field.stones[x][y + 1].getMagicColor())) {
            counter++;
            y++;
        }
        if (counter > 2) {
            for (int i = 0; i < counter; i++) {
                field.stones[x][y - i].isPartOfVerticalCombo = true;
            }
        }
        return counter;
    }

    public void makeStep(final Stone stone, final boolean isRow, final int index, final int direction) {

        // Runs on the render thread. It records the moved stone's color in the current round,
        // previews the new layout with a non-final scan, stores that as the enemy's potential
        // hurt, lights the combos and then calls the onMoveFinish hook.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                AudioManager.playSound(ResourceManager.getInstance().audioManager.onMoveSound);
                rounds.get(currentRoundNumber - 1).makeStep(stone.getMagicColor());
                getCurrentEnemyPlayer().setPotentialHurt(checkAllStones(false));
                field.lightingCombos();
                onMoveFinish(isRow, index, direction);
            }
        });
    }

    public void onMoveFinish(boolean isRow, int index, int direction) {
    }

    public void onChargeScroll(int count) {
    }

    public Player getCurrentEnemyPlayer() {
        // Needs at least one round: before the first createNextRound the index is -1.
        return rounds.get(currentRoundNumber - 1).getCurrentPlayer() == players.get(0) ? players.get(1) : players.get(0);
    }

    public Player getEnemyPlayer(Player player) {
        return player == players.get(0) ? players.get(1) : players.get(0);
    }


    public Player getCurrentPlayer() {
        return rounds.get(currentRoundNumber - 1).getCurrentPlayer();
    }

    /**
     * Reports whether a stone of this color at (x, y) would join at least two same-colored
     * neighbours in an unbroken line, that is, form a run of three. Neighbours are counted outward
     * on both sides along x, then along y, and an empty cell or another color stops the count.
     * E.g. red at (x+1, y) and (x-1, y) gives count 2 and true; one red neighbour on each axis
     * gives false.
     */
    protected boolean checkSet(MagicColor color, int x, int y) {
        boolean result = true;
        int count = 0;
        for (int j = x + 1; j < 5; j++) {
            if (field.stones[j][y] != null && color == field.stones[j][y].getMagicColor()) {
                count++;
            } else break;
        }
        for (int j = x - 1; j >= 0; j--) {
            if (field.stones[j][y] != null && color == field.stones[j][y].getMagicColor()) {
                count++;
            } else break;
        }
        if (count > 1)
            return result;
        count = 0;
        for (int j = y + 1; j < 5; j++) {
            if (field.stones[x][j] != null && color == field.stones[x][j].getMagicColor()) {
                count++;
            } else break;
        }
        for (int j = y - 1; j >= 0; j--) {
            if (field.stones[x][j] != null && color == field.stones[x][j].getMagicColor()) {
                count++;
            } else break;
        }
        if (count > 1)
            return result;
        else return false;
    }
}
