package com.stfalcon.nizam.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.android.AndroidAnalytics;
import com.stfalcon.nizam.android.multiplayer.AndroidMultiplayer;
import com.stfalcon.nizam.multiplayer.Connect;

/**
 * Stand-in for the phone: opens the game in a 1280x768 desktop window with the phone's analytics
 * and multiplayer. The system property nizam.server sets the game server (default Connect.SERVER).
 * Escape stands for the phone's back key, which no desktop key maps to.
 */
public class DesktopLauncher {

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Nizam");
        config.setWindowedMode(1280, 768);
        new Lwjgl3Application(new NizamGame(new DesktopGameInterface(), new AndroidAnalytics(null),
                new AndroidMultiplayer(System.getProperty("nizam.server", Connect.SERVER))) {
            @Override
            public void render() {
                if (Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE) && Gdx.input.getInputProcessor() != null) {
                    Gdx.input.getInputProcessor().keyUp(Input.Keys.BACK);
                }
                super.render();
            }
        }, config);
        // The window is closed: the lobby's timers and connection threads must not keep the run going.
        System.exit(0);
    }
}
