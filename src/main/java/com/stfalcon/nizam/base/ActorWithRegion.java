/*
 * A scene2d actor that draws a single texture region with the actor's position, origin, scale,
 * rotation and tint applied.
 */
package com.stfalcon.nizam.base;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * An actor that draws one region, sized to the region it was built with.
 */
public class ActorWithRegion extends Actor {
    private TextureRegion region;

    public ActorWithRegion(TextureRegion region, float x, float y) {
        this.region = region;
        setBounds(x, y, region.getRegionWidth(), region.getRegionHeight());
    }

    /**
     * Swaps the drawn region and keeps the actor's size.
     */
    public void setTextureRegion(TextureRegion region) {
        this.region = region;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        // Width and height come from the bounds, not from the region, so a region swapped in later
        // is stretched to the first one's size. Alpha is the actor's times the parent's: 0.5 under
        // a 0.5 parent draws at 0.25.
        batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(),
                getScaleX(), getScaleY(), getRotation());
    }
}
