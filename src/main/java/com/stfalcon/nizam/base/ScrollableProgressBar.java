/*
 * A draggable slider whose fill follows currentProgress, a percentage from 0 to 100. Drags and
 * touch-ups turn the touch x into a fraction of the fill texture's width and pass it to
 * setProgress. setProgress snaps values near either end and turns the bar off at zero. swtich
 * toggles between off and the last level, and subclasses learn of changes through
 * onProgressChanged.
 */
package com.stfalcon.nizam.base;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.stfalcon.nizam.utils.TexturePart;

public class ScrollableProgressBar extends Group {
    Image barImage;
    public float currentProgress = 0;
    public float maxProgress = 100f;
    final TexturePart progressTexturePart;
    float progressImageMaxLenght;
    public boolean isEnabled = true;
    /**
     * The level to restore when swtich turns the bar back on; 0 makes it fall back to 60.
     */
    private float previousProgress;


    public ScrollableProgressBar(TextureRegion pBarTexture, TextureRegion pProgressTexture, float pProgressX, float pProgressY, float pCurrentProgress) {
        progressTexturePart = new TexturePart(pProgressTexture, pProgressX, pProgressY);
        barImage = new Image(pBarTexture);
        addActor(progressTexturePart);
        addActor(barImage);

        progressImageMaxLenght = pProgressTexture.getRegionWidth();

        currentProgress = pCurrentProgress;
        setWidth(barImage.getWidth());
        setHeight(barImage.getHeight());
        setBounds(0, 0, getWidth(), getHeight());
        addListener(new ProgressDragListener());
    }

    /**
     * Turning off saves the level and zeroes it, and setProgress clears isEnabled. Turning on
     * restores the saved level: 60 becomes setProgress(0.6), currentProgress becomes 60, and
     * isEnabled flips to true.
     */
    public void swtich() {
        if(isEnabled) {
            previousProgress = currentProgress;
            currentProgress = 0;
            setProgress(0f, true);
        } else {
            if(previousProgress == 0f) {
                previousProgress = 60f;
            }
            currentProgress = previousProgress;
            setProgress(currentProgress/100f, true);
            isEnabled = !isEnabled;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The percentage is truncated to an int, so 62.7 is passed as 62.
        progressTexturePart.setEndPercentX((int) currentProgress);
        super.draw(batch, parentAlpha);
    }

    /**
     * Takes a fraction, not a percentage. Below 0.05 it becomes 0 and disables the bar, above 0.95
     * it becomes 1, and 0.5 gives 50. It never sets isEnabled to true; callers do that first.
     */
    public void setProgress(float pProgress, boolean isTouchUp) {
        if (pProgress < 0.05f) {
            pProgress = 0f;
            isEnabled = false;
        }
        currentProgress = 100 * (pProgress > 0.95f ? 1 : pProgress);
        onProgressChanged(isTouchUp);
    }

    public void onProgressChanged(boolean isTouchUp) {
    }


    public class ProgressDragListener extends DragListener {
        @Override
        public void drag(InputEvent event, float x, float y, int pointer) {
            // Touches left of the fill's start are ignored. A drag that lands in the off zone
            // zeroes previousProgress, so a later swtich restores 60, not an older level.
            if (x - progressTexturePart.getX() > 0) {
                isEnabled = true;
                setProgress((x - progressTexturePart.getX()) / progressImageMaxLenght, false);
                if(!isEnabled) {
                    previousProgress = 0f;
                }

            }
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            if (x - progressTexturePart.getX() > 0) {
                isEnabled = true;
                setProgress((x - progressTexturePart.getX()) / progressImageMaxLenght, true);
                if(!isEnabled) {
                    previousProgress = 0f;
                }
            }
            super.touchUp(event, x, y, pointer, button);
        }
    }
}
