/*
 * Hands out one Google Analytics tracker for the app, built from the given context the first time
 * it is asked for.
 */
package com.stfalcon.nizam.android.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsHelper {

    private Tracker tracker;
    private Context context;

    public GoogleAnalyticsHelper(Context context) {
        this.context = context;
    }

    synchronized public Tracker getTracker() {
        if (tracker == null) {
            // Because the method is synchronized, first calls that race still build only one
            // tracker.
            tracker = GoogleAnalytics.getInstance(context).newTracker("UA-XXXXXXXX-X");
        }
        return tracker;
    }
}
