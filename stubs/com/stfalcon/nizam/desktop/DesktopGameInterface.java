/*
 * Answers the game's phone-service calls on the desktop: store, mail and Facebook links go to
 * open, which logs each url and browses it where supported; ads and intent sharing only log, and
 * checkVersion posts its comparison to the render thread.
 */
package com.stfalcon.nizam.desktop;

import com.badlogic.gdx.Gdx;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.ads.AdsStandIn;
import com.stfalcon.nizam.android.AndroidGameInterface;
import com.stfalcon.nizam.base.GameInterface;
import com.stfalcon.nizam.base.ResultCallback;
import com.stfalcon.nizam.store.StoreStandIn;

import java.awt.Desktop;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the phone's services (store page, mail, share, ads, version check): logs what the
 * phone would do and opens the urls where the desktop can.
 */
public class DesktopGameInterface implements GameInterface {
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.stfalcon.nizam";

    private void open(String url) {
        Gdx.app.log("phone", "opens " + url);
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            }
        } catch (Exception e) {
            Gdx.app.error("phone", "cannot open " + url, e);
        }
    }

    @Override
    public void showAds() {
        AdsStandIn.show("interstitial");
    }

    @Override
    public Object getAndroidGame() {
        return null;
    }

    @Override
    public void openMarketPage() {
        open(STORE_LINK);
    }

    @Override
    public void openMarketPage(String url) {
        open(url);
    }

    @Override
    public void showNativeAds() {
        AdsStandIn.show("native");
    }

    @Override
    public void sendFeedbackMail() {
        open("mailto:" + AndroidGameInterface.FEEDBACK_MAIL);
    }

    @Override
    public void shareViaIntent() {
        Gdx.app.log("phone", "shares: Nizam, a duel of wizards over magic stones: " + STORE_LINK);
    }

    @Override
    public void shareViaFacebook() {
        open("https://www.facebook.com/sharer/sharer.php?u=" + URLEncoder.encode(STORE_LINK, StandardCharsets.UTF_8));
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                NizamGame.getInstance().onSharingViaFacebook();
            }
        });
    }

    @Override
    public String getAppBuildNumber() {
        return NizamGame.version;
    }

    @Override
    public void checkVersion(final ResultCallback callback) {
        final boolean newer = AndroidGameInterface.isNewer(StoreStandIn.getLatestVersion(), NizamGame.version);
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                callback.onResult(newer);
            }
        });
    }

    @Override
    public int getOsVersion() {
        return 0;
    }
}
