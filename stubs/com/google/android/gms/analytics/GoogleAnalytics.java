package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics' entry point (Google Play services): hands out trackers that log
 * their hits instead of sending them.
 */
public class GoogleAnalytics {
    private static final GoogleAnalytics instance = new GoogleAnalytics();

    /**
     * Context is ignored; Google Analytics initialises from it.
     */
    public static GoogleAnalytics getInstance(Context context) {
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
