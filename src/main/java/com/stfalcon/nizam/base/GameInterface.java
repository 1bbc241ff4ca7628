package com.stfalcon.nizam.base;

public interface GameInterface {

    /**
     * Platform services the shared game code calls, each platform supplying its own
     * implementation.
     */
    public void showAds();
    public Object getAndroidGame();
    public void openMarketPage();
    public void openMarketPage(String url);
    public void showNativeAds();
    public void sendFeedbackMail();
    public void shareViaIntent();
    public void shareViaFacebook();
    public String getAppBuildNumber();
    public void checkVersion(ResultCallback callback);
    public int getOsVersion();
}
