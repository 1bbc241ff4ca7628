/*
 * Carries the game's requests for phone services out through its activity: store pages, sharing
 * and feedback mail go out as started intents, ads go to the ad calls, and the app version and OS
 * level are read from the phone. The results the game acts on, a finished share and the version
 * check, are posted with Gdx.app.postRunnable so they run on the render thread and not on the
 * caller's.
 */
package com.stfalcon.nizam.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.badlogic.gdx.Gdx;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.ads.AdsStandIn;
import com.stfalcon.nizam.base.GameInterface;
import com.stfalcon.nizam.base.ResultCallback;
import com.stfalcon.nizam.store.StoreStandIn;

/**
 * The phone's services for the game, through intents started from the activity.
 */
public class AndroidGameInterface implements GameInterface {
    public static final String FEEDBACK_MAIL = "feedback@game-server.example";

    private final Activity activity;

    public AndroidGameInterface(Activity activity) {
        this.activity = activity;
    }

    /**
     * True when the store's version is newer than the app's, comparing the dotted numbers one by
     * one (1.2.10 is newer than 1.2.9); a missing number counts as 0.
     */
    public static boolean isNewer(String storeVersion, String appVersion) {
        // Every part must parse as an int, so "1.2-beta" or an empty string makes parseInt throw
        // NumberFormatException. For example, "2" against "1.9.9" stops at the first part, where 2
        // > 1, so the result is true. "1.2" against "1.2.0" finds no difference and gives false.
        String[] store = storeVersion.split("\\.");
        String[] app = appVersion.split("\\.");
        for (int i = 0; i < Math.max(store.length, app.length); i++) {
            int s = i < store.length ? Integer.parseInt(store[i]) : 0;
            int a = i < app.length ? Integer.parseInt(app[i]) : 0;
            if (s != a) {
                return s > a;
            }
        }
        return false;
    }

    private String getStoreLink() {
        // A web link, so it works in shared text on any device, while openMarketPage() uses the
        // market scheme that the store app opens.
        return "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
    }

    @Override
    public void showAds() {
        AdsStandIn.show("interstitial");
    }

    @Override
    public Object getAndroidGame() {
        return activity;
    }

    @Override
    public void openMarketPage() {
        openMarketPage("market://details?id=" + activity.getPackageName());
    }

    @Override
    public void openMarketPage(String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void showNativeAds() {
        AdsStandIn.show("native");
    }

    @Override
    public void sendFeedbackMail() {
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_MAIL)));
    }

    @Override
    public void shareViaIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "Nizam, a duel of wizards over magic stones: " + getStoreLink());
        activity.startActivity(Intent.createChooser(intent, null));
    }

    @Override
    public void shareViaFacebook() {
        // The store link is encoded so that its own ? and = stay inside the u parameter. The game
        // is told of the share as soon as the page is started, not when anything is actually
        // posted.
        openMarketPage("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(getStoreLink()));
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                NizamGame.getInstance().onSharingViaFacebook();
            }
        });
    }

    @Override
    public String getAppBuildNumber() {
        try {
            // versionName is the dotted string, not the integer version code. The checked
            // exception is rethrown as an unchecked one, so the interface method declares none.
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void checkVersion(final ResultCallback callback) {
        // The comparison runs on the calling thread, and only its boolean result crosses to the
        // render thread.
        final boolean newer = isNewer(StoreStandIn.getLatestVersion(), NizamGame.version);
        // The callback opens the update dialog on the stage, so it runs on the render thread.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                callback.onResult(newer);
            }
        });
    }

    @Override
    public int getOsVersion() {
        return Build.VERSION.SDK_INT;
    }
}
