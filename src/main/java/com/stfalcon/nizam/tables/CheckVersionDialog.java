/*
 * Shows a modal prompt for a newer version. create must be called after the group is added to a
 * stage, since it reads getStage() for the backdrop size and for centring. create dims the whole
 * stage with a translucent black image, centres the window and adds header, text, a store button
 * and a close button. The substrate field links getSubstrate to onBack, which removes the group
 * and frees that texture.
 */
package com.stfalcon.nizam.tables;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.managers.ResourceManager;
import com.stfalcon.nizam.menu.ButtonActor;
import com.stfalcon.nizam.menu.ImageWithActors;

public class CheckVersionDialog extends Group {
    private Texture substrate;

    public void create() {

        // Stage size is truncated to whole pixels, so 800.6 becomes 800.
        addActor(getSubstrate((int) getStage().getWidth(), (int) getStage().getHeight()));

        final ImageWithActors window = new ImageWithActors(ResourceManager.getInstance().getMenuAtlas().findRegion("update-window"));
        // Centres the window. With an 800x480 stage and a 560x300 window, it sits at (120, 90).
        window.setPosition(getStage().getWidth() / 2 - window.getWidth() / 2, getStage().getHeight() / 2 - window.getHeight() / 2);
        addActor(window);

        Label.LabelStyle labelStyle = new Label.LabelStyle(ResourceManager.getInstance().getMenuFontMiddle(), Color.WHITE);

        Label header = new Label(ResourceManager.getString("update_dialog_header"), labelStyle);
        // Label and button coordinates are relative to the window's lower-left corner.
        header.setPosition(275, 225);
        header.setFontScale(.5f);
        window.addActor(header);

        Label label = new Label(ResourceManager.getString("update_dialog_label"), labelStyle);
        label.setPosition(190, 90);
        label.setFontScale(.5f);
        window.addActor(label);

        ButtonActor buttonGetNewVersion = new ButtonActor(ResourceManager.getInstance().getMenuAtlas().findRegion("button-google-play")) {
            @Override
            public void click() {
                super.click();

                // The dialog stays open after the market page is requested; only Close removes it.
                NizamGame.getInstance().appInterface.openMarketPage();
            }
        };
        buttonGetNewVersion.setPosition(181, 10);
        window.addActor(buttonGetNewVersion);


        ButtonActor buttonClose = new ButtonActor(ResourceManager.getInstance().getMenuAtlas().findRegion("button-close")) {
            @Override
            public void click() {
                super.click();
                CheckVersionDialog.this.onBack();
            }
        };
        buttonClose.setPosition(531, 267);
        window.addActor(buttonClose);
    }


    public void onBack() {
        remove();
        // The texture is freed after the group leaves the stage, so it is no longer drawn.
        substrate.dispose();
    }

    private Image getSubstrate(int width, int height) {
        Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA4444);
        // Alpha .8 gives 80% black over everything behind the dialog.
        pixmap.setColor(0, 0, 0, .8f);
        pixmap.fill();

        substrate = new Texture(pixmap);
        // The pixmap only supplies the pixels for upload, so it is freed once the texture exists.
        pixmap.dispose();
        return new Image(substrate);
    }

}
