/*
 * Draws a bar from a fixed left cap, a middle piece stretched sideways to the progress, and a
 * right cap that follows the stretched end. setProgress clamps the value and updates a fraction,
 * and each draw rescales the middle and moves the right cap before drawing the children.
 */
package com.stfalcon.nizam.base;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ThreePartsProgressBar extends Group {
    public float currentProgress = 0;
    public float maxProgress = 100f;
    /**
     * Holds currentProgress / maxProgress, a fraction such as 0.5 for 50 out of 100; the
     * constructor replaces this starting 50.
     */
    public float currentProgressInPercent = 50;
    Image progressLeftTexturePart;
    Image progressRightTexturePart;
    Image progressScalableTexturePart;
    TextureRegion progressCenterTextureOrigin;
    private final int progressImageMaxLenght;

    public ThreePartsProgressBar(TextureRegion pProgressLeftTexture, TextureRegion pProgressScalableTexture, TextureRegion pProgressRightTexture, float pCurrentProgress) {
        progressLeftTexturePart = new Image(pProgressLeftTexture);
        progressRightTexturePart = new Image(pProgressRightTexture);
        progressCenterTextureOrigin = pProgressScalableTexture;
        progressScalableTexturePart = new Image(progressCenterTextureOrigin);
        // Overlaps the left cap by one pixel; an origin x of 0 makes the scale stretch rightward
        // from this point.
        progressScalableTexturePart.setPosition(progressLeftTexturePart.getWidth() - 1, 0);
        progressScalableTexturePart.setOriginX(0f);
        progressRightTexturePart.setPosition(progressScalableTexturePart.getX() + progressScalableTexturePart.getWidth() - 2, 0);

        setWidth(progressLeftTexturePart.getWidth() + progressScalableTexturePart.getWidth() + progressRightTexturePart.getWidth());
        setHeight(progressLeftTexturePart.getHeight());

        addActor(progressLeftTexturePart);
        addActor(progressRightTexturePart);
        // Added after the right cap, so the middle draws over it where they meet.
        addActor(progressScalableTexturePart);

        progressImageMaxLenght = pProgressScalableTexture.getRegionWidth();

        currentProgress = pCurrentProgress;
        updateCurrentProgress();

    }

    private void prepare() {
        // Puts the right cap at the scaled end less one pixel: with the middle at x 9 and 100
        // wide, progress 40 gives 9 + 40 - 1 = 48.
        progressRightTexturePart.setPosition(progressScalableTexturePart.getX() + progressScalableTexturePart.getWidth() * progressScalableTexturePart.getScaleX() - 1, 0);
    }

    private void updateCurrentProgress() {
        currentProgressInPercent = currentProgress/maxProgress;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Scaled by currentProgress out of 100 and read at every draw, so a change shows on the
        // next frame.
        progressScalableTexturePart.setScaleX(currentProgress / 100f);
        prepare();
        super.draw(batch, parentAlpha);
    }

    public void setProgress(float pProgress) {
        // Clamps to the range 0 to maxProgress, so -5 becomes 0 and, with the default maximum, 150
        // becomes 100.
        if(pProgress < 0) pProgress = 0;
        currentProgress = pProgress > maxProgress? maxProgress: pProgress;
        updateCurrentProgress();
        onProgressChanged();
    }

    public void onProgressChanged() {
    }
}
