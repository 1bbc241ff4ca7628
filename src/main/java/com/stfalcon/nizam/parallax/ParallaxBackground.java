/*
 * Scrolls several tiled layers across a view of fixed size. render adds speed times delta to one
 * shared offset, and each layer shifts by its own ratio of that offset, so layers can move at
 * different rates.
 */
package com.stfalcon.nizam.parallax;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

/**
 * Layers scrolling at their own rates over a width x height view stretched to the screen. It draws
 * with a SpriteBatch of its own and ends it in render(): the game's batch stays open until after
 * the stage, so what is drawn into that one lands on top of the UI.
 */
public class ParallaxBackground {
    private final ParallaxLayer[] layers;
    private final Vector2 speed;
    private final Vector2 scroll = new Vector2();
    private final OrthographicCamera camera = new OrthographicCamera();
    private final SpriteBatch batch = new SpriteBatch();

    public ParallaxBackground(ParallaxLayer[] layers, float width, float height, Vector2 speed) {
        this.layers = layers;
        this.speed = speed;
        camera.setToOrtho(false, width, height);
        // Set only once, so the view stays width by height whatever the screen size, and the GL
        // viewport stretches it.
        batch.setProjectionMatrix(camera.combined);
    }

    /**
     * Moves by speed times delta and draws each layer tiled over the view, shifted by its ratio of
     * the distance moved.
     */
    public void render(float delta) {
        scroll.mulAdd(speed, delta);
        batch.begin();
        for (ParallaxLayer layer : layers) {
            float stepX = layer.region.getRegionWidth() + layer.padding.x;
            float stepY = layer.region.getRegionHeight() + layer.padding.y;
            // Java's % keeps the dividend's sign, so for a forward scroll the first tile starts in
            // (-step, 0] and the loops cover the view to its far edge. Example: a 100-wide region
            // with padding 20 gives a step of 120; scroll 250 at ratio 0.5 is 125, and -125 % 120
            // is -5, so tiles sit at -5, 115, 235 and onward.
            float startX = -(scroll.x * layer.parallaxRatio.x) % stepX;
            float startY = -(scroll.y * layer.parallaxRatio.y) % stepY;
            for (float x = startX; x < camera.viewportWidth; x += stepX) {
                for (float y = startY; y < camera.viewportHeight; y += stepY) {
                    batch.draw(layer.region, x + layer.startPosition.x, y + layer.startPosition.y);
                }
            }
        }
        batch.end();
    }
}
