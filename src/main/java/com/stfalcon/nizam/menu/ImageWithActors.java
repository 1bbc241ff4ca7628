/*
 * Wraps one Image in a scene2d Group so other actors can be layered over it, and keeps the group's
 * size equal to the image it shows. Both constructors add the image as the first child, and
 * setRegion swaps its drawable in place.
 */
package com.stfalcon.nizam.menu;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class ImageWithActors extends Group {

    private Texture texture;
    private TextureRegion region;
    private Image image;

    public ImageWithActors(Texture texture) {
        this.texture = texture;
        image = new Image(texture);

        addActor(image);
        setSize(texture.getWidth(), texture.getHeight());
    }

    public ImageWithActors(TextureRegion texture) {
        region = texture;
        image = new Image(region);

        addActor(image);
        setSize(image.getWidth(), image.getHeight());
    }

    public void setRegion(TextureRegion newRegion) {
        this.region = newRegion;
        // Reusing the same Image keeps it as the first child, so actors added later are still
        // drawn above it.
        image.setDrawable(new TextureRegionDrawable(newRegion));
        setSize(newRegion.getRegionWidth(), newRegion.getRegionHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }
}
