/*
 * Asks the player to rate the game in the store. create must run after the group is added to a
 * stage, since it sizes the backdrop and centres the window from getStage(). It sends an analytics
 * event, dims the stage and places a wide window with a header, a body text and two buttons. The
 * store button records a visit event and opens the market page. Close calls onBack, which removes
 * the dialog and frees the backdrop texture held in substrate.
 */
package com.stfalcon.nizam.tables;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.managers.ResourceManager;
import com.stfalcon.nizam.menu.ButtonActor;
import com.stfalcon.nizam.menu.ImageWithActors;

public class InfoDialog extends Group {
    private Texture substrate;

    public void create() {

        // Sent on every create, before the dialog is built.
        NizamGame.getInstance().analytics.sendStartMultiplayer();

        addActor(getSubstrate((int) getStage().getWidth(), (int) getStage().getHeight()));

        final ImageWithActors window = new ImageWithActors(ResourceManager.getInstance().getMenuAtlas().findRegion("update-window-wide"));
        // Centres the wide window on the stage in both directions.
        window.setPosition(getStage().getWidth() / 2 - window.getWidth() / 2, getStage().getHeight() / 2 - window.getHeight() / 2);
        addActor(window);

        Label.LabelStyle labelStyle = new Label.LabelStyle(ResourceManager.getInstance().getMenuFontMiddle(), Color.WHITE);

        Label header = new Label(ResourceManager.getString("rate_dialog_header"), labelStyle);
        header.setPosition(250, 225);
        header.setFontScale(.5f);
        // The header ignores touches, so taps on it reach the window beneath.
        header.setTouchable(Touchable.disabled);
        window.addActor(header);


        Label label = new Label(ResourceManager.getString("rate_dialog_label"), labelStyle);
        label.setPosition(190, 60);
        label.setFontScale(.5f);
        header.setTouchable(Touchable.disabled);
        window.addActor(label);

        ButtonActor buttonGooglePlay = new ButtonActor(ResourceManager.getInstance().getMenuAtlas().findRegion("button-google-play")) {
            @Override
            public void click() {
                super.click();

                // The visit event is sent before the market page is requested. The dialog stays
                // open afterwards.
                NizamGame.getInstance().analytics.sendVisitPlayMarketPressed();

                NizamGame.getInstance().appInterface.openMarketPage();
            }
        };
        buttonGooglePlay.setPosition(254, 10);
        window.addActor(buttonGooglePlay);


        ButtonActor buttonClose = new ButtonActor(ResourceManager.getInstance().getMenuAtlas().findRegion("button-close")) {
            @Override
            public void click() {
                super.click();
                InfoDialog.this.onBack();
            }
        };
        // Relative to the window's lower-left corner, in its top-right area.
        buttonClose.setPosition(677, 267);
        window.addActor(buttonClose);
    }


    public void onBack() {
        remove();
        // Freed after removal, so the dimmed backdrop is not drawn again.
        substrate.dispose();
    }

    private Image getSubstrate(int width, int height) {
        Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA4444);
        // Alpha .8 makes the full-stage cover 80% black.
        pixmap.setColor(0, 0, 0, .8f);
        pixmap.fill();

        substrate = new Texture(pixmap);
        // The pixmap only supplies the pixels and is freed once uploaded.
        pixmap.dispose();
        return new Image(substrate);
    }


    public interface DialogCallback {

        void onLeaveGame();
    }
}
