/*
 * Shows a modal dialog over a dim full-stage backdrop, with a caption, a message, a confirm button
 * and a close button placed inside a window image. Confirming opens the tutorial screen while the
 * first_launch preference is true or absent, and otherwise fades out to the lobby screen. create
 * must run while the group is on a stage, and onBack removes the dialog and frees the backdrop
 * texture that create allocated.
 */
package com.stfalcon.nizam.tables;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.managers.ResourceManager;
import com.stfalcon.nizam.managers.ScreenManager;
import com.stfalcon.nizam.menu.ButtonActor;
import com.stfalcon.nizam.menu.ImageWithActors;
import com.stfalcon.nizam.screens.BaseScreen;
import com.stfalcon.nizam.screens.Screens;
import com.stfalcon.nizam.screens.TutorialScreen;

public class MultiplayerBetaDialog extends Group {
    /**
     * Backdrop texture created by getSubstrate during create and disposed in onBack, so onBack
     * depends on create having run.
     */
    private Texture substrate;


    public void create() {
        NizamGame.getInstance().analytics.sendStartMultiplayer();
        // The backdrop is added first so it draws beneath the window; the stage size is truncated
        // to whole pixels for the pixmap.
        addActor(getSubstrate((int) getStage().getWidth(), (int) getStage().getHeight()));
        ImageWithActors updateWindow = new ImageWithActors(
                ResourceManager.getInstance().getMenuAtlas().findRegion("update-window-wide"));
        updateWindow.setPosition(getStage().getWidth() / 2 - updateWindow.getWidth() / 2, getStage().getHeight() / 2 - updateWindow.getHeight() / 2);
        addActor(updateWindow);

        Label.LabelStyle labelStyle = new Label.LabelStyle(ResourceManager.getInstance().getMenuFontMiddle(), Color.WHITE);
        Label captionLabel = new Label(ResourceManager.getString("beta_mpl_header"), labelStyle);
        captionLabel.setPosition(280, 225);
        captionLabel.setFontScale(0.5f);
        // With touch disabled, taps on the caption fall through to the actors beneath it.
        captionLabel.setTouchable(Touchable.disabled);
        updateWindow.addActor(captionLabel);

        Label label = new Label(ResourceManager.getString("beta_mpl_label"), labelStyle);
        label.setAlignment(Align.center);
        label.setFontScale(0.5f);
        // prefWidth is read after setFontScale, so it reflects the halved size; x is the window's
        // middle minus that whole width, so a 700-wide window and 200-wide text give x 150.
        label.setPosition(updateWindow.getWidth() / 2 - label.getPrefWidth(), 80);
        captionLabel.setTouchable(Touchable.disabled);
        updateWindow.addActor(label);
        ButtonActor buttonYes = new ButtonActor(ResourceManager.getInstance().getMenuAtlas().findRegion("button-yes-wide")) {
            @Override
            public void click() {
                super.click();
                // getBoolean defaults to true, so a device with no stored first_launch value also
                // goes to the tutorial.
                if (Gdx.app.getPreferences(NizamGame.PREF_NAME).getBoolean("first_launch", true)) {
                    TutorialScreen tutorialScreen = new TutorialScreen();
                    tutorialScreen.setUpTutorialScreen(2, false);
                    // The tutorial screen is built and configured here, then handed to
                    // ScreenManager and shown without a fade.
                    ScreenManager.getInstance().showScreen(Screens.TUTORIAL, tutorialScreen);
                } else {
                    ((BaseScreen) NizamGame.getInstance().getScreen()).fadeOutEffect(new BaseScreen.FadeListener() {
                        @Override
                        public void onFade() {
                            ScreenManager.getInstance().show(Screens.LOBBY_SCREEN);
                        }
                    });
                }
            }
        };
        buttonYes.setPosition(254, 10);
        updateWindow.addActor(buttonYes);
        ButtonActor buttonClose = new ButtonActor(ResourceManager.getInstance().getMenuAtlas().findRegion("button-close")) {
            @Override
            public void click() {
                super.click();
                MultiplayerBetaDialog.this.onBack();
            }
        };
        buttonClose.setPosition(677, 267);
        updateWindow.addActor(buttonClose);
    }


    /**
     * Removes the dialog from its parent and disposes the backdrop texture, so it belongs once
     * after each create.
     */
    public void onBack() {
        remove();
        substrate.dispose();
    }

    /**
     * Fills a pixmap of the given size with black at 0.8 alpha, uploads it as a texture kept in
     * substrate, and disposes the pixmap once the texture exists; RGBA4444 stores alpha in 4 bits,
     * and 0.8 maps to level 12 of 15.
     */
    private Image getSubstrate(int width, int height) {
        Pixmap map = new Pixmap(width, height, Pixmap.Format.RGBA4444);
        map.setColor(0, 0, 0, 0.8f);
        map.fill();
        substrate = new Texture(map);
        map.dispose();
        return new Image(substrate);
    }

    public interface DialogCallback {
        void onLeaveGame();
    }
}
