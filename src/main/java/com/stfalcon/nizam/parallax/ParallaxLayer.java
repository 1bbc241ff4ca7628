/*
 * Plain settings for one parallax layer, read directly by ParallaxBackground through package
 * access.
 */
package com.stfalcon.nizam.parallax;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

/**
 * One tiled layer of a ParallaxBackground. parallaxRatio scales how far the layer moves with the
 * background, startPosition offsets its first tile, padding is the gap between tiles.
 */
public class ParallaxLayer {
    TextureRegion region;
    Vector2 parallaxRatio;
    Vector2 startPosition;
    Vector2 padding;

    public ParallaxLayer(TextureRegion region, Vector2 parallaxRatio, Vector2 startPosition, Vector2 padding) {
        // The vectors are stored, not copied, so changing one afterwards changes how the layer
        // draws.
        this.region = region;
        this.parallaxRatio = parallaxRatio;
        this.startPosition = startPosition;
        this.padding = padding;
    }
}
