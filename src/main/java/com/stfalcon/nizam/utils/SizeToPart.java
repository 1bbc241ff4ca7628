/*
 * Moves the TexturePart's end percent on X from its value at the start toward endWidth over the
 * action's duration.
 */
package com.stfalcon.nizam.utils;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class SizeToPart extends TemporalAction {
    private float startWidth, startHeight;
    private float endWidth, endHeight;

    protected void begin() {
        startWidth = ((TexturePart) actor).getEndPercentX();
        startHeight = ((TexturePart) actor).getEndPercentX();
    }

    /**
     * Each frame the value is truncated to an int: going from 0 to 100, percent 0.555 sets 55.
     */
    protected void update(float percent) {
        ((TexturePart) actor).setEndPercentX((int)(startWidth + (endWidth - startWidth) * percent));
    }

    public void setSize(float width) {
        endWidth = width;
    }

    public float getWidth() {
        return endWidth;
    }

    public void setWidth(float width) {
        endWidth = width;
    }
}
