/*
 * Runs the libGDX application. The single NizamGame object, reached through getInstance, owns the
 * shared SpriteBatch and the platform hooks for sharing, analytics and multiplayer. create must
 * run before render, because it builds the batch, hands this game to ScreenManager, opens the
 * loading screen and loads saved progress. Each frame clears the screen, opens the batch, lets the
 * current screen draw, and adds the version label before closing the batch.
 */
package com.stfalcon.nizam;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.stfalcon.nizam.analytics.Analytics;
import com.stfalcon.nizam.base.GameInterface;
import com.stfalcon.nizam.managers.ProgressManager;
import com.stfalcon.nizam.managers.ResourceManager;
import com.stfalcon.nizam.managers.ScreenManager;
import com.stfalcon.nizam.multiplayer.IMultiplayer;
import com.stfalcon.nizam.screens.BaseScreen;
import com.stfalcon.nizam.screens.Screens;

import java.util.Random;
import java.util.UUID;

public class NizamGame extends Game {
    public static final String PREF_NAME = "nizam";
    public static final String PREF_PROGRESS = PREF_NAME + "_progress";

    public static final String version = "1.2.5";

    public static float viewportWidth = 1280;
    public static float viewportHeight = 768;

    public static boolean isScrollsEnabled = true;
    public static boolean isGameEnabled = true;

    /**
     * Both constructors set this, so getInstance returns the most recently constructed game.
     */
    private static NizamGame instance;

    public SpriteBatch batch;
    public GameInterface appInterface;
    public Random random = new Random(System.currentTimeMillis());
    private BitmapFont font;
    /**
     * A fresh random UUID string for each game object; updateUid replaces it with a new one.
     */
    public String uid = String.valueOf(UUID.randomUUID());
    public Analytics analytics;
    public IMultiplayer multiplayer;

    public NizamGame() {
        instance = this;
    }

    public NizamGame(GameInterface applicationInterface, Analytics analytics, IMultiplayer multiplayer) {
        super();
        this.appInterface = applicationInterface;
        instance = this;
        this.analytics = analytics;
        this.multiplayer = multiplayer;
    }

    public void updateUid() {
        this.uid = String.valueOf(UUID.randomUUID());
    }

    /**
     * Only builds a bare game when none exists yet. That game has no appInterface, analytics or
     * multiplayer.
     */
    public static NizamGame getInstance() {
        if (instance == null) {
            instance = new NizamGame();
        }

        return instance;
    }

    @Override
    public void create() {
        Gdx.input.setCatchBackKey(true);
        batch = new SpriteBatch();

        ScreenManager.getInstance().initialize(this);
        ScreenManager.getInstance().show(Screens.LOADING_SCREEN_START);
        ProgressManager.getInstance().loadGameProgress();
    }

    @Override
    public void render() {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        batch.begin();

        // A null screen is skipped. The screen renders while the batch is open, and the version
        // label follows it so it draws over the screen.
        if (getScreen() != null)
            getScreen().render(Gdx.graphics.getDeltaTime());

        showVersionNumber();

        batch.end();
    }

    @Override
    public void dispose() {
        // Game.dispose hides the current screen first; screens are then disposed before resources
        // are unloaded.
        super.dispose();
        ScreenManager.getInstance().dispose();
        ResourceManager.getInstance().unloadResources();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);

        getScreen().resize(width, height);
    }

    /**
     * Places the counter 55 pixels in from the right edge and 15 below the top; by the thresholds
     * below, 40 FPS is drawn yellow.
     */
    private void renderGuiFpsCounter(SpriteBatch batch) {
        float x = Gdx.graphics.getWidth() - 55;
        float y = Gdx.graphics.getHeight() - 15;
        int fps = Gdx.graphics.getFramesPerSecond();

        if (fps >= 45) {
            // 45 or more FPS show up in green
            font.setColor(0, 1, 0, 1);
        } else if (fps >= 30) {
            // 30 or more FPS show up in yellow
            font.setColor(1, 1, 0, 1);
        } else {
            // less than 30 FPS show up in red
            font.setColor(1, 0, 0, 1);
        }
        font.draw(batch, "FPS: " + fps, x, y);
        font.setColor(1, 0, 0, 1);
    }

    private void showVersionNumber() {
        // Draws nothing while font is null.
        if (font != null) {
            // getWidth and getHeight return ints, so halving truncates: a 1280 by 768 window puts
            // the label at 585, 369.
            float x = Gdx.graphics.getWidth() / 2-55;
            float y = Gdx.graphics.getHeight() /2-15;
            String version = "v." + NizamGame.version;

            font.draw(batch, version, x, y);
            // The half-transparent red applies to later draws, not to the label just drawn.
            font.setColor(1, 0, 0, 0.5f);
        }
    }

    /**
     * Keeps the actor's RGB and replaces only alpha, so setAlpha(actor, 0) hides it without
     * changing its tint.
     */
    public static void setAlpha(Actor object, float alpha) {
        object.setColor(object.getColor().r,
                object.getColor().g,
                object.getColor().b,
                alpha);
    }

    @Override
    public void resume() {
        super.resume();
        ResourceManager.getInstance().textureManager.update();
    }

    public void shareViaFacebook() {
        // Without an appInterface, as after the no-arg constructor, sharing is skipped.
        if(appInterface!=null) {
            appInterface.shareViaFacebook();
        }
    }

    public void shareViaIntent() {
        if(appInterface!=null) {
            appInterface.shareViaIntent();
        }
    }

    /**
     * Assumes the current screen is a BaseScreen; the lobby is shown only once its fade-out
     * finishes.
     */
    public void onSharingViaFacebook() {
        ((BaseScreen)NizamGame.getInstance().getScreen()).fadeOutEffect(new BaseScreen.FadeListener() {
            @Override
            public void onFade() {
                ScreenManager.getInstance().show(Screens.LOBBY_SCREEN);
            }
        });
    }
}
