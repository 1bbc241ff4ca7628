package com.appsflyer;

import android.content.Context;

/**
 * Stand-in for the AppsFlyer SDK: logs the tracked event instead of sending it.
 */
public class AppsFlyerLib {

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        System.out.println("appsflyer: " + eventName + " = " + eventValue);
    }
}
