package com.stfalcon.nizam.ads;

/**
 * Stand-in for the ad network: logs that an ad would show instead of showing one.
 */
public class AdsStandIn {

    public static void show(String kind) {
        System.out.println("ads: a " + kind + " ad would show");
    }
}
