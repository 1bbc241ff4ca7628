/*
 * Reports game events to Google Analytics, and also reports level wins to AppsFlyer. Each method
 * takes the tracker from GoogleAnalyticsHelper and sends one or more event hits. A hit is built
 * from a category, an action, an optional label and, for counts and durations, a numeric value.
 * sendScreenView is the only method that sends a screen view instead. The Context given to the
 * constructor builds the helper and is kept for the AppsFlyer call.
 */
package com.stfalcon.nizam.android;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.stfalcon.nizam.analytics.Analytics;
import com.stfalcon.nizam.android.analytics.GoogleAnalyticsHelper;
import com.stfalcon.nizam.game.entities.Scroll;
import com.stfalcon.nizam.progress.LevelProgress;
import com.stfalcon.nizam.screens.GameScreen;

public class AndroidAnalytics implements Analytics {

    private GoogleAnalyticsHelper googleAnalyticsHelper;
    /**
     * Used only by the AppsFlyer call in sendGameResult.
     */
    private Context context;

    public AndroidAnalytics(Context context) {
        googleAnalyticsHelper = new GoogleAnalyticsHelper(context);
        this.context = context;
    }

    @Override
    public void sendScreenView(String name) {
        Tracker tracker = googleAnalyticsHelper.getTracker();
        // The tracker keeps this screen name, so later hits carry it too until the next call
        // replaces it.
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void sendStartGameType(String modeName) {
        Tracker tracker = googleAnalyticsHelper.getTracker();

        // The mode name is the action, so starts and finishes of one mode group together and
        // differ only by label.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Game counts")
                .setAction(modeName)
                .setLabel("match started")
                .build());
    }

    @Override
    public void sendFinishGameType(String modeName) {
        Tracker tracker = googleAnalyticsHelper.getTracker();

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Game counts")
                .setAction(modeName)
                .setLabel("match finished")
                .build());
    }

    @Override
    public void sendRoundResult(int superBlowDamage, int comboCount, int chargesCount, int roundTimeInSeconds) {
        Tracker tracker = googleAnalyticsHelper.getTracker();

        // Each figure goes out as its own event under the same category and action, told apart by
        // label, because an event carries one value. A round with 3 combos sends value 3 under
        // "Combo Count".
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Game")
                .setAction("Round Result")
                .setLabel("Damage")
                .setValue(superBlowDamage)
                .build());

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Game")
                .setAction("Round Result")
                .setLabel("Combo Count")
                .setValue(comboCount)
                .build());

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Game")
                .setAction("Round Result")
                .setLabel("Charge Count")
                .setValue(chargesCount)
                .build());

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Game")
                .setAction("Round Result")
                .setLabel("Spent Time")
                .setValue(roundTimeInSeconds)
                .build());
    }

    @Override
    public void sendGameResult(int gameType, LevelProgress levelProgress, boolean isRealPlayerWon, int gameDurationInSeconds) {
        Tracker tracker = googleAnalyticsHelper.getTracker();
        String type = "unknown";
        // Any other gameType is labelled "unknown". Only SINGLE_GAME reads levelProgress, so it may be
        // null for the other types.
        switch (gameType){
            case GameScreen.SINGLE_GAME:
                // A level whose index is 5 yields "Single Player. Level 5".
                type = "Single Player. Level " + levelProgress.index;
                break;
            case GameScreen.TWO_PLAYER_GAME:
                type = "Two Player Game";
                break;
            case GameScreen.MULTI_PLAYER_GAME:
                type = "Multi Player Game";
                break;
        }

        // Sent for every game type, with the duration in seconds as the value.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Game Result")
                .setAction("Measurements")
                .setLabel(type)
                .setValue(gameDurationInSeconds)
                .build());

        // Single games add a win or loss event with no value, labelled for example "Won. Level 5"
        // or "Lose. Level 5".
        if (gameType == GameScreen.SINGLE_GAME) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Game Result")
                    .setAction("Has real player won VS AI")
                    .setLabel(isRealPlayerWon ? "Won. Level " + levelProgress.index : "Lose. Level " + levelProgress.index)
                    .build());
            if(isRealPlayerWon) {
                // Only wins reach AppsFlyer: the event name is "level 5" and the duration goes as
                // a string such as "95".
                AppsFlyerLib.sendTrackingWithEvent(context, "level " + levelProgress.index, String.valueOf(gameDurationInSeconds));
            }
        }

        // Sends the duration again, this time under one label shared by all game types.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Game Result")
                .setAction("Game Time Result")
                .setLabel("Spent Time")
                .setValue(gameDurationInSeconds)
                .build());
    }

    @Override
    public void sendChargeScroll(Scroll scroll) {
        Tracker tracker = googleAnalyticsHelper.getTracker();

        // name() gives the effect type's enum constant name.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Game")
                .setAction("Charge Scroll")
                .setLabel(scroll.getEffectType().name())
                .build());
    }

    @Override
    public void sendStartMultiplayer() {
        Tracker tracker = googleAnalyticsHelper.getTracker();
        // Category and action only; no label or value is set.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Multiplayer Game")
                .setAction("Showed menu")
                .build());
    }

    @Override
    public void sendVisitPlayMarketPressed() {
        Tracker tracker = googleAnalyticsHelper.getTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Multiplayer Game")
                .setAction("Clicked Market button")
                .build());
    }

    @Override
    public void sendAdsShowed(String nameAdsService) {
        Tracker tracker = googleAnalyticsHelper.getTracker();
        // For a given service, impressions and attempts share category and action and differ only
        // by label: "showed" here, "attempt" below.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Ads impressions")
                .setAction(nameAdsService)
                .setLabel("showed")
                .build());
    }

    @Override
    public void sendShowedScreenHardRate() {
        Tracker tracker = googleAnalyticsHelper.getTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Hard rate")
                .setAction("Showed dialog")
                .build());
    }

    @Override
    public void sendAdsTryShowed(String nameAdsService) {
        Tracker tracker = googleAnalyticsHelper.getTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Ads impressions")
                .setAction(nameAdsService)
                .setLabel("attempt")
                .build());
    }

    @Override
    public void sendClickOnFiveStars() {
        Tracker tracker = googleAnalyticsHelper.getTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Hard rate")
                .setAction("5 stars")
                .build());
    }

    @Override
    public void sendClickOnOneStars() {
        Tracker tracker = googleAnalyticsHelper.getTracker();
        // Any rating from one to four stars goes under this single action.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Hard rate")
                .setAction("1-4 stars")
                .build());
    }

    @Override
    public void sendQuickGameResult(int level, boolean isWin) {
        Tracker tracker = googleAnalyticsHelper.getTracker();
        // No space is inserted, so level 4 becomes the action "level4".
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Quick game")
                .setAction("level"+level)
                .setLabel(isWin ? "Won": "Lose")
                .build());
    }
}
