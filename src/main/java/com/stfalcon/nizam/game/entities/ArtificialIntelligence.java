/*
 * Computer opponent for a duel, plus the search that picks move hints on the 5 by 5 field of
 * stones. On its turn the opponent shows the round start and, 1.25 seconds later, fires the
 * field's AI magic shot if it still has mana. The static search collects every run of two or more
 * same-coloured stones, with rows and columns wrapping at the edges, and sorts them longest first.
 * For each run it looks for a one-step shift of a neighbouring line that brings a matching stone
 * next to the run, or a shift of the run's own line that joins a run split by the edge. Static
 * lastHintMove is shared by all callers, so a hint that would undo the previous one is skipped.
 */
package com.stfalcon.nizam.game.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.game.Duel;
import com.stfalcon.nizam.managers.ResourceManager;
import com.stfalcon.nizam.progress.LevelProgress;
import com.stfalcon.nizam.tables.GameTables.Field;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class ArtificialIntelligence extends Player {

    /**
     * Taken from the duel in the constructor; checkIfPossibleToIncrease reads its stones to wrap
     * line numbers.
     */
    private Field field;
    Random random;
    /**
     * Unit moves queued by setMovesIfExist, one entry for each step toward the target stone.
     */
    ArrayList<FutureMove> futureMoves;
    ArrayList<PotentialCombo> potentialCombos;
    PotentialCombo currentCombo;
    int maxCombosCount;
    int movesCount = 0;

    /**
     * Move compared by checkForStepBack to spot a reversal; onEndRound clears it.
     */
    FutureMove lastMove;
    LevelProgress level;
    /**
     * Lines just before and just after the run last checked by checkIfPossibleToIncrease, reset to
     * -1 on each call.
     */
    int unchangeable1;
    int unchangeable2;

    /**
     * Set only by getHintMove, so the next search refuses the exact reverse of the last hint
     * returned.
     */
    static FutureMove lastHintMove;
    static ArrayList<FutureMove> futureHintMoves;


    /**
     * Starting and maximum mana both come from the level's enemyHP. The avatar gets two overlays
     * of its own size: an 85% black one, shown at first, and a 75% white one, hidden. Both are
     * added after the avatar, so they draw over it.
     */
    public ArtificialIntelligence(Duel duel, boolean isLeft, LevelProgress level) {
        super(duel, isLeft, LevelProgress.getEnemyPlayerByLevel(level.index));

        maxMana = level.enemyHP;
        mana = maxMana;

        isAI = true;
        random = new RandomXS128();

        futureMoves = new ArrayList<FutureMove>();
        potentialCombos =new ArrayList<PotentialCombo>();

        this.level = level;
        this.field = duel.field;

        avatarTexture = getAvatarTexture();

        setWidth(getAvatarTexture().getRegionWidth());
        setHeight(getAvatarTexture().getRegionHeight());

        darkForegroundImage = new Image(getRectangle(getWidth(), getHeight(), new Color(0, 0, 0, 0.85f)));
        darkForegroundImage.setVisible(true);
        lightForegroundImage = new Image(getRectangle(getWidth(), getHeight(), new Color(1, 1, 1, 0.75f)));
        lightForegroundImage.setVisible(false);

        addActor(new Image(avatarTexture));
        addActor(darkForegroundImage);
        addActor(lightForegroundImage);

    }

    public int getNextTurnDamage(){
        // The multiplier runs from 1 to val2 - 1, because nextInt(val2 - 1) gives 0 to val2 - 2.
        // Example: val1 = 3, val2 = 4, val3 = 2 gives 5, 8 or 11.
        return level.val1 * (NizamGame.getInstance().random.nextInt(level.val2 - 1) + 1) + level.val3;
    }

    @Override
    public void setAvatar() {

    }

    @Override
    public TextureRegion getAvatarTexture() {
        return ResourceManager.getInstance().getMonstersAtlas().findRegion(level.ava);
    }

    @Override
    public void beginMove() {

        showRoundStart();

        // Mana is tested when the delayed action runs, not when it is scheduled, so an opponent
        // drained during the delay does not shoot.
        addAction(Actions.delay(1.25f, Actions.run(new Runnable() {
            @Override
            public void run() {
                if (mana > 0)
                    duel.field.aiMagicShot();
            }
        })));
    }


    public static FutureMove getHintMove(Duel duel) {
        // Recording the result lets checkForHintStepBack reject the reverse of this hint next
        // time; a null result clears that memory.
        lastHintMove = processMove(duel);
        return lastHintMove;
    }

    public static FutureMove processMove(Duel duel) {

        // The shared hint list is reset on every search, whether or not a move is found.
        if (futureHintMoves != null)
            futureHintMoves.clear();
        else
            futureHintMoves = new ArrayList<FutureMove>();

        FutureMove move = null;

        ArrayList<PotentialCombo> potentialCombos = new ArrayList<PotentialCombo>();

        PotentialCombo biggestCombo = null;

        // Both indices are bounded by stones.length, so the field is taken as square. checkBlock
        // reports a run only from its first cell, so each run appears once for each direction.
        for (int i = 0; i < duel.field.stones.length; i++) {
            for (int j = 0; j < duel.field.stones.length; j++) {
                checkBlock(i, j, potentialCombos, duel);
            }
        }

        //сортируем все комбинации, начиная с максимальной длины
        Collections.sort(potentialCombos, new CustomComparator());

        for (PotentialCombo combo : potentialCombos) {

            biggestCombo = combo;
            Gdx.app.log("Hints", "biggest combo = " + biggestCombo.index + " row = " + !biggestCombo.isVertical + " length " + biggestCombo.currentLength);
            // A run filling its whole line cannot grow, so it is passed over.
            if (biggestCombo.currentLength == 5)
                continue;

            move = getPossibleMoveToIncrease(biggestCombo, duel);

            if (move != null) {
                Gdx.app.log("Hints", "possible to move");
                return move;
            } else if (biggestCombo.isDivided) {
                Gdx.app.log("Hints", "isDivided");
                //find best row/column to make a move

                move = new FutureMove(!biggestCombo.isVertical, biggestCombo.index, biggestCombo.moveDirection);
                // A divided run is rejoined by shifting its own line one step in moveDirection, if
                // the line can move and the step does not undo the last hint.
                if (checkIfPossibleToMakeMove(move, duel) && !checkForHintStepBack(move)) {
                    return move;
                } else {
                    continue;
                }
            }
        }

        return null;
    }

    /**
     * A shift is refused when the stone that wraps round the end belongs to a current combo (index
     * 4 when moving forward, index 0 when moving back). It is also refused when any of the five
     * stones cannot move along the line. A null move gives false.
     */
    private static boolean checkIfPossibleToMakeMove(FutureMove move, Duel duel) {

        boolean result = false;

        if (move != null) {
            Stone tempStone;
            if (move.isRow) {
                if (move.moveDirection > 0) {
                    tempStone = duel.field.stones[4][move.index];
                } else {
                    tempStone = duel.field.stones[0][move.index];
                }
            } else {
                if (move.moveDirection > 0) {
                    tempStone = duel.field.stones[move.index][4];
                } else {
                    tempStone = duel.field.stones[move.index][0];
                }
            }

            if (tempStone.isPartOfHorizontalCombo || tempStone.isPartOfVerticalCombo)
                return false;

            // every stone of the line has to be movable in the line's direction
            for (int i = 0; i < 5; i++) {

                if (move.isRow)
                     tempStone = duel.field.stones[i][move.index];
                else
                    tempStone = duel.field.stones[move.index][i];

                if ((tempStone.isCanBeMovedVertical && !move.isRow)
                        || (tempStone.isCanBeMovedHorizontal && move.isRow)){
                    result = true;
                } else {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * A queued move that undoes lastMove is removed from futureMoves, and the opponent's round is
     * ended through onEndRound.
     */
    private void checkForStepBack(FutureMove move) {

        if (lastMove != null
                && (move.isRow == lastMove.isRow && move.index == lastMove.index
                && move.moveDirection == -lastMove.moveDirection)) {
            futureMoves.remove(move);
            onEndRound();
        }

    }

    /**
     * True only for the same line shifted opposite to lastHintMove; false when either move is
     * null.
     */
    private static boolean checkForHintStepBack(FutureMove move) {

        boolean result = false;

        if (lastHintMove != null
            && move != null
            && (move.isRow == lastHintMove.isRow && move.index == lastHintMove.index
            && move.moveDirection == -lastHintMove.moveDirection)) {
            result = true;
        }

        return result;
    }

    /**
     * Instance counterpart of getPossibleMoveToIncrease: rather than returning one move, it queues
     * in futureMoves every unit step toward the closest matching stone in each neighbouring line.
     */
    private void checkIfPossibleToIncrease(PotentialCombo combo) {

        unchangeable1 = -1;
        unchangeable2 = -1;

        if (combo.currentLength == 5)
            return;

        if (!combo.isVertical) {
            unchangeable1 = combo.x - 1;
            unchangeable2 = combo.x + combo.currentLength;
        } else {
            unchangeable1 = combo.y - 1;
            unchangeable2 = combo.y + combo.currentLength;
        }

        if (unchangeable1 < 0)
            unchangeable1 += field.stones.length;
        if (unchangeable2 < 0)
            unchangeable2 += field.stones.length;

        unchangeable1 %= field.stones.length;
        unchangeable2 %= field.stones.length;

        int tempPos1 = getClosestStonePosition(combo, unchangeable1, duel);
        setMovesIfExist(combo, tempPos1, unchangeable1);

        // A run of four has the same line on both sides (start 1 gives 0 and 5 % 5 = 0), so that
        // line is searched once.
        if (unchangeable2 != unchangeable1) {
            int tempPos2 = getClosestStonePosition(combo, unchangeable2, duel);
            setMovesIfExist(combo, tempPos2, unchangeable2);
        }
    }

    private static FutureMove getPossibleMoveToIncrease(PotentialCombo combo, Duel duel) {

        FutureMove move = null;
        int unchangeable1 = -1;
        int unchangeable2 = -1;

        // Runs of five are skipped by processMove, so this branch is not reached from there.
        if (combo.currentLength == 5) {
            Gdx.app.log("Hint", " CURRENT LENGTH 5!!!!!!!!!");
            move = new FutureMove(!combo.isVertical, combo.index, -1);
        } else {

            // lines right before and right after the combo (wrapping around the field)
            if (!combo.isVertical) {
                unchangeable1 = combo.x - 1;
                unchangeable2 = combo.x + combo.currentLength;
            } else {
                unchangeable1 = combo.y - 1;
                unchangeable2 = combo.y + combo.currentLength;
            }

            if (unchangeable1 < 0)
                unchangeable1 += duel.field.stones.length;
            if (unchangeable2 < 0)
                unchangeable2 += duel.field.stones.length;

            unchangeable1 %= duel.field.stones.length;
            unchangeable2 %= duel.field.stones.length;

            // The line before the run is tried first. The line after it is tried only when the
            // first gives no stone, a locked line or a reversal of the last hint.
            int tempPos1 = getClosestStonePosition(combo, unchangeable1, duel);
            move = getMoveIfExist(combo, tempPos1, unchangeable1);

            if (!checkIfPossibleToMakeMove(move, duel))
                move = null;

            if (checkForHintStepBack(move))
                move = null;

            if (move == null) {
                if (unchangeable2 != unchangeable1) {
                    int tempPos2 = getClosestStonePosition(combo, unchangeable2, duel);
                    move = getMoveIfExist(combo, tempPos2, unchangeable2);
                }

                // checkIfPossibleToMakeMove returns false for null, so a missing move stays null
                // here.
                if (!checkIfPossibleToMakeMove(move, duel))
                    move = null;

                if (checkForHintStepBack(move))
                    move = null;
            }
        }

        return move;

    }

    /**
     * A negative tempPos (no matching stone found) queues nothing. Otherwise it queues |step| unit
     * moves of the neighbouring line, each checked against lastMove first.
     */
    private void setMovesIfExist(PotentialCombo combo, int tempPos, int unchangableCoord) {
        if (tempPos >= 0) {
            int step = combo.index - tempPos;
            if (Math.abs(step) > 2) {
                // Same shortest-way rule as getMoveIfExist.
                step = (-step / Math.abs(step)) * (5 - Math.abs(step));
            }
            for (int i = 0; i < Math.abs(step); i++) {
                FutureMove futureMove = new FutureMove(combo.isVertical, unchangableCoord, step/ Math.abs(step));
                checkForStepBack(futureMove);
                futureMoves.add(futureMove);
            }
        }
    }

    private static FutureMove getMoveIfExist(PotentialCombo combo, int tempPos, int unchangableCoord) {
        FutureMove move;
        if (tempPos >= 0) {
            int step = combo.index - tempPos;
            // shorter way around the wrapping line
            if (Math.abs(step) > 2) {
                step = ((-step / Math.abs(step)) * (5 - Math.abs(step)));
            }
            // A vertical run's neighbours are rows, so the run's isVertical becomes the move's
            // isRow.
            move = new FutureMove(combo.isVertical, unchangableCoord, step / Math.abs(step));
        } else {
            move = null;
        }
        return move;
    }

    /**
     * Scans the given neighbouring line for the movable stone of the run's colour nearest to the
     * run's line. A distance of 4 counts as 1, round the wrap, and on a tie the earlier stone is
     * kept. Returns -900 when none matches.
     */
    private static int getClosestStonePosition(PotentialCombo combo, int unchangableCoord, Duel duel) {
        // With -900, the first candidate always compares nearer than this start value.
        int tempPos = -900;

        if (unchangableCoord >= 0) {
            for (int i = 0; i < duel.field.stones.length; i++) {
                Stone tempStone;

                if (combo.isVertical) {
                    tempStone = duel.field.stones[i][unchangableCoord];
                } else {
                    tempStone = duel.field.stones[unchangableCoord][i];
                }


                if (((tempStone.isCanBeMovedVertical && !combo.isVertical)
                        || (tempStone.isCanBeMovedHorizontal && combo.isVertical))
                        && tempStone.getMagicColor() == combo.color) {
                    int distanceToCombo = combo.index - i;
                    if (Math.abs(distanceToCombo) == 4) {
                        distanceToCombo = -distanceToCombo / Math.abs(distanceToCombo);
                    }
                    int prevDistanceToCombo = combo.index - tempPos;
                    if (Math.abs(prevDistanceToCombo) == 4) {
                        prevDistanceToCombo = -prevDistanceToCombo / Math.abs(prevDistanceToCombo);
                    }

                    if (Math.abs(distanceToCombo) < Math.abs(prevDistanceToCombo)) {
                        tempPos = i;
                    }
                }
            }
        }
        return tempPos;
    }


    /**
     * Adds the vertical run and the horizontal run that begin at cell (i, j), if either exists.
     */
    protected static void checkBlock(int i, int j, ArrayList<PotentialCombo> potentialCombos, Duel dual) {

        PotentialCombo potentialVertCombo = checkVerticalSameBlocks(i, j, true, dual);
        PotentialCombo potentialHorCombo = checkHorizontalSameBlocks(i, j, true, dual);

        if (potentialVertCombo != null)
            potentialCombos.add(potentialVertCombo);

        if (potentialHorCombo != null)
            potentialCombos.add(potentialHorCombo);
    }

    /**
     * Measures the vertical run through a cell, wrapping from index 4 back to 0. With isFromStart
     * the cell must be the run's first cell; if the previous stone has the same colour, null is
     * returned. Without it, the code first walks back to the start, reporting 5 if it goes all the
     * way round. A run of one gives null.
     */
    private static PotentialCombo checkVerticalSameBlocks(int indexX, int indexY, boolean isFromStart, Duel dual) {

        PotentialCombo combo = null;

        int stonesInCombo = 1;
        int startY = indexY;

        if (!isFromStart) {
            while (true) {
                if (!isTopStoneIsSame(indexX, indexY, dual)) {
                    break;
                } else {
                    indexY--;
                    if (indexY == -1) {
                        indexY = 4;
                    }
                    if (indexY == startY) {
                        stonesInCombo = 5;
                        break;
                    }
                }
            }
        } else {
            // Every cell of a column of five equal stones matches the stone before it, so no cell
            // reports that column.
            if (isTopStoneIsSame(indexX, indexY, dual)) {
                return combo;
            }
        }

        if (stonesInCombo != 5) {
            stonesInCombo = checkBottomSameBlocks(indexX, indexY, dual);
        }
        if (stonesInCombo != 1) {
            // The run's first cell may sit at the far edge when the run wraps. Example: colours
            // R,R,G,B,R from index 0 give a run of 3 starting at 4 and covering 4, 0 and 1.
            combo = new PotentialCombo(indexX, indexY, stonesInCombo, true, dual);
        }

        return combo;
    }

    /**
     * Same as checkVerticalSameBlocks along a row: back along x for the start, forward for the
     * length.
     */
    private static PotentialCombo checkHorizontalSameBlocks(int indexX, int indexY, boolean isFromStart, Duel dual) {

        PotentialCombo combo = null;

        int stonesInCombo = 1;
        int startX = indexX;

        if (!isFromStart) {
            while (true) {
                if (!isLeftStoneIsSame(indexX, indexY, dual)) {
                    break;
                } else {
                    indexX--;
                    if (indexX == -1) {
                        indexX = 4;
                    }
                    if (indexX == startX) {
                        stonesInCombo = 5;
                        break;
                    }
                }
            }
        } else {
            if (isLeftStoneIsSame(indexX, indexY, dual))
                return combo;
        }

        if (stonesInCombo != 5) {
            stonesInCombo = checkRightSameBlocks(indexX, indexY, dual);
        }

        if (stonesInCombo != 1)
            combo = new PotentialCombo(indexX, indexY, stonesInCombo, false, dual);

        return combo;
    }

    /**
     * Compares with the previous cell in the column, y - 1, wrapping 0 to 4.
     */
    private static boolean isTopStoneIsSame(int indexX, int indexY, Duel duel) {
        Stone stoneA = duel.field.stones[indexX][indexY];
        int prevIndexY = indexY - 1;
        if (prevIndexY == -1)
            prevIndexY = 4;

        Stone stonePrev = duel.field.stones[indexX][prevIndexY];
        return stoneA.getMagicColor() == stonePrev.getMagicColor();
    }

    private static boolean isLeftStoneIsSame(int indexX, int indexY, Duel duel) {
        Stone stoneA = duel.field.stones[indexX][indexY];
        int prevIndexX = indexX - 1;
        if (prevIndexX == -1)
            prevIndexX = 4;

        Stone stonePrev = duel.field.stones[prevIndexX][indexY];
        return stoneA.getMagicColor() == stonePrev.getMagicColor();
    }

    private static boolean isBottomStoneIsSame(int indexX, int indexY, Duel duel) {
        Stone stoneA = duel.field.stones[indexX][indexY];
        int nextIndexY = indexY + 1;
        if (nextIndexY == 5)
            nextIndexY = 0;

        Stone stoneNext = duel.field.stones[indexX][nextIndexY];
        return stoneA.getMagicColor() == stoneNext.getMagicColor();
    }

    private static boolean isRightStoneIsSame(int indexX, int indexY, Duel duel) {
        Stone stoneA = duel.field.stones[indexX][indexY];
        int nextIndexX = indexX + 1;
        if (nextIndexX == 5)
            nextIndexX = 0;

        Stone stoneNext = duel.field.stones[nextIndexX][indexY];
        return stoneA.getMagicColor() == stoneNext.getMagicColor();
    }

    /**
     * Counts the cell plus each following same-colour stone, wrapping 4 to 0. The loop stops only
     * at a colour change, so callers keep it off a row of five equal stones.
     */
    private static int checkRightSameBlocks(int indexX, int indexY, Duel duel) {
        int i = indexX;
        int count = 1;
        while (isRightStoneIsSame(i, indexY, duel)) {
            count++;
            i++;
            if (i == 5)
                i = 0;
        }
        return count;
    }

    /**
     * Column version of checkRightSameBlocks, with the same need for a colour change somewhere in
     * the line.
     */
    private static int checkBottomSameBlocks(int indexX, int indexY, Duel duel) {
        int j = indexY;
        int countBottom = 1;
        while (isBottomStoneIsSame(indexX, j, duel)) {
            countBottom++;
            j++;
            if (j == 5)
                j = 0;
        }

        return countBottom;
    }

    @Override
    public void endTimeOfRound() {
        super.endTimeOfRound();

    }

    /**
     * With lastMove cleared, checkForStepBack cannot fire on the next first move; the round ends
     * after one second.
     */
    public void onEndRound() {

        lastMove = null;
        addAction(Actions.delay(1.0f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    endRound();
                }
            })));
    }

    /**
     * A run of two to five equal stones. index is its line (x for a column, y for a row), unIndex
     * is its start along that line, and x, y give its first cell.
     */
    static class PotentialCombo {
        int x;
        int y;
        Integer currentLength;
        boolean isVertical;
        int index;
        int unIndex;

        boolean isDivided = false;
        boolean isPartOfCombo = false;

        MagicColor color;
        int offset;
        int moveDirection;

        PotentialCombo(int x, int y, int currentLength, boolean isVertical, Duel duel) {
            this.x = x;
            this.y = y;
            this.currentLength = currentLength;
            this.isVertical = isVertical;
            this.index = isVertical ? x : y;
            this.unIndex = !isVertical ? x : y;
            this.isPartOfCombo = duel.field.stones[x][y].isPartOfHorizontalCombo || duel.field.stones[x][y].isPartOfVerticalCombo;
            this.color = duel.field.stones[x][y].getMagicColor();

            int targetCoord;
            if (isVertical)
                targetCoord = y;
            else
                targetCoord = x;

            // offset counts cells from the start to the field's far edge; an offset shorter than
            // the run means the run wraps.
            offset = duel.field.stones.length - targetCoord;

            //find divided

            if (offset < currentLength) {
                isDivided = true;
                float halfLength = currentLength / 2.0f;

                // Example: start 4, length 3: offset 1 is below 1.5, and direction +1 moves the
                // stone at 4 to 0, joining cells 0 to 2. Start 3, length 3: offset 2 is above 1.5,
                // and direction -1 gives cells 2 to 4.
                if (offset == halfLength) {
                    moveDirection = 0;
                } else if (offset < halfLength) {
                    moveDirection = 1;
                } else {
                    moveDirection = -1;
                }
            }
        }

    }

    /**
     * A one-step line shift: isRow shifts row index along x, otherwise column index along y. A
     * direction of 0 is stored as 1.
     */
    public static class FutureMove {
        public int index;
        public boolean isRow;
        public int moveDirection;

        FutureMove(boolean isRow, int index, int moveDirection) {
            this.index = index;
            this.isRow = isRow;
            this.moveDirection = moveDirection == 0 ? 1 : moveDirection;
        }
    }

    /**
     * Sorts longest runs first by swapping the arguments to Integer compareTo.
     */
    public static class CustomComparator implements Comparator<PotentialCombo> {
        @Override
        public int compare(PotentialCombo o1, PotentialCombo o2) {
            return o2.currentLength.compareTo(o1.currentLength);
        }
    }


}
