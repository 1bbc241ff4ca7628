/*
 * Represents a straight run of stones on the board as a pooled object. init records each cell's
 * position and stone reference from the field grid, starting at (x, y) and stepping along y if
 * vertical, otherwise along x. Type-counting queries decide whether the run holds special stones
 * and which stone to create. destroy passes the combo to the shared lighter, and explodeAllStones
 * chains explosions stone by stone. init appends without clearing, so reset must run before an
 * instance is reused.
 */
package com.stfalcon.nizam.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.base.ParticleEffectActor;
import com.stfalcon.nizam.base.Point;
import com.stfalcon.nizam.game.entities.MagicColor;
import com.stfalcon.nizam.game.entities.Stone;
import com.stfalcon.nizam.managers.AudioManager;
import com.stfalcon.nizam.managers.ResourceManager;
import com.stfalcon.nizam.screens.GameScreen;
import com.stfalcon.nizam.tables.GameTables.Field;

public class Combo implements Comparable<Combo>, Pool.Poolable {

    public int count;
    public MagicColor magicColor;
    public boolean isVertical;
    public int x;
    public int y;
    /**
     * Filled in step with comboPositions, so index i in both lists refers to the same cell.
     */
    private Array<Stone> comboStones = new Array<Stone>();
    private Array<Point> comboPositions = new Array<Point>();
    public ParticleEffectActor magicEffect;


    /**
     * @param count    count of stones in this combo
     * @param x          x position of first stone
     * @param y          y position of first stone
     */
    public void init(int count, MagicColor magicColor, boolean isVertical, int x, int y, Field field) {
        this.count = count;
        this.magicColor = magicColor;
        this.isVertical = isVertical;
        this.x = x;
        this.y = y;
        // Example: count 3, horizontal, x=2, y=5 adds points (2,5), (3,5), (4,5). The caller must
        // keep the run inside field.stones, or the array access throws.
        for (int i = 0; i < count; i++) {
            if (isVertical) {
                comboPositions.add(new Point(x, y + i));
                comboStones.add(field.stones[x][y + i]);
            } else {
                comboPositions.add(new Point(x + i, y));
                comboStones.add(field.stones[x + i][y]);
            }
        }
    }

    /**
     * Stops scanning at the first stone whose type is not SIMPLE.
     */
    public boolean isHaveSpecStones() {
        boolean result = false;
        for (Stone stone : comboStones) {
            if (stone.getType() != Stone.SIMPLE) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * @return 0 if no stone can be created, 1 if more than two stones are of type 0,
     *         otherwise 2 if more than two stones are of type 1
     */
    public int getStoneTypeToCreate() {
        int result = 0;

        int regularStones = 0;
        int specialStones = 0;
        for (Stone stone : comboStones) {
            if (stone.getType() == Stone.SIMPLE) regularStones++;
            if (stone.getType() == Stone.SPECIAL) specialStones++;
        }

        // Example: three SIMPLE stones give SPECIAL; two SIMPLE plus three SPECIAL give MEGA; two
        // of each leave result at 0.
        if (regularStones <= 2) {
            if (specialStones > 2) {
                result = Stone.MEGA;
            }
        } else {
            result = Stone.SPECIAL;
        }

        return result;
    }

    public void destroy() {
        GameScreen.comboLighter.lightUpCombo(this);
    }

    /**
     * Explodes the stone at the given index and then, one after another, the following stones.
     */
    private void explodeStone(final int index){
        Stone s = comboStones.get(index);
        s.addExplosion();
        // Volume is drawn from 0.1 up to, but not including, 1.0.
        AudioManager.playSound(ResourceManager.getInstance().audioManager.explosionSound,
                NizamGame.getInstance().random.nextFloat()*0.9f + 0.1f);

        // The run action inside the parallel starts as soon as the 0.1s delay ends, so the next
        // stone explodes while this one fades. Explosions therefore advance 0.1s apart, and the
        // recursion ends at the last index.
        s.addAction(
                Actions.sequence(
                        Actions.delay(0.1f),
                        Actions.parallel(
                                Actions.alpha(0f, 0.5f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (index < comboStones.size - 1) explodeStone(index + 1);
                                    }
                                })
                        )
                )
        );
    }

    public void explodeAllStones(){
       Gdx.app.log("COMBOS3 ",this.toString());
        // Needs at least one stone, because get(0) on an empty Array throws.
        explodeStone(0);
    }


    @Override
    public int hashCode() {
        // Built from position, length and orientation only; magicColor does not affect the hash.
        return ("x" + x).hashCode() * ("y" + y).hashCode() * ("c" + count).hashCode() + ("vert" + isVertical).hashCode();
    }

    @Override
    public String toString() {
        return "Combo: " + x + " " + y + " " + count + " hash: " + hashCode();
    }

    public Array<Point> getComboPositions() {
        return comboPositions;
    }

    @Override
    public int compareTo(Combo o) {
        // Orders combos by y alone, so combos in the same row compare as equal whatever their x.
        return (y > o.y) ? 1 : ((y < o.y) ? -1 : 0);
    }

    public int getSpecStoneCount(){
        int c = 0;
        for (Stone stone : comboStones) {
            if (stone.getType() == Stone.SPECIAL) c++;
        }
        return c;
    }

    @Override
    public void reset() {
        // Only the lists are cleared; the scalar fields keep their values until the next init
        // overwrites them.
        comboStones.clear();
        comboPositions.clear();
    }
}
