/*
 * Shows a follow-up panel reached from the other rating button of RateUsDialog: a window with a
 * title, a message and three buttons, centred over a dark backdrop that covers the whole stage.
 * Email us opens the feedback mail, marks the game as rated and closes the dialog. Not now and
 * close both go through onBack, which also records the current game count under
 * rate_showed_gamesCount. create needs the group to be on a stage first.
 */
package com.stfalcon.nizam.tables;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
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
import com.stfalcon.nizam.menu.ButtonActor;
import com.stfalcon.nizam.menu.ImageWithActors;

public class SendFeedBackDialog extends Group {
    /**
     * The backdrop texture, created in create and disposed when the dialog closes.
     */
    private Texture substrate;

    public SendFeedBackDialog() {
        super();
    }

    public void create() {
        NizamGame.getInstance().analytics.sendStartMultiplayer();
        addActor(getSubstrate((int)getStage().getWidth(), (int)getStage().getHeight()));

        ImageWithActors window = new ImageWithActors(ResourceManager.getInstance().getRateWindowAtlas().findRegion("feedback-panel"));
        window.setPosition((getStage().getWidth() / 2) - (window.getWidth() / 2), (getStage().getHeight() / 2) - (window.getHeight() / 2));
        addActor(window);

        Label.LabelStyle labelStyle = new Label.LabelStyle(ResourceManager.getInstance().getMenuFontMiddle(), Color.WHITE);

        Label header_title = new Label(ResourceManager.getString("rate_hard_dialog_feedback_title"), labelStyle);
        header_title.setAlignment(Align.bottomLeft);
        header_title.setFontScale(0.56f);
        header_title.setWidth(493);
        header_title.layout();
        // Lays the title out at 493 wide, then centres it on the point (438, 270) of the window.
        header_title.setPosition(438 - header_title.getGlyphLayout().width / 2, 270 - header_title.getGlyphLayout().height / 2);
        header_title.setTouchable(Touchable.disabled);
        window.addActor(header_title);

        Label labelBottom = new Label(ResourceManager.getString("rate_hard_dialog_feedback_main"), labelStyle);
        labelBottom.setFontScale(0.475f);
        labelBottom.setAlignment(Align.bottom);
        labelBottom.setWidth(523);
        labelBottom.setWrap(true);
        labelBottom.layout();
        // Centres the wrapped message on the point (432, 152) of the window in the same way.
        labelBottom.setPosition(432 - labelBottom.getGlyphLayout().width / 2, 152 - labelBottom.getGlyphLayout().height / 2);
        labelBottom.setTouchable(Touchable.disabled);
        window.addActor(labelBottom);

        Gdx.app.log(getClass().getName(), "button = " + ResourceManager.getInstance().currentLanguage + "-button-email-us");
        // The region name is prefixed with the current language, like the not-now button below.
        ButtonActor buttonEmailUs = new ButtonActor(ResourceManager.getInstance().getRateWindowAtlas().findRegion(ResourceManager.getInstance().currentLanguage + "-button-email-us")) {
            @Override
            public void click() {
                super.click();
                NizamGame.getInstance().analytics.sendClickOnOneStars();
                NizamGame.getInstance().appInterface.sendFeedbackMail();
                // Closes without onBack, so rate_showed_gamesCount is left unchanged; isRated is
                // set to true instead.
                SendFeedBackDialog.this.remove();
                substrate.dispose();
                Preferences preferences = Gdx.app.getPreferences(NizamGame.PREF_NAME);
                preferences.putBoolean("isRated", true);
                preferences.flush();
            }
        };
        buttonEmailUs.setPosition(55, 6);
        window.addActor(buttonEmailUs);

        Gdx.app.log(getClass().getName(), "button = " + ResourceManager.getInstance().currentLanguage + "-button-not-now");
        ButtonActor buttonNotNow = new ButtonActor(ResourceManager.getInstance().getRateWindowAtlas().findRegion(ResourceManager.getInstance().currentLanguage + "-button-not-now")) {
            @Override
            public void click() {
                super.click();
                SendFeedBackDialog.this.onBack();
            }
        };
        buttonNotNow.setPosition(404, 6);
        window.addActor(buttonNotNow);

        ButtonActor buttonClose = new ButtonActor(ResourceManager.getInstance().getRateWindowAtlas().findRegion("button-close")) {
            @Override
            public void click() {
                super.click();
                SendFeedBackDialog.this.onBack();
            }
        };
        buttonClose.setPosition(723, 266);
        window.addActor(buttonClose);
    }

    /**
     * Used by not now and close. Besides removing the dialog and disposing the backdrop, it stores
     * gamesCount (default 2) as rate_showed_gamesCount.
     */
    public void onBack() {
        this.remove();
        substrate.dispose();
        Preferences preferences = Gdx.app.getPreferences(NizamGame.PREF_NAME);
        preferences.putInteger("rate_showed_gamesCount", preferences.getInteger("gamesCount", 2));
        preferences.flush();
    }

    /**
     * Fills a pixmap with black at alpha 0.8, uploads it into substrate, then frees the pixmap.
     */
    private Image getSubstrate(int width, int height) {
        Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA4444);
        pixmap.setColor(0, 0, 0, 0.8f);
        pixmap.fill();
        substrate = new Texture(pixmap);
        pixmap.dispose();
        return new Image(substrate);
    }

    public interface DialogCallback {
        void onLeaveGame();
    }

}
