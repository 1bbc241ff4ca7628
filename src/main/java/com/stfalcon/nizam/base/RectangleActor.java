/*
 * Draws a solid rectangle in the actor's colour by stretching a one-pixel white texture over its
 * bounds.
 */
package com.stfalcon.nizam.base;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * A filled rectangle of one colour: a white pixel stretched over the bounds and tinted. The stage
 * is not needed to draw through the batch.
 */
public class RectangleActor extends Actor {
    private final Texture texture;

    public RectangleActor(float x, float y, float width, float height, Color color, Stage stage) {
        setBounds(x, y, width, height);
        setColor(color);
        // The pixel is white so the batch tint alone sets the colour. The pixmap only serves as
        // the source for the texture and is disposed as soon as the texture is made.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        texture = new Texture(pixmap);
        pixmap.dispose();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        // The tint's alpha is multiplied by the parent's, so the rectangle fades along with its
        // group.
        batch.draw(texture, getX(), getY(), getWidth(), getHeight());
    }
}
