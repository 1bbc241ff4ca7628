/*
 * Shows a rating prompt: a centred panel with texts and three buttons over a dark backdrop that
 * covers the whole stage. The five-stars button opens the store page and marks the game as rated.
 * The other rating button closes this dialog and opens SendFeedBackDialog in the same parent. The
 * close button closes the dialog and records the current game count under rate_showed_gamesCount.
 * create must run after the group is on a stage, and onBack only after create, since onBack
 * disposes the backdrop texture made there.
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

public class RateUsDialog extends Group {
    /**
     * The backdrop texture made by getSubstrate and disposed in onBack.
     */
    private Texture substrate;

    public RateUsDialog() {
        super();
    }

    public void create() {
        NizamGame.getInstance().analytics.sendStartMultiplayer();
        // The backdrop covers the whole stage, so getStage() must already be set when create runs.
        addActor(getSubstrate((int)getStage().getWidth(), (int)getStage().getHeight()));

        ImageWithActors window = new ImageWithActors(ResourceManager.getInstance().getRateWindowAtlas().findRegion("rate-panel"));
        window.setPosition((getStage().getWidth() / 2) - (window.getWidth() / 2), (getStage().getHeight() / 2) - (window.getHeight() / 2));
        addActor(window);

        Label.LabelStyle labelStyle = new Label.LabelStyle(ResourceManager.getInstance().getMenuFontMiddle(), Color.WHITE);

        Label header_title = new Label(ResourceManager.getString("rate__hard_dialog_header_title"), labelStyle);
        header_title.setAlignment(Align.bottomLeft);
        header_title.setFontScale(0.56f);
        header_title.setSize(322, 48);
        header_title.setPosition(197, 411);
        header_title.setTouchable(Touchable.disabled);
        window.addActor(header_title);

        Label header = new Label(ResourceManager.getString("rate__hard_dialog_header"), labelStyle);
        header.setFontScale(0.48f);
        header.setSize(322, 48);
        header.setPosition(197, 342);
        header.setTouchable(Touchable.disabled);
        window.addActor(header);

        Label labelTop = new Label(ResourceManager.getString("rate_hard_dialog_label_top"), labelStyle);
        labelTop.setWrap(true);
        labelTop.setAlignment(Align.bottomLeft);
        labelTop.setWidth(422);
        labelTop.setFontScale(0.355f);
        labelTop.layout();
        // layout() makes the glyph height match the text wrapped at 422 wide; subtracting it keeps
        // the top edge at y 316 however many lines the text takes.
        labelTop.setPosition(197, 316 - labelTop.getGlyphLayout().height);
        labelTop.setTouchable(Touchable.disabled);
        window.addActor(labelTop);

        Label labelBottom = new Label(ResourceManager.getString("rate_hard_dialog_label_bottom"), labelStyle);
        labelBottom.setFontScale(0.575f);
        labelBottom.setAlignment(Align.bottomLeft);
        labelBottom.setWidth(560);
        labelBottom.setWrap(true);
        labelBottom.layout();
        // Centres the wrapped text on the point (340, 140) of the panel, using the laid-out width
        // and height.
        labelBottom.setPosition(340 - labelBottom.getGlyphLayout().width / 2, 140 - labelBottom.getGlyphLayout().height / 2);
        labelBottom.setTouchable(Touchable.disabled);
        window.addActor(labelBottom);

        Gdx.app.log(getClass().getName(), "button = " + ResourceManager.getInstance().currentLanguage + "-button-4-stars");
        // Region names are prefixed with the current language, so the atlas needs a button region
        // for each language.
        ButtonActor buttonNotFive = new ButtonActor(ResourceManager.getInstance().getRateWindowAtlas().findRegion(ResourceManager.getInstance().currentLanguage + "-button-4-stars")) {
            @Override
            public void click() {
                super.click();
                Gdx.app.log(getClass().getName(), "fuuuuuuuuuuuuu");
                // The parent is captured first because onBack removes this dialog, after which
                // getParent() returns null.
                Group parent = RateUsDialog.this.getParent();
                RateUsDialog.this.onBack();

                SendFeedBackDialog feedbackDialog = new SendFeedBackDialog();
                // The feedback dialog is added before its create runs, because create reads the
                // stage.
                parent.addActor(feedbackDialog);
                feedbackDialog.create();
            }
        };
        buttonNotFive.setPosition(70, 6);
        window.addActor(buttonNotFive);

        Gdx.app.log(getClass().getName(), "button = " + ResourceManager.getInstance().currentLanguage + "-button-5-stars");
        ButtonActor buttonFiveStars = new ButtonActor(ResourceManager.getInstance().getRateWindowAtlas().findRegion(ResourceManager.getInstance().currentLanguage + "-button-5-stars")) {
            @Override
            public void click() {
                super.click();
                NizamGame.getInstance().analytics.sendClickOnFiveStars();
                NizamGame.getInstance().appInterface.openMarketPage();
                // Flushing writes the isRated flag to storage at once.
                Preferences preferences = Gdx.app.getPreferences(NizamGame.PREF_NAME);
                preferences.putBoolean("isRated", true);
                preferences.flush();
            }
        };
        buttonFiveStars.setPosition(349, 6);
        window.addActor(buttonFiveStars);

        ButtonActor buttonClose = new ButtonActor(ResourceManager.getInstance().getRateWindowAtlas().findRegion("button-close")) {
            @Override
            public void click() {
                super.click();
                RateUsDialog.this.onBack();
                Preferences preferences = Gdx.app.getPreferences(NizamGame.PREF_NAME);
                Gdx.app.log(getClass().getName(), "rateShowedBefore = " + preferences.getInteger("gamesCount", 2));
                // Copies gamesCount, or 2 if it is absent, into rate_showed_gamesCount, storing
                // the game count at which the prompt was dismissed.
                preferences.putInteger("rate_showed_gamesCount", preferences.getInteger("gamesCount", 2));
                preferences.flush();
                Gdx.app.log(getClass().getName(), "rateShowedAfter = " + preferences.getInteger("gamesCount", 2));
            }
        };
        buttonClose.setPosition(612, 428);
        window.addActor(buttonClose);
    }

    /**
     * Detaches the dialog from its parent and frees the backdrop texture.
     */
    public void onBack() {
        this.remove();
        substrate.dispose();
    }

    /**
     * Fills a pixmap with black at alpha 0.8 and frees it once uploaded; the texture is kept in
     * substrate.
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
