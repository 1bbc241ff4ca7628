/*
 * A base for image buttons: a region actor whose clicks, as ClickListener reports them, go to an
 * overridable click() that plays the button sound.
 */
package com.stfalcon.nizam.menu;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.stfalcon.nizam.base.ActorWithRegion;
import com.stfalcon.nizam.managers.AudioManager;
import com.stfalcon.nizam.managers.ResourceManager;

/**
 * A button drawn from one region and sized to it. A tap calls click(); Touchable.disabled or
 * hiding the button stops taps.
 */
public class ButtonActor extends ActorWithRegion {

    public ButtonActor(TextureRegion region) {
        super(region, 0, 0);
        // ClickListener reports a click only when the touch is released over the actor, so
        // dragging off the button does nothing.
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
        // The sound is fetched from ResourceManager's audio manager at tap time rather than held
        // by the button.
        AudioManager.playSound(ResourceManager.getInstance().audioManager.clickButtonSound);
    }
}
