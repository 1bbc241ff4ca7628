package com.stfalcon.nizam.store;

import com.stfalcon.nizam.NizamGame;

/**
 * Stand-in for the app store's page of the game: answers its latest version from the system
 * property nizam.storeVersion, or the app's own version when none is set.
 */
public class StoreStandIn {

    public static String getLatestVersion() {
        return System.getProperty("nizam.storeVersion", NizamGame.version);
    }
}
