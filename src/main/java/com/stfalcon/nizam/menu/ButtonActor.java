package com.stfalcon.nizam.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.stfalcon.nizam.managers.AudioManager;
import com.stfalcon.nizam.managers.ResourceManager;

/**
 * A button drawn from one region and sized to it. A tap calls click(); Touchable.disabled or
 * hiding the button stops taps.
 */
public class ButtonActor extends Actor {
    private final TextureRegion region;

    public ButtonActor(TextureRegion region) {
        this.region = region;
        setSize(region.getRegionWidth(), region.getRegionHeight());
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                click();
            }
        });
    }

    /**
     * Plays the click sound. Subclasses add what the button does.
     */
    public void click() {
        AudioManager.playSound(ResourceManager.getInstance().audioManager.clickButtonSound);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(),
                getScaleX(), getScaleY(), getRotation());
    }
}
