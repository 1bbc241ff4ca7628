/*
 * A two-state toggle actor whose state is the public isOn flag, flipped by a tap or written
 * directly.
 */
package com.stfalcon.nizam.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * An on/off toggle: draws the on region while isOn, else the off one. Sized to the on region; a
 * tap calls click().
 */
public class Switcher extends Actor {
    /**
     * Starts true, so a new switch shows the on region. Writing the flag directly changes what is
     * drawn without going through click().
     */
    public boolean isOn = true;
    private final TextureRegion on;
    private final TextureRegion off;

    public Switcher(TextureRegion on, TextureRegion off) {
        this.on = on;
        this.off = off;
        // If the off region's own size differs, it is drawn stretched to this size.
        setSize(on.getRegionWidth(), on.getRegionHeight());
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                click();
            }
        });
    }

    /**
     * This only flips the flag, so a subclass that overrides it to react must call super to keep
     * the drawing in step.
     */
    public void click() {
        isOn = !isOn;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(isOn ? on : off, getX(), getY(), getWidth(), getHeight());
    }
}
