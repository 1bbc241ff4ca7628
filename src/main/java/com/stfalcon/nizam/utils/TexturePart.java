/*
 * Draws a window of a texture region given in percents, cutting the source rectangle on every draw
 * from the current start and end values. The percents can change between frames through the
 * setters, and draw recomputes every clip field from them each time, so those fields hold only the
 * last frame's values.
 */
package com.stfalcon.nizam.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Draws the part of a region between the start and end percents on each axis (0 and 100 by
 * default). X counts from the left, Y from the top of the texture, and the part keeps the place
 * it has in the whole region: with startPercentY 75 only the bottom quarter shows, at the bottom.
 */
public class TexturePart extends Actor {
    protected Texture tex;
    protected Vector2 position;
    protected int srcX;
    protected int srcY;
    protected int srcWidth;
    protected int srcHeight;
    protected float startPercentX = 0;
    protected float endPercentX = 100;
    protected float startPercentY = 0;
    protected float endPercentY = 100;
    protected int clipSrcWidth;
    protected int clipSrcHeight;
    protected int clipWidth;
    protected int clipHeight;
    protected int targetWidth;
    protected int targetHeight;
    protected float srcTargetRatioX;
    protected float srcTargetRatioY;

    public TexturePart(TextureRegion region, float x, float y) {
        tex = region.getTexture();
        position = new Vector2(x, y);
        srcX = region.getRegionX();
        srcY = region.getRegionY();
        srcWidth = region.getRegionWidth();
        srcHeight = region.getRegionHeight();
        targetWidth = srcWidth;
        targetHeight = srcHeight;
        // The target sizes are set equal to the source sizes, so both ratios are 1 and a clipped
        // part draws at its source pixel size.
        srcTargetRatioX = (float) targetWidth / srcWidth;
        srcTargetRatioY = (float) targetHeight / srcHeight;
        // Drawing uses position, which is fixed here, and not getX/getY, so moving the actor later
        // does not move what is drawn.
        setBounds(x, y, targetWidth, targetHeight);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The result is truncated to whole pixels, and start and end in either order give the same
        // width. For example, srcWidth 200 with endPercentX 40 clips 80 pixels, starting at srcX.
        clipSrcWidth = (int) (Math.abs(startPercentX - endPercentX) / 100 * srcWidth);
        clipSrcHeight = (int) (Math.abs(startPercentY - endPercentY) / 100 * srcHeight);

        int sx = srcX + (int) (startPercentX / 100 * srcWidth);
        // Source Y counts from the texture's top: srcHeight 100 and startPercentY 75 start the cut
        // at srcY + 75 and take 25 rows.
        int sy = srcY + (int) (startPercentY / 100 * srcHeight);
        // The part's left edge follows the start percent, its bottom edge the end percent.
        float dx = startPercentX / 100 * targetWidth;
        // With endPercentY 100 the part sits at dy 0, the bottom of the bounds; endPercentY 50
        // lifts it to half the height.
        float dy = (100 - endPercentY) / 100 * targetHeight;

        clipWidth = (int) (srcTargetRatioX * clipSrcWidth);
        clipHeight = (int) (srcTargetRatioY * clipSrcHeight);

        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        // With scale 1 and rotation 0 the origin has no effect. This Texture overload takes srcY
        // from the top, which is why the Y percents run downward.
        batch.draw(tex, dx + position.x, dy + position.y, targetWidth / 2, targetHeight / 2,
                clipWidth, clipHeight, 1f, 1f, 0, sx, sy, clipSrcWidth, clipSrcHeight, false, false);
    }

    public void setEndPercentX(float endPercentX) {
        // There is no range check, so percents outside 0 to 100 cut outside the region.
        this.endPercentX = endPercentX;
    }

    public float getEndPercentX() {
        return endPercentX;
    }

    public void setStartPercentY(float startPercentY) {
        this.startPercentY = startPercentY;
    }

    public float getStartPercentY() {
        return startPercentY;
    }

    public void setEndPercentY(float endPercentY) {
        this.endPercentY = endPercentY;
    }
}
