/*
 * Asks the player to confirm leaving a game. An optional callback is given at construction, and
 * null is allowed. create must run after the group is on a stage; it dims the stage and centres
 * the window. The window has Yes, No and Close buttons plus header and text. Yes first notifies
 * the callback, then fades out the current screen. After the fade it shows and builds the main
 * menu, disposes the game screen and frees the backdrop. No and Close only remove the dialog
 * through onBack.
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
import com.stfalcon.nizam.managers.ScreenManager;
import com.stfalcon.nizam.menu.ButtonActor;
import com.stfalcon.nizam.menu.ImageWithActors;
import com.stfalcon.nizam.screens.BaseScreen;
import com.stfalcon.nizam.screens.MainMenuScreen;
import com.stfalcon.nizam.screens.Screens;

public class ExitDialog extends Group {

    /**
     * May be null; Yes checks it before calling onLeaveGame.
     */
    DialogCallback dialogCallback;
    private Texture substrate;

    public ExitDialog(DialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
    }

    public void create() {

        // Stage size is truncated to whole pixels for the backdrop.
        addActor(getSubstrate((int) getStage().getWidth(), (int) getStage().getHeight()));

        final ImageWithActors window = new ImageWithActors(ResourceManager.getInstance().getMenuAtlas().findRegion("dialog-window"));
        // Centres the window. With an 800x480 stage and a 560x300 window, it lands at (120, 90).
        window.setPosition(getStage().getWidth() / 2 - window.getWidth() / 2, getStage().getHeight() / 2 - window.getHeight() / 2);
        addActor(window);


        // Add Yes button
        ButtonActor buttonLeave = new ButtonActor(ResourceManager.getInstance().getMenuAtlas().findRegion("button-yes")) {
            @Override
            public void click() {
                super.click();
                // The callback runs before the fade starts, while the game screen is still
                // current.
                if (dialogCallback != null) {
                    dialogCallback.onLeaveGame();
                }

                ((BaseScreen) NizamGame.getInstance().getScreen()).fadeOutEffect(new BaseScreen.FadeListener() {
                    @Override
                    public void onFade() {

                        ((MainMenuScreen) ScreenManager.getInstance().show(Screens.MAIN_MENU_SCREEN)).createMainMenu();
                        // Runs after the main menu is shown, so the game screen is disposed once
                        // it has been replaced.
                        ScreenManager.getInstance().dispose(Screens.GAME_SCREEN);
                        // The game screen, and this dialog on it, is no longer drawn.
                        substrate.dispose();
                    }
                });
            }
        };
        // Coordinates are relative to the window's lower-left corner. Yes sits at the right, No at
        // the left.
        buttonLeave.setPosition(334, 9);
        window.addActor(buttonLeave);

        Label.LabelStyle labelStyle = new Label.LabelStyle(ResourceManager.getInstance().getMenuFontMiddle(), Color.WHITE);

        // Add a Header
        Label header = new Label(ResourceManager.getString("exit_dialog_header"), labelStyle);
        header.setPosition(305, 225);
        header.setFontScale(.5f);
        window.addActor(header);

        //  Add a text
        Label label = new Label(ResourceManager.getString("exit_dialog_label"), labelStyle);
        label.setPosition(190, 90);
        label.setFontScale(.5f);
        window.addActor(label);

        // Add No button
        ButtonActor buttonCancel = new ButtonActor(ResourceManager.getInstance().getMenuAtlas().findRegion("button-no")) {
            @Override
            public void click() {
                super.click();
                // Unlike Yes, this path removes the group before freeing the texture.
                ExitDialog.this.onBack();
            }
        };
        buttonCancel.setPosition(79, 9);
        window.addActor(buttonCancel);

        // Add Close button to the window
        ButtonActor buttonClose = new ButtonActor(ResourceManager.getInstance().getMenuAtlas().findRegion("button-close")) {
            @Override
            public void click() {
                super.click();
                ExitDialog.this.onBack();
            }
        };
        buttonClose.setPosition(531, 267);
        window.addActor(buttonClose);
    }


    public void onBack() {
        remove();
        // Freed after removal, so the backdrop is no longer drawn.
        substrate.dispose();
    }

    private Image getSubstrate(int width, int height) {
        Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA4444);
        // Alpha .8 makes the cover 80% black.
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
