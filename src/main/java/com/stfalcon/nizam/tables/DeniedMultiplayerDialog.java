/*
 * Tells the player that a multiplayer or hotseat mode is denied. isMultiplayer picks which pair of
 * header and body strings is shown. create needs the group to already be on a stage; it sends an
 * analytics event, dims the stage and centres a wide window. The window holds the texts and two
 * buttons. Yes and Close both call onBack, which removes the dialog and frees the backdrop texture
 * made by getSubstrate.
 */
package com.stfalcon.nizam.tables;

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

public class DeniedMultiplayerDialog extends Group {
    private Texture substrate;


    public void create(boolean isMultiplayer) {

        // Sent every time create runs, before any actor is built.
        NizamGame.getInstance().analytics.sendStartMultiplayer();

        addActor(getSubstrate((int) getStage().getWidth(), (int) getStage().getHeight()));

        final ImageWithActors window = new ImageWithActors(ResourceManager.getInstance().getMenuAtlas().findRegion("update-window-wide"));
        window.setPosition(getStage().getWidth() / 2 - window.getWidth() / 2, getStage().getHeight() / 2 - window.getHeight() / 2);
        addActor(window);

        Label.LabelStyle labelStyle = new Label.LabelStyle(ResourceManager.getInstance().getMenuFontMiddle(), Color.WHITE);

        // true selects the multiplayer keys; false selects the hotseat keys.
        Label header = new Label(ResourceManager.getString(isMultiplayer ? "denied_multiplayer_dialog_header" : "denied_hotseat_dialog_header"), labelStyle);
        header.setFontScale(.5f);
        header.setPosition(305, 225);
        // Labels ignore touches, so taps on them fall through to the window beneath.
        header.setTouchable(Touchable.disabled);
        window.addActor(header);

        Label label = new Label(ResourceManager.getString(isMultiplayer ? "denied_multiplayer_dialog_label" : "denied_hotseat_dialog_label"), labelStyle);
        // Wrapping needs a width. It is set to three quarters of the window, and layout() is
        // called before the glyph width is read.
        label.setWrap(true);
        label.setFontScale(.5f);
        label.setAlignment(Align.center);
        label.setWidth(window.getWidth()*0.75f);
        label.layout();
        // Centres the widest text line, then shifts it 20 right. With a 760-wide window and
        // 500-wide text, x = 380 - 250 + 20 = 150.
        label.setPosition(window.getWidth() / 2 - label.getGlyphLayout().width / 2 + 20, 95);
        label.setTouchable(Touchable.disabled);
        window.addActor(label);

        // Add Yes button to the window
        ButtonActor buttonYes = new ButtonActor(ResourceManager.getInstance().getMenuAtlas().findRegion("button-yes-wide")) {
            @Override
            public void click() {
                super.click();

                // Yes dismisses the dialog exactly as Close does.
                DeniedMultiplayerDialog.this.onBack();
            }
        };
        buttonYes.setPosition(254, 10);
        window.addActor(buttonYes);

        // Add Close button to the window
        ButtonActor buttonClose = new ButtonActor(ResourceManager.getInstance().getMenuAtlas().findRegion("button-close")) {
            @Override
            public void click() {
                super.click();
                DeniedMultiplayerDialog.this.onBack();
            }
        };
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
        // Alpha .8 gives an 80% black cover over the stage.
        pixmap.setColor(0, 0, 0, .8f);
        pixmap.fill();

        substrate = new Texture(pixmap);
        // The pixmap is only the upload source and is freed at once.
        pixmap.dispose();
        return new Image(substrate);
    }


    public interface DialogCallback {

        void onLeaveGame();
    }
}
