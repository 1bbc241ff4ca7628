/*
 * Shows the 5x5 board of stones as a libGDX scene2d group. The stones array, indexed
 * [column][row], is the logical board, and showField lays the actors out from it at column*width,
 * row*height. A drag caught by the inner GameListener slides one row or column with the finger. On
 * release, moveStone either rotates that line by one cell in the array, with the stone pushed off
 * one edge re-entering at the other, and reports the step to the duel, or returnBack slides the
 * line back. Both end in showField, which snaps actors to the grid and drops the temporary
 * wrap-around copy. Combo highlighting, looping particle shots that later fly to a player and take
 * mana, and a hand animation for hinted moves are driven from here too, using effect pools held by
 * GameScreen.
 */
package com.stfalcon.nizam.tables.GameTables;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.base.ParticleEffectActor;
import com.stfalcon.nizam.game.Combo;
import com.stfalcon.nizam.game.entities.ArtificialIntelligence;
import com.stfalcon.nizam.game.entities.MagicColor;
import com.stfalcon.nizam.game.entities.Player;
import com.stfalcon.nizam.game.entities.Stone;
import com.stfalcon.nizam.managers.ResourceManager;
import com.stfalcon.nizam.progress.PlayerProgress;
import com.stfalcon.nizam.screens.GameScreen;

public class Field extends Group{
    /**
     * Seconds each one-cell shift or snap-back takes; moveStone hangs its completion callback on a
     * single stone, which works because every stone of the line uses this same duration.
     */
    private static final float MOVE_DURATION = 0.1f;
    // Copy of the stone that slides in from the opposite edge while a row or column is shifted
    Stone tempStone;
    /**
     * Background cells, one per grid slot; create adds them before showField adds the stones, so
     * they draw beneath them, and lightingCombos toggles their highlight.
     */
    private StonePlatform[][] stonePlatforms;
    /**
     * Indexed [column][row]: stones[i][j] sits at x = i*stoneWidth, y = j*stoneHeight. It must be
     * filled before create, which reads the cell size from stones[0][0].
     */
    public Stone[][] stones = new Stone[5][5];
    public Group foreground;
    /**
     * Zeroed by hideHint, so after each finished shift and at each round end.
     */
    public float delayPlayerSeconds = 0;
    /**
     * Incremented by each showHint and reset to 0 by endOfRound.
     */
    public int hintsShowed = 0;
    public int combosCountBeforeMove = 0;
    public Image hintHand;
    public boolean isHintShowed = false;
    /**
     * When false, GameListener.touchDown refuses every touch, so no drag can begin.
     */
    public boolean isEnabled = true;
    private float stoneWidth, stoneHeight;
    /**
     * The one Stone reused as tempStone for every shift; its colour and type are overwritten from
     * whichever stone wraps around, so at most one wrap-around copy is on the field at a time.
     */
    Stone pooledStone = new Stone(MagicColor.YELLOW, Stone.SIMPLE);
    public GameListener inputListener;


    /**
     * Needs stones populated first: the cell size comes from stones[0][0] and the group is sized
     * to 5x5 cells.
     */
    public void create() {
        stoneWidth = stones[0][0].getWidth();
        stoneHeight = stones[0][0].getHeight();

        initStonePlatforms();

        setWidth(stoneWidth * 5);
        setHeight(stoneHeight * 5);
        // showField runs here before foreground exists, which is why it checks foreground for
        // null.
        showField();
        inputListener = new GameListener();
        addListener(inputListener);
        // Added after the stones so its contents draw on top; showField re-adds it last each time
        // to keep that order.
        foreground = new Group();
        addActor(foreground);
        // The hand is added to the screen's foreground rather than to this group, so showHint has
        // to offset its position by this group's x and y.
        hintHand = new Image(ResourceManager.getInstance().getGameUIAtlas()
                .findRegion("hand-left")) {
            @Override
            public void act(float delta) {
                // The hand's actions advance only while GameScreen reports time ticking, so a
                // stopped clock freezes the hint mid-motion.
                if(GameScreen.isTimeTicking()) super.act(delta);
            }
        };
        hintHand.setTouchable(Touchable.disabled);
        // Starts invisible; showHint fades it in.
        hintHand.getColor().a =  0;
        ((GameScreen)NizamGame.getInstance().getScreen()).foreground.addActor(hintHand);
    }

    private void initStonePlatforms(){
        stonePlatforms = new StonePlatform[5][5];
        for (int i = 0; i < stonePlatforms.length; i++) {
            for (int j = 0; j < stonePlatforms[i].length; j++) {
                // Platforms use the same grid coordinates as stones: column i at i*stoneWidth, row
                // j at j*stoneHeight.
                stonePlatforms[i][j] = new StonePlatform(i*stoneWidth, j*stoneHeight, stoneWidth, stoneHeight);
                addActor(stonePlatforms[i][j]);
            }

        }
    }

    /**
     * Detaches the stone actors from this group without changing the stones array.
     */
    public void clearStones() {
        for (int i = 0; i < stonePlatforms.length; i++) {
            for (int j = 0; j < stonePlatforms[i].length; j++) {
                stones[i][j].remove();
            }

        }
    }

    /**
     * Rebuilds the display from the array: removes the wrap-around copy and the foreground,
     * re-adds every stone at its cell, then puts the foreground back on top. Actor positions that
     * drifted during a drag or animation are reset here.
     */
    public void showField() {
        if (tempStone != null) tempStone.remove();
        if (foreground != null) foreground.remove();
        clearStones();
        // y restarts at 0 for each column while x steps one cell per column, so with 100x100 cells
        // stones[2][3] lands at (200, 300).
        float x = 0, y = 0;
        for (int i = 0; i < 5; i++) {
            for(int j = 0; j < 5; j++) {
                Stone stone = stones[i][j];
                if (stone != null) {
                    stone.setPosition(x, y);
                    y += stoneHeight;
                    addActor(stone);
                }
            }
            y = 0;
            x += stoneWidth;
        }
        if (foreground != null) addActor(foreground);
        // Exceptions from the screen call are swallowed, so a failure there never escapes
        // showField.
        try {
            ((GameScreen) NizamGame.getInstance().getScreen()).setFieldEnable();
        } catch (Exception ignore){}
    }

    /**
     * Rotates one line by one cell. For a row, mJ is the row and mI picks the direction: 0 shifts
     * right, anything else shifts left. For a column, mI is the column and mJ is 0 to shift up or
     * anything else to shift down. The array changes at once while the actors animate; touch on
     * this group stays disabled, and the completion path ends in showField, which calls the
     * screen's setFieldEnable.
     */
    public synchronized void moveStone(int mI, int mJ, boolean isRow) {
        setTouchable(Touchable.disabled);


        if (isRow) {
            if (mI == 0) {
                // The rightmost stone wraps to column 0: a copy slides in from just left of the
                // field while the real stone slides off to the right.
                Stone temp = stones[4][mJ];
                // A new copy is made only when none is on the field; after a drag, touchDragged
                // has already placed one, and reusing it continues the slide from where the finger
                // left it.
                if (tempStone == null || tempStone.getParent() == null) {
                    pooledStone.set(temp.getMagicColor(), temp.getType());
                    tempStone = pooledStone;
                    tempStone.setPosition(-stoneWidth, mJ*stoneHeight);
                    addActor(tempStone);
                }
                tempStone.addAction(Actions.moveTo(0, stones[0][mJ].getY(), MOVE_DURATION));
                // Only this stone carries the completion callback; since every stone moves for
                // MOVE_DURATION, one callback fires once the whole line has finished.
                stones[0][mJ].addAction(Actions.sequence(
                        Actions.moveTo(stoneWidth, stones[0][mJ].getY(), MOVE_DURATION),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                onShiftingOfStonesEnd();
                            }
                        })
                ));

                // Descending order matters: each stone's animation is queued before its slot is
                // overwritten, and stones[i - 1] must still hold its original stone when copied.
                // For i = 4 the old rightmost stone is sent to 5*stoneWidth, off the field.
                for (int i = 4; i > 0; i--) {
                    stones[i][mJ].addAction(Actions.moveTo((i + 1) * stoneWidth, stones[i][mJ].getY(), MOVE_DURATION));
                    stones[i][mJ] = stones[i - 1][mJ];
                    stones[i][mJ].setUsed(true);
                }
                // The wrapped stone takes column 0 in the array; it appears there once showField
                // snaps the actors and removes the copy.
                stones[0][mJ] = temp;
                stones[0][mJ].setUsed(true);
                ((GameScreen) NizamGame.getInstance().getScreen()).duel.makeStep(temp, true, mJ, 1);
            } else {
                // Mirror case, shifting left: column 0 wraps to column 4, and its copy enters from
                // 5*stoneWidth.
                Stone temp = stones[0][mJ];
                if (tempStone == null || tempStone.getParent() == null) {
                    pooledStone.set(temp.getMagicColor(), temp.getType());
                    tempStone = pooledStone;
                    tempStone.setPosition(5 * stoneWidth, mJ*stoneHeight);
                    addActor(tempStone);
                }
                tempStone.addAction(Actions.moveTo(4 * stoneWidth, stones[0][mJ].getY(), MOVE_DURATION));
                stones[4][mJ].addAction(Actions.sequence(
                        Actions.moveTo(3 * stoneWidth, stones[0][mJ].getY(), MOVE_DURATION),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                onShiftingOfStonesEnd();
                            }
                        })
                ));
                // Ascending order, so stones[i + 1] is still original when copied; the old
                // column-0 stone is animated out to -stoneWidth.
                for (int i = 0; i < 4; i++) {
                    stones[i][mJ].addAction(Actions.moveTo((i - 1) * stoneWidth, stones[i][mJ].getY(), MOVE_DURATION));
                    stones[i][mJ] = stones[i + 1][mJ];
                    stones[i][mJ].setUsed(true);
                }
                stones[4][mJ] = temp;
                stones[4][mJ].setUsed(true);
                ((GameScreen) NizamGame.getInstance().getScreen()).duel.makeStep(temp, true, mJ, -1);

            }
        } else {
            // Column case: mJ == 0 shifts column mI up (towards larger y), so row 4 wraps to row 0
            // and its copy enters from below the field.
            if (mJ == 0) {
                Stone temp = stones[mI][4];
                if (tempStone == null || tempStone.getParent() == null) {
                    pooledStone.set(temp.getMagicColor(), temp.getType());
                    tempStone = pooledStone;
                    tempStone.setPosition(stoneWidth * mI, -stoneHeight);
                    addActor(tempStone);
                }
                tempStone.addAction(Actions.moveTo(stones[mI][4].getX(), stoneHeight * 0, MOVE_DURATION));
                stones[mI][0].addAction(Actions.sequence( Actions.moveTo(stones[mI][4].getX(), stoneHeight * 1, MOVE_DURATION),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                onShiftingOfStonesEnd();
                            }
                        })
                ));
                // As for rows, descending order keeps stones[mI][i - 1] intact until copied; x is
                // read from stones[mI][0], which is not replaced until after the loop.
                for (int i = 4; i > 0; i--) {
                    stones[mI][i].addAction(Actions.moveTo(stones[mI][0].getX(), (i + 1) * stoneHeight, MOVE_DURATION));
                    stones[mI][i] = stones[mI][i - 1];
                    stones[mI][i].setUsed(true);
                }
                stones[mI][0] = temp;
                stones[mI][0].setUsed(true);
                ((GameScreen) NizamGame.getInstance().getScreen()).duel.makeStep(temp, false, mI, 1);
            } else {
                // Shifting down: row 0 wraps to row 4, with the copy entering from 5*stoneHeight.
                Stone temp = stones[mI][0];
                if (tempStone == null || tempStone.getParent() == null) {
                    pooledStone.set(temp.getMagicColor(), temp.getType());
                    tempStone = pooledStone;
                    tempStone.setPosition(stoneWidth * mI, 5 * stoneHeight);
                    addActor(tempStone);
                }
                tempStone.addAction(Actions.moveTo(stones[mI][0].getX(), stoneHeight * 4, MOVE_DURATION));
                stones[mI][4].addAction(Actions.sequence(
                        Actions.moveTo(stones[mI][0].getX(), stoneHeight * 3, MOVE_DURATION),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                onShiftingOfStonesEnd();
                            }
                        })
                ));
                for (int i = 0; i < 4; i++) {
                    stones[mI][i].addAction(Actions.moveTo(stones[mI][0].getX(), (i - 1) * stoneHeight, MOVE_DURATION));
                    stones[mI][i] = stones[mI][i + 1];
                    stones[mI][i].setUsed(true);
                }
                stones[mI][4] = temp;
                stones[mI][4].setUsed(true);
                ((GameScreen) NizamGame.getInstance().getScreen()).duel.makeStep(temp, false, mI, -1);

            }
        }
    }

    /**
     * Completion callback of a committed shift: hides any hint and lays the field out again from
     * the updated array.
     */
    public void onShiftingOfStonesEnd()
    {
        hideHint();
        showField();
    }

    /**
     * Clears the hand's actions first, or its forever loop would keep fading it back in, then
     * fades it out over 0.1 seconds.
     */
    public void hideHint()
    {
        delayPlayerSeconds = 0;
        isHintShowed = false;
        hintHand.clearActions();
        hintHand.addAction(Actions.alpha(0,0.1f));
    }

    /**
     * Resets the per-round hint counters and blocks further moves; release then finishes any drag
     * still tracked as if the finger had lifted at its last position.
     */
    public void endOfRound() {
        hideHint();
        hintsShowed = 0;
        combosCountBeforeMove = 0;
        inputListener.isMoveAvailable = false;
        inputListener.release();
    }

    /**
     * Reverts a drag that didn't reach half a cell. Dragging only moves actors, never the array,
     * so each stone of the line glides back to its own cell and the copy returns to the side it
     * came from. Each of the five stones ends with showField, rebuilding the layout from the
     * unchanged array.
     */
    private void returnBack(int mI, int mJ, boolean isRow) {
        try {
            setTouchable(Touchable.disabled);

            if (isRow) {
                // mI == 0 means the drag went right, so the copy came from the left and returns to
                // -stoneWidth.
                if (mI == 0) {
                    tempStone.addAction(Actions.moveTo(-stoneWidth, stoneHeight*mJ, MOVE_DURATION));
                } else {
                    tempStone.addAction(Actions.moveTo(5 * stoneWidth, stoneHeight*mJ, MOVE_DURATION));
                }
                for (int i = 0; i < 5; i++) {
                    stones[i][mJ].addAction(Actions.sequence(Actions.moveTo(i * stoneWidth, stones[i][mJ].getY(), MOVE_DURATION),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            showField();
                                        }
                                    })
                                )
                    );
                }
            } else {
                if (mJ == 0) {
                    tempStone.addAction(Actions.moveTo(stoneWidth*mI, -stoneHeight, MOVE_DURATION));
                } else {
                    tempStone.addAction(Actions.moveTo(stoneWidth*mI, 5 * stoneHeight, MOVE_DURATION));
                }
                for (int j = 0; j < 5; j++) {
                    stones[mI][j].addAction(
                            Actions.sequence(Actions.moveTo(stones[mI][j].getX(), j * stoneHeight, MOVE_DURATION),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            showField();
                                        }
                                    })
                            )
                    );
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Highlights each platform whose stone is flagged as part of a horizontal or vertical combo
     * and clears all others; the owner flag is whether the current enemy player's isMyColor
     * accepts that stone's colour.
     */
    public void lightingCombos(){
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                if (stones[i][j].isPartOfHorizontalCombo || stones[i][j].isPartOfVerticalCombo) {
                    stonePlatforms[i][j].setOwner(((GameScreen) NizamGame.getInstance().getScreen()).duel.getCurrentEnemyPlayer().isMyColor(stones[i][j].getMagicColor()));
                    stonePlatforms[i][j].setCombo(true);
                } else stonePlatforms[i][j].setCombo(false);
            }
        }
    }

    public void stopLightingCombos(){
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                stonePlatforms[i][j].setCombo(false);
            }
        }
    }

    /**
     * Starts a looping particle effect that traces the outline of a combo. The effect comes from
     * the special pool when the combo has special stones, otherwise from the normal pool, and is
     * stored in combo.magicEffect so magicShot or destroyMagicShotEffect can later return it to
     * the same pool.
     */
    public void createMagicShot(Combo combo) {
        ParticleEffect ballParticleEffect;
        if (combo.isHaveSpecStones()) ballParticleEffect = GameScreen.specMagicShotEffectPool.obtain();
        else ballParticleEffect = GameScreen.magicShotEffectPool.obtain();
        Stone stone = stones[combo.x][combo.y];
        // Stone positions are local to this group; adding getX and getY converts them to the
        // group's parent coordinates.
        float x1 = getX() + stone.getX();
        float y1 = getY() + stone.getY();
        ParticleEffectActor particleEffectActor = GameScreen.effectActorPool.obtain();
        particleEffectActor.init(ballParticleEffect, x1, y1);
        combo.magicEffect = particleEffectActor;
        ((GameScreen) NizamGame.getInstance().getScreen()).foreground.addActor(particleEffectActor);
        particleEffectActor.getEffect().start();

        // (combo.x, combo.y) is the combo's first cell; its last cell lies count - 1 further along
        // y for vertical combos or along x otherwise, e.g. a horizontal combo at (1, 2) with count
        // 3 ends at (3, 2).
        int i, j;
        if (combo.isVertical) i = combo.x;
        else i = combo.x + combo.count - 1;

        if (combo.isVertical) j = combo.y + combo.count - 1;
        else j = combo.y ;

        Stone stoneTarget = stones[i][j];

        // Corners of the rectangle around the combo, starting at the first stone's bottom-left
        // (x1, y1). Horizontal: the last stone's bottom-right, its top-right, then the first
        // stone's top-left. Vertical: the last stone's top-left, its top-right, then the first
        // stone's bottom-right.
        float x2, y2, x3, y3, x4, y4;

        if (combo.isVertical) x2 = getX() + stoneTarget.getX();
        else x2 = getX() + stoneTarget.getX() + stoneWidth;

        if (combo.isVertical) y2 = getY() + stoneTarget.getY() + stoneHeight;
        else y2 = getY() + stoneTarget.getY();

        if (combo.isVertical) x3 = getX() + stoneTarget.getX() + stoneWidth;
        else x3 = getX() + stoneTarget.getX() + stoneWidth;

        if (combo.isVertical) y3 = getY() + stoneTarget.getY() + stoneHeight;
        else y3 = getY() + stoneTarget.getY() + stoneHeight;

        if (combo.isVertical) x4 = getX() + stone.getX() + stoneWidth;
        else x4 = getX() + stone.getX();

        if (combo.isVertical) y4 = getY() + stone.getY();
        else y4 = getY() + stone.getY() + stoneHeight;

        // Long sides span count cells in speed*count seconds and short sides one cell in speed
        // seconds, so the effect travels one cell per 0.35 s; a count of 3 gives a 2.8 s lap (1.05
        // + 0.35 + 1.05 + 0.35). It repeats until magicShot clears it.
        float speed = 0.35f;
        float duration = speed * combo.count;
        particleEffectActor.addAction(Actions.forever(Actions.sequence(
                Actions.moveTo(x2, y2, duration),
                Actions.moveTo(x3, y3, speed),
                Actions.moveTo(x4, y4, duration),
                Actions.moveTo(x1, y1, speed)
        )));
    }

    /**
     * Returns a combo's orbiting effect and its actor to their pools without firing; the pool is
     * picked by isHaveSpecStones, matching createMagicShot. Nulling the field makes a second call
     * do nothing.
     */
    public void destroyMagicShotEffect(Combo combo){
        if (combo.magicEffect != null){
            if (combo.isHaveSpecStones())
                GameScreen.specMagicShotEffectPool.free((ParticleEffectPool.PooledEffect) combo.magicEffect.getEffect());
            else
                GameScreen.magicShotEffectPool.free((ParticleEffectPool.PooledEffect) combo.magicEffect.getEffect());
            GameScreen.effectActorPool.free(combo.magicEffect);
            combo.magicEffect = null;
        }
    }

    /**
     * Flies a special-pool effect from players.get(1) to players.get(0) over one second with
     * circleIn easing, then charges that player's whole pending potential hurt in one hit and ends
     * the round.
     */
    public void aiMagicShot() {

        final ParticleEffect ballParticleEffect = GameScreen.specMagicShotEffectPool.obtain();
        final ParticleEffectActor particleEffectActor = GameScreen.effectActorPool.obtain();

        Player playerAi = ((GameScreen) NizamGame.getInstance().getScreen()).duel.players.get(1) ;
        float[] playerAiPos = playerAi.getCenterInParent();
        particleEffectActor.init(ballParticleEffect, playerAiPos[0], playerAiPos[1]);
        final Player player = ((GameScreen) NizamGame.getInstance().getScreen()).duel.players.get(0) ;
        float[] playerPos = player.getCenterInParent();
        ((GameScreen) NizamGame.getInstance().getScreen()).foreground.addActor(particleEffectActor);

        particleEffectActor.addAction(
                Actions.sequence(
                        Actions.moveTo(playerPos[0], playerPos[1], 1, Interpolation.circleIn),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                player.addExplosion();
                                // nextInt(100) yields 0 to 99, so with an agility chance of 30,
                                // rolls 31 to 99 deal damage and 0 to 30 show the dodge instead.
                                if(NizamGame.getInstance().random.nextInt(100) > player.playerProgress.getAbilityChance(PlayerProgress.ABILITY.AGILITY) ){
                                    // Defence works as a percentage cut: potential hurt 10 with
                                    // defence 20 subtracts 10 - 10*0.2 = 8; dividing by 100f keeps
                                    // the fraction.
                                    player.subMana(player.getPotentialHurt() - (player.getPotentialHurt() * (player.playerProgress.getAbilityValue(PlayerProgress.ABILITY.DEFENCE)/100f)));
                                } else player.showAbility(PlayerProgress.ABILITY.AGILITY);
                                // Pending hurt is cleared whether the shot hit or was dodged.
                                player.setPotentialHurt(0);
                                GameScreen.specMagicShotEffectPool.free((ParticleEffectPool.PooledEffect) ballParticleEffect);
                                GameScreen.effectActorPool.free(particleEffectActor);
                                ((GameScreen) NizamGame.getInstance().getScreen()).duel.roundEnded();
                            }
                        })
                )
        );

    }

    /**
     * Sends a combo's orbiting effect to the target player and applies its damage on arrival.
     * Nothing happens when the combo has no effect, so createMagicShot must have run for it and
     * destroyMagicShotEffect must not have. isFirstElement saves the player's mana state before
     * the first hit; isLastCombo settles the remaining potential hurt.
     */
    public void magicShot(final Combo combo, final Player player, final boolean isLastCombo, final boolean isFirstElement, final int finalSubMana) {
        if (combo.magicEffect != null) {
            // Drops the forever orbit so the flight is the effect's only action.
            combo.magicEffect.clearActions();
            combo.magicEffect.addAction(
                    Actions.sequence(
                            Actions.moveTo(player.getCenterInParent()[0],
                                    player.getCenterInParent()[1], 1, Interpolation.circleIn),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    if(isFirstElement) player.saveManaState();
                                    player.addExplosion();
                                    int hurt = combo.count;
                                    Gdx.app.log(getClass().getName(), "hurt "+ hurt);
                                    if(NizamGame.getInstance().random.nextInt(100) > player.playerProgress.getAbilityChance(PlayerProgress.ABILITY.AGILITY) ){
                                        player.subMana(hurt);
                                    } else player.showAbility(PlayerProgress.ABILITY.AGILITY);

                                    // Potential hurt falls by the combo's count even when the hit
                                    // was dodged.
                                    player.addPotentialHurt(-hurt);
                                    if(isLastCombo){
                                        // The remainder is charged with no agility check: with
                                        // potential hurt 9 and a last combo of 3, the combo takes
                                        // 3 unless dodged, leaving 6, which is then taken too
                                        // before resetting to 0.
                                        player.subMana(player.getPotentialHurt());
                                        player.setPotentialHurt(0);
                                    }
                                    if(combo.isHaveSpecStones()){
                                        GameScreen.specMagicShotEffectPool.free((ParticleEffectPool.PooledEffect) combo.magicEffect.getEffect());
                                    } else {
                                        GameScreen.magicShotEffectPool.free((ParticleEffectPool.PooledEffect) combo.magicEffect.getEffect());
                                    }
                                    GameScreen.effectActorPool.free(combo.magicEffect);
                                    combo.magicEffect = null;
                                }
                            })
                    )
            );
        }
    }

    /**
     * Translates a line and direction into moveStone's encoding without going through the drag
     * listener: for a row, a direction of 0 or more passes mI = 0 (shift right) and a negative one
     * passes 4 (shift left); for a column the same rule picks mJ 0 (up) or 4 (down).
     */
    public void makeStep(boolean isRow, int index, int direction) {
        if (isRow) {
            if(direction >= 0) moveStone(0, index, true);
            else moveStone(4, index, true);
        } else {
            if(direction >= 0) moveStone(index, 0, false);
            else moveStone(index, 4, false);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    /**
     * Asks the AI for a hint move in the current duel; when none exists, isHintShowed is still set
     * though nothing is shown.
     */
    public void tryShowHint(){
        ArtificialIntelligence.FutureMove future = ArtificialIntelligence.getHintMove(((GameScreen)NizamGame.getInstance().getScreen()).duel);
        if(future != null){
            showHint(future);
        } else {
            isHintShowed = true;
            Gdx.app.log(getClass().getName(), "there is no moves...");
        }
    }

    public void showHint(ArtificialIntelligence.FutureMove future){
        isHintShowed = true;
        hintsShowed++;
        float x,y;
        float deltaX;
        float deltaY;
        if(future.isRow){
            // The hand goes over the middle stone of the hinted line, centred on it horizontally
            // and at its bottom edge, then is offset by this group's position because it is not a
            // child of this group.
            x = stones[2][future.index].getX() + stoneWidth/2;
            y = stones[2][future.index].getY();
            // One cell in the hint's direction; a row hint with moveDirection -1 slides the hand
            // one cell left.
            deltaX = stoneWidth * future.moveDirection;
            deltaY = 0;
        } else {
            x = stones[future.index][2].getX() + stoneWidth/2;
            y = stones[future.index][2].getY();
            deltaX = 0;
            deltaY = stoneWidth * future.moveDirection;
        }
        x = x + getX();
        y = y + getY();

        hintHand.setPosition(x, y);
        hintHand.getColor().a = 0;
        // Each 1.2 s cycle moves the hand one cell over one second while it fades in (0.2 s),
        // holds (0.6 s) and fades out (0.2 s), then jumps it back; it loops until hideHint clears
        // it.
        hintHand.addAction(Actions.forever(Actions.sequence(
                Actions.parallel(
                        Actions.sequence(
                                Actions.alpha(1,0.2f),
                                Actions.delay(0.6f),
                                Actions.alpha(0,0.2f)
                        ),
                        Actions.moveBy(deltaX, deltaY, 1f)
                ),
                Actions.moveTo(x,y,0)
        )));
    }

    /**
     * Turns a single-finger drag into a row or column shift. touchDown records the touched cell,
     * touchDragged locks onto the first axis moved past 5 pixels and drags that line plus a
     * wrap-around copy with the finger, and touchUp commits or reverts. Once an axis is chosen, mI
     * (rows) or mJ (columns) is rewritten to 0 or 4 so it carries the direction in moveStone's
     * encoding.
     */
    public class GameListener extends InputListener {
        /**
         * startX/startY hold the touch-down point; tempX/tempY the last applied drag point, so
         * each drag event moves the line by the delta since then.
         */
        float startX, startY, tempX, tempY;
        public boolean isMoveAvailable = false;
        /**
         * Axis lock: once one is set, the other branch of touchDragged is skipped.
         */
        boolean moveX, moveY;
        /**
         * pointerId -1 means no touch is tracked; while one is, further touches are refused.
         */
        int mI = -1, mJ = -1, pointerId = -1;
        /**
         * Last drag direction, 1 or -1 (0 before any drag); a change rebuilds the wrap-around copy
         * on the other side.
         */
        int direction = 0;
        /**
         * Last event seen, kept so release can call touchUp outside a real touch.
         */
        InputEvent inputEvent;

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            if(!isEnabled) return false;
            // Also refuses a touch while another pointer is tracked, while the game is disabled,
            // or while the current player is the AI.
            if(pointerId != -1 || !NizamGame.isGameEnabled || ((GameScreen)(NizamGame.getInstance().getScreen())).duel.getCurrentPlayer() instanceof ArtificialIntelligence) return false;

            for (int i = 0; i < stones.length; i++) {
                for (int j = 0; j < stones[0].length; j++) {
                    // The first stone whose rectangle contains the point is taken; returning true
                    // makes scene2d deliver this touch's drag and up events to the listener.
                    if (stones[i][j].getRectangle().contains(x, y)) {
                        pointerId = pointer;
                        startX = x;
                        startY = y;
                        tempX = x;
                        tempY = y;
                        mI = i;
                        mJ = j;
                        return true;
                    }
                }

            }
            return false;
        }

        @Override
        public synchronized void touchDragged(InputEvent event, float x, float y, int pointer) {
            if(pointerId != pointer || !NizamGame.isGameEnabled){
                inputEvent = event;
                return;
            }
            if (mI != -1 && mJ != -1) {
                // Runs only after more than 5 pixels of horizontal movement and only before
                // vertical dragging starts; moveX is set first, so a move past 5 pixels on both
                // axes in one event locks horizontal.
                if (Math.abs(startX - x) > 5 && !moveY) {
                    float offset = x - startX;
                    // mI now encodes direction: 0 for a drag right, 4 for left.
                    mI = offset > 0 ? 0 : 4;
                    int tempDirection = offset > 0 ? 1 : -1;
                    if(direction != tempDirection){
                        direction = tempDirection;
                        if(tempStone != null) tempStone.remove();
                        // The copy mirrors the stone that would leave the opposite edge: a drag
                        // right copies stones[4][mJ] and places it at -stoneWidth; a drag left
                        // copies stones[0][mJ] at 5*stoneWidth.
                        tempStone = pooledStone.set(stones[mI == 0 ? 4 : 0][mJ]);
                        float startPos = mI == 0 ? -stoneWidth : 5*stoneWidth;
                        tempStone.setPosition(startPos, mJ*stoneHeight);
                        addActor(tempStone);
                    }
                    moveX = true;
                    // Past one cell of travel the line stops following the finger. Returning
                    // before tempX updates keeps the last applied point, so when the finger comes
                    // back within a cell the next delta moves the line straight to the finger's
                    // offset.
                    if (Math.abs(offset) > stoneWidth) return;
                    for (int i = 0; i < 5; i++) {
                        if(mJ == -1) return;
                        stones[i][mJ].setX(stones[i][mJ].getX() + x - tempX);
                    }
                    tempStone.setX(tempStone.getX() + x - tempX);
                }
                // Vertical mirror: mJ becomes 0 for an upward drag (y increasing) and 4 for
                // downward.
                if (Math.abs(startY - y) > 5 && !moveX) {
                    float offset = y - startY;
                    mJ = offset > 0 ? 0 : 4;
                    int tempDirection = offset > 0 ? 1 : -1;
                    if(direction != tempDirection){
                        direction = tempDirection;
                        if(tempStone != null) tempStone.remove();
                        tempStone = pooledStone.set(stones[mI][mJ == 0 ? 4 : 0]);
                        float startPos = mJ == 0 ? -stoneHeight : 5*stoneHeight;
                        tempStone.setPosition(mI*stoneWidth, startPos);
                        addActor(tempStone);
                    }
                    moveY = true;
                    if (Math.abs(offset) > stoneHeight) return;
                    for (int i = 0; i < 5; i++) {
                        if(mI == -1) return;
                        stones[mI][i].setY(stones[mI][i].getY() + y - tempY);
                    }
                    tempStone.setY(tempStone.getY() + y - tempY);
                }
            }

            tempX = x;
            tempY = y;
            inputEvent = event;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            // Clearing direction makes the next drag build a fresh copy.
            direction = 0;
            // Movement against the chosen direction doesn't count: for a right drag (mI == 0) x is
            // clamped to at least startX, otherwise to at most startX; y is treated the same way
            // using mJ.
            if (mI == 0) {
                if (x < startX) x = startX;
            } else if (x > startX)
                x = startX;
            if (mJ == 0) {
                if (y < startY) y = startY;
            }
            else if (y > startY)
                y = startY;
            // Commits past half a cell: with 100-pixel stones, releasing 60 pixels right of the
            // start shifts the row, while releasing 40 pixels away slides it back.
            if (moveX) {
                if (Math.abs(startX - x) > stoneWidth / 2) {
                    moveStone(mI, mJ, true);
                } else returnBack(mI, mJ, true);

            }

            if (moveY) {
                if (Math.abs(startY - y) > stoneHeight / 2) {
                    moveStone(mI, mJ, false);
                } else returnBack(mI, mJ, false);

            }
            mI = -1;
            mJ = -1;
            moveX = false;
            moveY = false;
            pointerId = -1;
        }

        /**
         * Ends a touch still tracked by replaying touchUp at the last drag point with the recorded
         * event, so the line is either committed or returned.
         */
        public void release() {
            if(inputEvent != null && mJ != -1 && mI != -1) touchUp(inputEvent, tempX, tempY, pointerId, 1);
        }
    }
}
