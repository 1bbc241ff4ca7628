package com.stfalcon.nizam.tables.GameTables;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.stfalcon.nizam.managers.AudioManager;
import com.stfalcon.nizam.managers.ResourceManager;

/**
 * Tile highlight drawn with the actor's own colour. It is invisible until setCombo(true) raises
 * its alpha.
 */
public class StonePlatform extends Actor {

    private TextureRegion textureRegion;
    private boolean isBlinking = false;

    public StonePlatform(float x, float y, float width, float height) {
        setPosition(x, y);
        setSize(width, height);
        textureRegion = ResourceManager.getInstance().getGameUIAtlas().findRegion("tile-active");
        getColor().a = 0f;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The batch colour is set so that alpha actions on this actor fade the tile.
        super.draw(batch, parentAlpha);
        batch.setColor(getColor());
        batch.draw(textureRegion, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
    }

    /**
     * Swaps only the texture. Visibility is left unchanged.
     */
    public void setOwner(boolean isEnemyColor) {
        if (isEnemyColor) {
            textureRegion = ResourceManager.getInstance().getGameUIAtlas().findRegion("tile-glow-red");
        } else {
            textureRegion = ResourceManager.getInstance().getGameUIAtlas().findRegion("tile-active");
        }
    }

    /**
     * Blinks three times and then stays lit. The timing is 6 × 0.05 s + 0.35 s = 0.65 s. The flag
     * is set at once, so later true calls skip the sound and do not restart the blink.
     */
    public void setCombo(boolean isCombo) {
        if (isCombo) {
            if (!isBlinking) {
                isBlinking = true;
                AudioManager.playSound(ResourceManager.getInstance().audioManager.lightUpSound);
                addAction(
                        sequence(
                                alpha(1f, 0.05f),
                                alpha(0.1f, 0.05f),
                                alpha(1f, 0.05f),
                                alpha(0.1f, 0.05f),
                                alpha(1f, 0.05f),
                                alpha(0.1f, 0.05f),
                                alpha(1f, 0.35f)
                        )
                );
            }
        } else {
            // Clears the flag at once, stops a blink still running and fades the tile out over
            // 0.5 s, even if it was never lit.
            clearActions();
            addAction(
                    sequence(
                            run(new Runnable() {
                                @Override
                                public void run() {
                                    isBlinking = false;
                                }
                            }),
                            alpha(0f, 0.5f)
                    )
            );
        }
    }

}
