/*
 * Serves as a loading screen in one of two roles fixed by isStart. The start role queues menu and
 * game resources on show. Once ResourceManager reports loading finished, it fades out, opens the
 * main menu and disposes itself. The other role plays the menu music, may show a random tip, and
 * through loadGameScreen builds a GameScreen and hands over to it. Both roles show the shared key
 * art scaled to the stage height.
 */
package com.stfalcon.nizam.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.managers.ResourceManager;
import com.stfalcon.nizam.managers.ScreenManager;
import com.stfalcon.nizam.progress.LevelProgress;

import java.util.ArrayList;

public class LoadingScreen extends BaseScreen {

    private static final String LOG_TAG = "nizam_" + LoadingScreen.class.getName();
    private boolean isStart;
    private GameScreen screen;
    /**
     * Set once the fade begins, so render never starts a second one.
     */
    private boolean isFadeStarted;

    public LoadingScreen(boolean isStart) {
        this.isStart = isStart;
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // Re-checked every frame while the start screen renders; the fade starts once, or each
        // frame until it ends would show the main menu (and its update dialog) again. The other
        // instance waits for its GameScreen.
        if (isStart && !isFadeStarted && ResourceManager.getInstance().isLoadingFinish()) {
            isFadeStarted = true;
            fadeOutEffect(new FadeListener() {
                @Override
                public void onFade() {
                    ((MainMenuScreen) ScreenManager.getInstance().show(Screens.MAIN_MENU_SCREEN)).createMainMenu();
                    ScreenManager.getInstance().dispose(Screens.LOADING_SCREEN_START);
                }
            });
        }
    }

    @Override
    public void show() {
        if (isStart) {
            // Resources are queued before super.show() builds the stage.
            ResourceManager.getInstance().loadMenuResources();
            ResourceManager.getInstance().loadGameResources();
        } else
            ResourceManager.getInstance().audioManager.playMenuOST();
        super.show();

        // The key art texture is cached in ResourceManager, so it is loaded only by the first show
        // that finds it missing.
        if (ResourceManager.getInstance().keyArtTexture == null)
            ResourceManager.getInstance().keyArtTexture = new Texture("textures/key-art.png");

        Image sprite = new Image(ResourceManager.getInstance().keyArtTexture);

        // Scales to fill the stage height; with stage height 720 and texture height 1080 the scale
        // is 0.667.
        sprite.setScale(stage.getHeight() / ResourceManager.getInstance().keyArtTexture.getHeight());

        // Image width and height stay unscaled, so centring multiplies them by the scale.
        sprite.setPosition(stage.getWidth() / 2f - sprite.getWidth() * sprite.getScaleX() / 2f, stage.getHeight() / 2f - sprite.getHeight() * sprite.getScaleY() / 2f);

        stage.addActor(sprite);
    }

    @Override
    public void onBackKeyPressed() {
    }

    /**
     * The GameScreen is constructed on a new thread, but showing it and disposing this screen run
     * later on the render thread through postRunnable.
     */
    public void loadGameScreen(final int gameType, final LevelProgress level) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // gameParams is always null from here.
                screen = new GameScreen(gameType, null, level);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        ScreenManager.getInstance().showScreen(Screens.GAME_SCREEN, screen);
                        ScreenManager.getInstance().dispose(Screens.LOADING_SCREEN_GAME);
                    }
                });
            }
        }).start();
    }

    public void showHint() {
        showHint(2);
    }

    /**
     * For example, with 6 tips, index 3 draws from positions 2 to 5 and any other index from 0 to
     * 5.
     */
    public void showHint(int index) {
        // The start role never shows tips.
        if (isStart)
        {
        	return;
        }
        try {
            Label.LabelStyle labelStyle = new Label.LabelStyle(ResourceManager.getInstance().getMenuFontMiddle(), Color.WHITE);
            ArrayList<String> tipsArray = ResourceManager.getStringArray("tip_");
            String text;
            if (index == 3)
                text = tipsArray.get(NizamGame.getInstance().random.nextInt(tipsArray.size() - 2) + 2);
            else
                text = tipsArray.get(NizamGame.getInstance().random.nextInt(tipsArray.size()));
            Label tips = new Label(text, labelStyle);
            tips.setFontScale(0.75f);
            tips.setWrap(true);
            tips.setAlignment(Align.center);
            // The label spans 75% of the stage width and is offset by half of the remaining 25%,
            // so it is centred horizontally.
            tips.setWidth(stage.getWidth() * 0.75f);
            tips.setPosition(stage.getWidth() * 0.25f / 2f, 240f);
            stage.addActor(tips);
        } catch (IndexOutOfBoundsException e) {
        }
    }
}
