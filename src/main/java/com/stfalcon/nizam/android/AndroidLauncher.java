/*
 * Builds the game from its Android services and hands it to libGDX, which then starts the game
 * loop and runs the game's lifecycle on the GL thread.
 */
package com.stfalcon.nizam.android;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.android.multiplayer.AndroidMultiplayer;
import com.stfalcon.nizam.multiplayer.Connect;

/**
 * The start on a phone: runs NizamGame with the phone's services, analytics and multiplayer.
 */
public class AndroidLauncher extends AndroidApplication {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The interface is given this activity, so every intent it starts comes from the running
        // app.
        NizamGame game = new NizamGame(new AndroidGameInterface(this), new AndroidAnalytics(this),
                new AndroidMultiplayer(Connect.SERVER));
        initialize(game, new AndroidApplicationConfiguration());
    }
}
