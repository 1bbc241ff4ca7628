/*
 * Builds InfoDialog, Banner and MultiplayerBetaDialog directly on the main menu's stage, taps
 * their buttons, and checks the calls verified on game.appInterface, removal from the stage and
 * the switch to the tutorial. Settings are cleared around the test, so the beta dialog meets a
 * player with no stored state.
 */
package com.stfalcon.nizam.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.stfalcon.nizam.LoadedGameTest;
import com.stfalcon.nizam.base.Banner;
import com.stfalcon.nizam.managers.ResourceManager;
import com.stfalcon.nizam.managers.ScreenManager;
import com.stfalcon.nizam.menu.ButtonActor;
import com.stfalcon.nizam.menu.ImageWithActors;
import com.stfalcon.nizam.screens.MainMenuScreen;
import com.stfalcon.nizam.screens.Screens;
import com.stfalcon.nizam.screens.TutorialScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UnopenedDialogsTest extends LoadedGameTest {

    @Before
    @After
    public void clearSettings() {
        Gdx.app.getPreferences("nizam").clear();
        Gdx.app.getPreferences("nizam").flush();
    }

    /**
     * Nothing in this version opens InfoDialog, Banner, MultiplayerBetaDialog or TutorialScreen;
     * created, each opens on what it names and its buttons act: the store page, closing, and the
     * beta dialog's OK leading a first-time player to the tutorial's five slides.
     */
    @Test
    public void theyOpenWhenCreated() {
        MainMenuScreen menu = (MainMenuScreen) ScreenManager.getInstance().show(Screens.MAIN_MENU_SCREEN);
        InfoDialog info = new InfoDialog();
        menu.stage.addActor(info);
        info.create();
        // Button 0 opens the store page and button 1 closes the dialog.
        tap(find(info, ButtonActor.class).get(0));
        verify(game.appInterface).openMarketPage();
        tap(find(info, ButtonActor.class).get(1));
        assertNull(info.getParent());

        // A banner given its own store address passes it to openMarketPage unchanged.
        Banner banner = new Banner(ResourceManager.banner, "market://details?id=other");
        menu.stage.addActor(banner);
        banner.act(1);
        // Image 1 of the banner is the one tapped for the store.
        tap(find(banner, Image.class).get(1));
        verify(game.appInterface).openMarketPage("market://details?id=other");
        // 0.6 s of acting and one more act of zero length are what the test needs before the
        // banner has left the stage.
        banner.act(0.6f);
        banner.act(0);
        assertNull(banner.getParent());

        MultiplayerBetaDialog beta = new MultiplayerBetaDialog();
        menu.stage.addActor(beta);
        beta.create();
        // The OK button shows the tutorial during the tap, so the screen can be read straight
        // away.
        tap(find(beta, ButtonActor.class).get(0));
        TutorialScreen tutorial = (TutorialScreen) game.getScreen();
        assertEquals(5, find(tutorial.stage.getRoot(), ImageWithActors.class).size);
    }
}
