/*
 * Plays pooled flash animations over lines of stones on a Field and makes those stones explode
 * while the flash runs. Each light-up call takes a sprite from the pool, sizes and rotates it to
 * cover the line, adds it to the field's foreground and starts it. The start callback waits 0.2 s
 * and sets off the explosions, and the finish callback removes the sprite and returns it to the
 * pool. lightUpCombo leaves the exploding to the Combo, while lightUpMegaExplosion explodes the
 * given stones one after another through explodeStone.
 */
package com.stfalcon.nizam.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.base.AnimatedSprite;
import com.stfalcon.nizam.game.Combo;
import com.stfalcon.nizam.game.entities.Stone;
import com.stfalcon.nizam.managers.AudioManager;
import com.stfalcon.nizam.managers.ResourceManager;
import com.stfalcon.nizam.tables.GameTables.Field;

public class ComboLighter {

    private final Pool<AnimatedSprite> animatedSpritePool = new Pool<AnimatedSprite>() {
        @Override
        protected AnimatedSprite newObject() {
            return new AnimatedSprite(ResourceManager.getInstance().flash, 6, 3, 0.05f, Animation.PlayMode.NORMAL);
        }
    };

    private Field field;

    private float delayForExplosions = 0.2f;

    /**
     * The strip is one stone height per combo stone: a count of 3 with 80-px stones gives a 240-px
     * strip. A horizontal combo turns the strip by -90° and lifts it one stone height to offset
     * the turn. field.stones[0][0] is the size reference, so all stones are taken to share one
     * size.
     */
    public synchronized void lightUpCombo(final Combo combo){
        final AnimatedSprite flash = animatedSpritePool.obtain();
        flash.init();
        flash.update();
        flash.setColor(1f, 1f, 1f, 1f);
        Gdx.app.log("COMBOS1 ", combo.toString());
        flash.setAnimationListener(new AnimatedSprite.AnimationListener() {
            @Override
            public void onAnimationStart() {
                flash.addAction(Actions.sequence(Actions.delay(delayForExplosions), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        Gdx.app.log("COMBOS2 ", combo.toString());
                        combo.explodeAllStones();
                    }
                })));
            }

            @Override
            public void onAnimationFinished() {
                flash.isAnimated = false;
                flash.remove();
                // Freeing only after the animation ends keeps a running flash from being handed
                // out a second time.
                animatedSpritePool.free(flash);
            }
        });
        flash.setHeight(field.stones[0][0].getHeight() * combo.count);
        flash.setRotation(combo.isVertical ? 0 : -90);
        flash.setPosition(field.stones[combo.x][combo.y].getX(), field.stones[combo.x][combo.y].getY());
        if(!combo.isVertical){
            flash.setY(flash.getY() + field.stones[0][0].getHeight());
        }
        field.foreground.addActor(flash);
        flash.startAnimation();
    }

    /**
     * x and y are grid indices, scaled by the first stone's width and height, so stones must hold
     * at least one element. Example, horizontal and not left, x = 2, y = 3, 80-px stones: x
     * becomes 3, giving a position of (240, 320) before the -90° turn. A vertical left strip has
     * its row forced to 0.
     */
    public void lightUpMegaExplosion(int x, int y, final Array<Stone> stones, final boolean isVertical, final boolean isLeft){
        final AnimatedSprite flash = animatedSpritePool.obtain();
        flash.init();
        flash.update();
        flash.setColor(1f, 0.25f, 0.25f, 1f);
        flash.setAnimationListener(new AnimatedSprite.AnimationListener() {
            @Override
            public void onAnimationStart() {
                Gdx.app.log(getClass().getName(), "Animation start");
                flash.addAction(Actions.sequence(Actions.delay(delayForExplosions), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        explodeStone(0, stones);
                    }
                })));
            }

            @Override
            public void onAnimationFinished() {
                flash.isAnimated = false;
                flash.remove();
                animatedSpritePool.free(flash);
            }
        });
        flash.setHeight(stones.get(0).getHeight() * stones.size);
        flash.setRotation(isVertical ? 0 : -90);
        if(!isVertical){
            if(isLeft){
                x = 0;
            } else {
                x += 1;
            }
        }


        float posX = x * stones.get(0).getWidth();
        float posY = y + 1;

        if(isVertical && isLeft){
            posY = 0;
        }

        flash.setPosition(posX,  stones.get(0).getHeight() * posY);

        field.foreground.addActor(flash);
        flash.startAnimation();
    }

    /**
     * Each stone starts the next one 0.1 s after its own explosion, at the moment its 0.5 s fade
     * begins, so four stones start at 0, 0.1, 0.2 and 0.3 s. The chain stops at the last index.
     * The sound value is random, from 0.1 up to but not including 1.0.
     */
    private void explodeStone(final int index, final Array<Stone> stones){
        final Stone stone = stones.get(index);
        stone.addExplosion();
        AudioManager.playSound(ResourceManager.getInstance().audioManager.explosionSound, NizamGame.getInstance().random.nextFloat() * 0.9f + 0.1f);

        stone.addAction(
                Actions.sequence(
                        Actions.delay(0.1f),
                        Actions.parallel(
                                Actions.alpha(0f, 0.5f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(index < stones.size - 1){
                                            explodeStone(index + 1, stones);
                                        }
                                    }
                                })
                        )
                )
        );
    }

    public ComboLighter(Field field) {
        // Creates a sprite ahead of time and returns it to the pool, so a later flash can reuse
        // it.
        animatedSpritePool.free(animatedSpritePool.obtain());
        animatedSpritePool.free(animatedSpritePool.obtain());
        animatedSpritePool.free(animatedSpritePool.obtain());
        animatedSpritePool.free(animatedSpritePool.obtain());
        animatedSpritePool.free(animatedSpritePool.obtain());
        this.field = field;
    }
}
