package com.stfalcon.nizam.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.managers.ResourceManager;
import com.stfalcon.nizam.parallax.ParallaxBackground;
import com.stfalcon.nizam.parallax.ParallaxLayer;

/**
 * Base for every screen. Each show() builds a fresh Stage (disposing the one it replaces) and gives
 * it input, so subclasses must call super.show() before they touch stage.
 */
public abstract class BaseScreen implements Screen {
    public Stage stage;
    protected ParallaxBackground parallaxBackground;


    @Override
    public void render(float delta) {
        if (stage != null) {
            stage.act(delta);
            stage.draw();
        }
    }

    @Override
    public void resize(int width, int height) {
        // Assumes show() has already created the stage; a resize before the first show would
        // throw.
        stage.getViewport().update(width, height);
    }

    @Override
    public void show() {
        // ExtendViewport keeps the virtual size as a minimum and extends one axis to fill the
        // screen, so stage width or height can exceed NizamGame.viewportWidth or viewportHeight.
        // The stage of an earlier show is no longer drawn once this one replaces it.
        if (stage != null) {
            stage.dispose();
        }
        stage = new Stage(new ExtendViewport(NizamGame.viewportWidth, NizamGame.viewportHeight)) {
            @Override
            public boolean keyUp(int keyCode) {
                if (keyCode == Input.Keys.BACK) {
                    Gdx.app.log("Menu", "Quit");
                    onBackKeyPressed();
                }
                // super.keyUp is never called, so no actor receives key-up events, and false
                // reports the key as unhandled.
                return false;
            }
        };
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /**
     * The stage is not disposed here: ScreenManager disposes screens that are still current (the
     * in-game surrender) or still inside their own render (a game's end), whose stage is drawn
     * afterwards.
     */
    @Override
    public void dispose() {
    }

    public abstract void onBackKeyPressed();

    public void fadeInEffect() {
        // The overlay covers the current stage size. It starts opaque and fades to transparent
        // over 0.4 s, then leaves the stage. Its hit() returns null, so it never blocks touches.
        final Actor overlay = getSubstrate(stage.getWidth(), stage.getHeight());
        stage.addActor(overlay);
        overlay.addAction(Actions.sequence(Actions.alpha(0f, .4f), Actions.removeActor()));
    }

    public void fadeOutEffect(final FadeListener fadeListener) {
        final Actor overlay = getSubstrate(stage.getWidth(), stage.getHeight());
        // Starts transparent and becomes opaque over 0.2 s. The listener fires only once the
        // screen is fully black.
        overlay.getColor().a = 0f;
        stage.addActor(overlay);
        overlay.addAction(Actions.sequence(Actions.alpha(1f, 0.2f), Actions.run(new Runnable() {
            @Override
            public void run() {
                // Deferred to the next frame, outside the stage's act pass, so the listener can
                // switch or dispose screens without doing so mid-update.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        fadeListener.onFade();
                        overlay.remove();
                    }
                });
            }
        })));
    }

    private Image getSubstrate(float width, float height) {
        // The size is truncated to whole pixels, so a 1280.6 px stage gives a 1280 px overlay.
        Pixmap pixmap = new Pixmap((int) width, (int) height, Pixmap.Format.RGBA4444);
        pixmap.setColor(0, 0, 0, 1);
        pixmap.fill();
        final Texture texture = new Texture(pixmap);
        pixmap.dispose();
        return new Image(texture) {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                return null;
            }

            // The overlay is drawn only while on the stage, so its texture ends when it leaves.
            @Override
            public boolean remove() {
                texture.dispose();
                return super.remove();
            }
        };
    }

    /**
     * Layers go in array order, and the first vector's x rises from 0 to 5, with bg-4 placed
     * before bg-3. The overall size comes from region bg-0. findRegion returns null for a missing
     * name, which would throw here.
     */
    protected void createParallax() {
        parallaxBackground = new ParallaxBackground(new ParallaxLayer[]{
                new ParallaxLayer(ResourceManager.getInstance().getParallaxAtlas1().findRegion("bg-0"),
                        new Vector2(0, 0), new Vector2(0, 0), new Vector2(0, 0)),
                new ParallaxLayer(ResourceManager.getInstance().getParallaxAtlas1().findRegion("bg-1"),
                        new Vector2(0.5f, 0), new Vector2(0, 0), new Vector2(0, 0)),
                new ParallaxLayer(ResourceManager.getInstance().getParallaxAtlas1().findRegion("bg-2"),
                        new Vector2(1f, 0), new Vector2(0, 165), new Vector2(0, 500)),
                new ParallaxLayer(ResourceManager.getInstance().getParallaxAtlas1().findRegion("bg-4"),
                        new Vector2(2f, 0), new Vector2(0, 300), new Vector2(0, 165)),
                new ParallaxLayer(ResourceManager.getInstance().getParallaxAtlas1().findRegion("bg-3"),
                        new Vector2(3f, 0), new Vector2(0, 70), new Vector2(0, 1000)),
                new ParallaxLayer(ResourceManager.getInstance().getParallaxAtlas2().findRegion("bg-5"),
                        new Vector2(5f, 0), new Vector2(0, 0), new Vector2(0, 300)),
        },
                ResourceManager.getInstance().getParallaxAtlas1().findRegion("bg-0").getRegionWidth(),
                ResourceManager.getInstance().getParallaxAtlas1().findRegion("bg-0").getRegionHeight(),
                new Vector2(5, 0));
    }

    /**
     * Called on the render thread while the screen is fully black, before the overlay is removed.
     */
    public interface FadeListener {
        void onFade();
    }
}
