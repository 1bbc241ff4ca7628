/*
 * Builds the end-of-match screen as a scene2d group. create counts finished games in preferences,
 * gives experience for a won campaign level, reports the result to analytics and tells the network
 * peer in online games. It then lays out the victory or defeat art, the avatar, a text label and
 * two buttons, plays music and asks for an ad after one second. create must run once the group is
 * on a stage, since every position is taken from getStage(). The play button routes to the next
 * match by mode, and onBack fades out to the map or the main menu.
 */
package com.stfalcon.nizam.tables;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.managers.ProgressManager;
import com.stfalcon.nizam.managers.ResourceManager;
import com.stfalcon.nizam.managers.ScreenManager;
import com.stfalcon.nizam.menu.ButtonActor;
import com.stfalcon.nizam.multiplayer.Connect;
import com.stfalcon.nizam.progress.LevelProgress;
import com.stfalcon.nizam.progress.PlayerProgress;
import com.stfalcon.nizam.screens.BaseScreen;
import com.stfalcon.nizam.screens.GameScreen;
import com.stfalcon.nizam.screens.LoadingScreen;
import com.stfalcon.nizam.screens.MainMenuScreen;
import com.stfalcon.nizam.screens.PlayerUpgradeScreen;
import com.stfalcon.nizam.screens.Screens;

public class WinningTable extends Group {

    private int gameType;
    private LevelProgress levelProgress;


    /**
     * Passes a null level progress, which suits only the two-player and online modes; the
     * SINGLE_GAME paths read levelProgress fields.
     */
    public void create(boolean isWin, final int gameType, int playerIndex, final int gameDurationSec) {
        create(isWin, gameType, null, playerIndex, gameDurationSec);
    }

    public void create(final boolean isWin, final int gameType, LevelProgress levelProgress, int playerIndex, final int gameDurationSec) {

        NizamGame.getInstance().analytics.sendScreenView("Winning Screen");

        // The stored counter is read, incremented and flushed on every create call, before any
        // layout.
        Preferences prefs = Gdx.app.getPreferences(NizamGame.PREF_NAME);
        int gamesCount = prefs.getInteger("gamesCount", 0);
        this.levelProgress = levelProgress;

        Gdx.app.log(getClass().getName(), "gamesCount = " + gamesCount);

        gamesCount++;
        prefs.putInteger("gamesCount", gamesCount);
        prefs.flush();

        String gameTypeName = "unknown";
        switch (gameType) {
            // Quick games earn no experience; winning a campaign level adds that level's enemyHP
            // as experience and saves progress at once.
            case GameScreen.SINGLE_GAME: {
                if (levelProgress.isQuick) {
                    gameTypeName = "Quick Game";
                } else {
                    gameTypeName = "Single Player. Level " + levelProgress.index;

                    if (isWin) {
                        PlayerProgress playerProgress = ProgressManager.getInstance().playerProgress;
                        playerProgress.addExperience(levelProgress.enemyHP);
                        ProgressManager.getInstance().savePlayerProgress();
                    }
                }
                break;
            }
            case GameScreen.TWO_PLAYER_GAME: {
                gameTypeName = "Two Player Game";
                break;
            }
            case GameScreen.MULTI_PLAYER_GAME: {
                gameTypeName = "Multi Player Game";
                break;
            }
        }

        // Both events are sent for every mode; any gameType without a case is reported as
        // "unknown".
        NizamGame.getInstance().analytics.sendFinishGameType(gameTypeName);
        NizamGame.getInstance().analytics.sendGameResult(gameType, levelProgress, isWin, gameDurationSec);

        // Only online matches notify the peer that the game has ended.
        if (GameScreen.MULTI_PLAYER_GAME == gameType) {
            Connect.getInstance().sendEndGame();
        }

        Gdx.app.log(this.getClass().getName(), "winning scene. create! gametype = " + gameType);

        this.gameType = gameType;

        String winInfoResId = "label-victory";
        if (!isWin) {
            winInfoResId = "label-lose";
        }

        Image infoSprite = new Image(ResourceManager.getInstance().getLocalizationMenuAtlas().findRegion(winInfoResId));
        // Centred horizontally and flush with the stage's top edge.
        infoSprite.setPosition(
            getStage().getWidth() / 2 - infoSprite.getWidth() / 2,
            getStage().getHeight() - infoSprite.getHeight()
        );

        addActor(infoSprite);

        ButtonActor btnBack = new ButtonActor(ResourceManager.getInstance().getMenuAtlas().findRegion("button-menu")) {
            @Override
            public void click() {
                super.click();
                onBack();
            }
        };

        btnBack.setPosition(50, 50);
        addActor(btnBack);

        // Online games go back to the lobby, two-player games reload straight away with no level,
        // and every other mode picks a level and may stop at the upgrade screen first.
        ButtonActor btnPlay = new ButtonActor(ResourceManager.getInstance().getMenuAtlas().findRegion("button-play")) {
            @Override
            public void click() {
                super.click();

                if (GameScreen.MULTI_PLAYER_GAME == gameType) {
                    ScreenManager.getInstance().show(Screens.LOBBY_SCREEN);
                } else if (GameScreen.TWO_PLAYER_GAME == gameType) {
                    LoadingScreen loadingScreen = (LoadingScreen) ScreenManager.getInstance().show(Screens.LOADING_SCREEN_GAME);
                    loadingScreen.showHint();
                    loadingScreen.loadGameScreen(gameType, null);
                    ScreenManager.getInstance().dispose(Screens.MAIN_MENU_SCREEN);
                } else {

                    LevelProgress nextLevelProgress;

                    // Level index is used as 1-based: get(index) is the next level and get(index −
                    // 1) the current one. Winning level 3 of 10 loads entry 3 (level 4); a loss,
                    // or winning the last level, replays entry 2 (level 3).
                    if (!levelProgress.isQuick) {
                        if (isWin && levelProgress.index < ProgressManager.getInstance().levelProgresses.size) {
                            nextLevelProgress = ProgressManager.getInstance().levelProgresses.get(levelProgress.index); // get next Level index
                        } else {
                            nextLevelProgress = ProgressManager.getInstance().levelProgresses.get(levelProgress.index - 1);
                        }
                    } else {
                        nextLevelProgress = ProgressManager.getInstance().getLevelForQuickGame();
                    }

                    // The upgrade screen comes first when the saved progress allows an upgrade; it
                    // receives the chosen next level and the result so it can continue to the
                    // match.
                    if (PlayerProgress.getSavedPlayerProgress().isPossibleToUpgradeSmthing() && gameType == GameScreen.SINGLE_GAME) {
                        PlayerUpgradeScreen playerUpgradeScreen = (PlayerUpgradeScreen) ScreenManager.getInstance().show(Screens.PLAYER_UPGRADE);
                        playerUpgradeScreen.createPlayerUpgrade(gameType, nextLevelProgress, isWin);
                        ScreenManager.getInstance().dispose(Screens.MAIN_MENU_SCREEN);
                    } else {
                        LoadingScreen loadingScreen = (LoadingScreen) ScreenManager.getInstance().show(Screens.LOADING_SCREEN_GAME);
                        loadingScreen.showHint(nextLevelProgress.index);
                        loadingScreen.loadGameScreen(gameType, nextLevelProgress);
                        // The main menu screen is disposed after the switch in every path that
                        // starts a match; onBack rebuilds it with createMainMenu when returning
                        // there.
                        ScreenManager.getInstance().dispose(Screens.MAIN_MENU_SCREEN);
                    }
                }
            }
        };
        btnPlay.setPosition(
            getStage().getWidth() - btnPlay.getWidth() - 50,
            50
        );
        addActor(btnPlay);

        String avaResId = "ava-left";
        // Player index 0 gets the left avatar art and any other index the right.
        if (playerIndex != 0) {
            avaResId = "ava-right";
        }

        Image winningAvatar = new Image(ResourceManager.getInstance().getMenuAtlas().findRegion(avaResId));
        winningAvatar.setPosition(
            getStage().getWidth() / 2 - winningAvatar.getWidth() / 2,
            getStage().getHeight() / 2 - winningAvatar.getHeight() / 2 + 25
        );
        addActor(winningAvatar);

        String resultLabel = "label_win";
        if (!isWin) {
            resultLabel = "label_lose";
        }

        resultLabel = ResourceManager.getLocaleBundle().get(resultLabel);

        // The text is centred 50 px below the avatar's bottom edge, using a localized string for
        // the win or loss key.
        final float labelYpos = winningAvatar.getY() - 50;
        Label label = new Label(resultLabel, new Label.LabelStyle(ResourceManager.getInstance().getMenuFontBig(), new Color(1f, 1f, 1f, 1f)));

        label.setPosition(
            getStage().getWidth() / 2 - label.getWidth() / 2,
            labelYpos - label.getHeight() / 2
        );

        addActor(label);

        ResourceManager.getInstance().audioManager.playWinOST();

        // The ad request waits one second through the action queue, so it only fires while this
        // group is on an acting stage.
        addAction(Actions.delay(1, Actions.run(new Runnable() {
            @Override
            public void run() {
                NizamGame.getInstance().appInterface.showAds();
            }
        })));
    }

    public void onBack() {
        // The screen switch happens in the fade callback. A campaign level returns to the map and
        // disposes the main menu; quick, two-player and online games show the main menu and
        // rebuild it. A gameType without a case shows nothing.
        BaseScreen baseScreen = (BaseScreen) NizamGame.getInstance().getScreen();
        baseScreen.fadeOutEffect(new BaseScreen.FadeListener() {
            @Override
            public void onFade() {

                switch (gameType) {

                    case GameScreen.SINGLE_GAME: {

                        if (levelProgress.isQuick) {
                            //show main menu screen
                            MainMenuScreen mainMenuScreen = (MainMenuScreen) ScreenManager.getInstance().show(Screens.MAIN_MENU_SCREEN);
                            mainMenuScreen.createMainMenu();
                        } else {
                            ScreenManager.getInstance().show(Screens.MAP);
                            ScreenManager.getInstance().dispose(Screens.MAIN_MENU_SCREEN);
                        }

                        break;
                    }

                    case GameScreen.TWO_PLAYER_GAME: {
                        MainMenuScreen mainMenuScreen = (MainMenuScreen) ScreenManager.getInstance().show(Screens.MAIN_MENU_SCREEN);
                        mainMenuScreen.createMainMenu();
                        break;
                    }

                    case GameScreen.MULTI_PLAYER_GAME: {
                        MainMenuScreen mainMenuScreen = (MainMenuScreen) ScreenManager.getInstance().show(Screens.MAIN_MENU_SCREEN);
                        mainMenuScreen.createMainMenu();
                        break;
                    }
                }

            }
        });
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

}
