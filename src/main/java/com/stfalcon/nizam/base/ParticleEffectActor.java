/*
 * Wraps a borrowed particle effect in an actor so that scene2d actions can move it, and leaves the
 * actor clean when it goes back to its pool.
 */
package com.stfalcon.nizam.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;

/**
 * Shows a particle effect at the actor's position, so actions that move the actor move the
 * effect. Pooled by EffectPool; the effect itself belongs to whoever passed it to init.
 */
public class ParticleEffectActor extends Actor implements Pool.Poolable {
    private ParticleEffect effect;

    public void init(ParticleEffect effect, float x, float y) {
        this.effect = effect;
        setPosition(x, y);
    }

    public ParticleEffect getEffect() {
        return effect;
    }

    /**
     * The effect advances only while the actor is drawn.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        effect.setPosition(getX(), getY());
        // The effect's time steps by the frame's delta, not by the delta the stage was acted with.
        effect.draw(batch, Gdx.graphics.getDeltaTime());
    }

    @Override
    public void reset() {
        // Actions are cleared first so a reused actor carries no leftover moves. This also works
        // when the free is called from one of the actor's own actions.
        clearActions();
        remove();
        effect = null;
    }
}
