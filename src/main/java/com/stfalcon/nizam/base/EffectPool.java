/*
 * A pool that makes a fresh ParticleEffectActor whenever none is free.
 */
package com.stfalcon.nizam.base;

import com.badlogic.gdx.utils.Pool;

public class EffectPool extends Pool<ParticleEffectActor> {

    @Override
    protected ParticleEffectActor newObject() {
        return new ParticleEffectActor();
    }

}
