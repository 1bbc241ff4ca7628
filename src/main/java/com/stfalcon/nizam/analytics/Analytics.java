/*
 * Declares the events the game reports to analytics, from screen views and match starts to round
 * stats, ads and rating prompts. AndroidAnalytics sends each one as a Google Analytics hit.
 */
package com.stfalcon.nizam.analytics;

import com.stfalcon.nizam.game.entities.Scroll;
import com.stfalcon.nizam.progress.LevelProgress;

public interface Analytics {

    public void sendScreenView(String name);
    public void sendStartGameType(String modeName);
    public void sendFinishGameType(String modeName);
    public void sendRoundResult(int superBlowDamage, int comboCount, int chargesCount, int roundTimeInSeconds);
    /**
     * gameType takes GameScreen's game-type constants; AndroidAnalytics reads levelProgress only
     * for single games.
     */
    public void sendGameResult(int gameType, LevelProgress levelProgress, boolean isRealPlayerWon, int gameDurationInSeconds);
    public void sendChargeScroll(Scroll scroll);
    public void sendStartMultiplayer();
    public void sendVisitPlayMarketPressed();
    public void sendAdsShowed(String nameAdsService);
    public void sendAdsTryShowed(String nameAdsService);
    public void sendShowedScreenHardRate();
    public void sendClickOnFiveStars();
    public void sendClickOnOneStars();
    public void sendQuickGameResult(int level, boolean result);


}
