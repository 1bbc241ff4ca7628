/*
 * Builds the main menu as a group of actors laid out against the stage size: a language-dependent
 * logo, a central block with the single-player, quick-game and two-player buttons, an options
 * button, a sharing bar, a faint version label and a hidden long-press area. Each button leaves
 * the menu in one of two ways. It either switches screens through ScreenManager, usually after the
 * current BaseScreen's fade-out, or places a dialog or the options table in the scene. create
 * reads the stage size throughout, so the group must already be attached to a stage when it is
 * called. It also starts the menu music and may open a rating prompt based on stored game counts.
 */
package com.stfalcon.nizam.tables;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.managers.ProgressManager;
import com.stfalcon.nizam.managers.ResourceManager;
import com.stfalcon.nizam.managers.ScreenManager;
import com.stfalcon.nizam.menu.ButtonActor;
import com.stfalcon.nizam.screens.BaseScreen;
import com.stfalcon.nizam.screens.GameScreen;
import com.stfalcon.nizam.screens.LoadingScreen;
import com.stfalcon.nizam.screens.Screens;

public class MainMenuTable extends Group {
    public static final int multiplayerMinLvl = 18;
    /**
     * Two-player mode opens once ProgressManager's available level index reaches this value; below
     * it the click shows DeniedMultiplayerDialog instead.
     */
    public static final int hotseatMinLvl = 9;
    public void create() {
        Preferences prefs = Gdx.app.getPreferences(NizamGame.PREF_NAME);
        NizamGame.getInstance().analytics.sendScreenView("Main Menu");
        Image logo ;
        // Any language code other than "en" gets the default logo region.
        if (ResourceManager.getInstance().currentLanguage.equals("en")) {
            logo = new Image(ResourceManager.getInstance().getMenuAtlas().findRegion("logo-eng"));
        } else {
            logo = new Image(ResourceManager.getInstance().getMenuAtlas().findRegion("logo"));
        }
        // Centred horizontally and flush with the top edge: x is half the stage width minus half
        // the logo width, y is the stage height minus the logo height.
        logo.setPosition(getStage().getWidth() / 2 - logo.getWidth() / 2,
                getStage().getHeight() - logo.getHeight());
        Group centerGroup = new Group();

        ButtonActor btnSinglePlayer = new ButtonActor(ResourceManager.getInstance().getLocalizationMenuAtlas().findRegion("button-1-player")) {
            @Override
            public void click() {
                super.click();
                ((BaseScreen) NizamGame.getInstance().getScreen()).fadeOutEffect(new BaseScreen.FadeListener() {
                    @Override
                    public void onFade() {
                        // The map is shown before the menu screen is disposed, and both happen
                        // inside the fade callback so the fade finishes first.
                        ScreenManager.getInstance().show(Screens.MAP);
                        ScreenManager.getInstance().dispose(Screens.MAIN_MENU_SCREEN);
                    }
                });
            }
        };
        ButtonActor btnQuickGame = new ButtonActor(ResourceManager.getInstance().getLocalizationMenuAtlas().findRegion("button-duels")) {
            @Override
            public void click() {
                super.click();
                // The quick-game level index is reset before the level lookup below; unlike the
                // other menu buttons this one switches screens at once, with no fade.
                ProgressManager.quickGameLevel = 0;
                // show returns the screen it opened; the cast relies on LOADING_SCREEN_GAME
                // mapping to a LoadingScreen.
                LoadingScreen loadingScreen = (LoadingScreen) ScreenManager.getInstance().show(Screens.LOADING_SCREEN_GAME);
                loadingScreen.showHint();
                loadingScreen.loadGameScreen(GameScreen.SINGLE_GAME, ProgressManager.getInstance().getLevelForQuickGame());
                ScreenManager.getInstance().dispose(Screens.MAIN_MENU_SCREEN);
            }
        };

        ButtonActor btnTwoPlay = new ButtonActor(ResourceManager.getInstance().getLocalizationMenuAtlas().findRegion("button-2-player")) {
            @Override
            public void click() {
                super.click();
                // An index of 9 or higher starts a hotseat game with no level argument; 8 or lower
                // shows the denial dialog.
                if (ProgressManager.getInstance().getLevelAvailable().index >= hotseatMinLvl) {
                    ((BaseScreen) NizamGame.getInstance().getScreen()).fadeOutEffect(new BaseScreen.FadeListener() {
                        @Override
                        public void onFade() {
                            LoadingScreen loadingScreen = (LoadingScreen) ScreenManager.getInstance().show(Screens.LOADING_SCREEN_GAME);
                            loadingScreen.showHint();
                            loadingScreen.loadGameScreen(GameScreen.TWO_PLAYER_GAME, null);
                            ScreenManager.getInstance().dispose(Screens.MAIN_MENU_SCREEN);
                        }
                    });
                } else {
                    DeniedMultiplayerDialog deniedFriendMultiplayerDialog = new DeniedMultiplayerDialog();
                    // The dialog is attached to this group before create runs, so it is already on
                    // the stage while it builds itself.
                    MainMenuTable.this.addActor(deniedFriendMultiplayerDialog);
                    deniedFriendMultiplayerDialog.create(false);
                }
            }
        };

        Image background = new Image(ResourceManager.getInstance().getMenuAtlas().findRegion("button-bg"));
        centerGroup.setWidth(background.getWidth());
        centerGroup.setHeight(background.getHeight());
        // Button coordinates are relative to centerGroup, whose size is taken from the background
        // image.
        btnQuickGame.setPosition(93, 16);
        btnSinglePlayer.setPosition(30, 184);
        btnTwoPlay.setPosition(58, 95);
        // Centred on the stage, then moved 35 units down: for a 1280x720 stage and a 400x300 block
        // the origin lands at (440, 175).
        centerGroup.setPosition(getStage().getWidth() / 2 - centerGroup.getWidth() / 2,
                getStage().getHeight() / 2 - centerGroup.getHeight() / 2 - 35);
        background.setPosition(centerGroup.getWidth() / 2 - background.getWidth() / 2,
                centerGroup.getHeight() / 2 - background.getHeight() / 2);
        centerGroup.addActor(background);
        centerGroup.addActor(btnQuickGame);
        centerGroup.addActor(btnTwoPlay);
        centerGroup.addActor(btnSinglePlayer);
        addActor(logo);
        addActor(centerGroup);

        ButtonActor btnSettings = new ButtonActor(ResourceManager.getInstance().getMenuAtlas().findRegion("button-options")) {
            @Override
            public void click() {
                super.click();
                ((BaseScreen) NizamGame.getInstance().getScreen()).fadeOutEffect(new BaseScreen.FadeListener() {
                    @Override
                    public void onFade() {
                        // getStage here resolves to the button's stage, so the options table gets
                        // the full stage size.
                        OptionsTable optionsTable = new OptionsTable(getStage().getWidth(), getStage().getHeight());
                        // The table is added to this group's parent before this group is removed,
                        // because after remove getParent would no longer reach that parent.
                        MainMenuTable.this.getParent().addActor(optionsTable);
                        MainMenuTable.this.remove();
                        optionsTable.create(true);
                    }
                });
            }
        };
        btnSettings.setPosition(50, 50);
        addActor(btnSettings);
        Group sharingGroup = new Group();
        Image shareBackground = new Image(ResourceManager.getInstance().getMenuAtlas().findRegion("button-share"));
        sharingGroup.setSize(shareBackground.getWidth(), shareBackground.getHeight());
        // Centred horizontally, 50 units above the bottom edge.
        sharingGroup.setPosition(getStage().getWidth() / 2 - sharingGroup.getWidth() / 2, 50);
        ButtonActor btnShareFacebook = new ButtonActor(ResourceManager.getInstance().getMenuAtlas().findRegion("button-share-face")) {
            @Override
            public void click() {
                super.click();
                NizamGame.getInstance().shareViaFacebook();
            }
        };
        btnShareFacebook.setPosition(35, 17);
        ButtonActor btnShareIntent = new ButtonActor(ResourceManager.getInstance().getMenuAtlas().findRegion("button-share-share")) {
            @Override
            public void click() {
                super.click();
                Gdx.app.log(getClass().getName(), "Click share via intent");
                NizamGame.getInstance().shareViaIntent();
            }
        };
        btnShareIntent.setPosition(136, 17);
        sharingGroup.addActor(shareBackground);
        sharingGroup.addActor(btnShareIntent);
        sharingGroup.addActor(btnShareFacebook);
        addActor(sharingGroup);
        Gdx.app.log(getClass().getName(), btnShareFacebook.getWidth() + " " + btnShareFacebook.getHeight());
        addVersionNumber();
        ResourceManager.getInstance().audioManager.playMenuOST();
        // The rating prompt can appear only while isRated is unset, and only when gamesCount minus
        // rate_showed_gamesCount is a non-zero even number: 7 and 3 give 4 and show it, 7 and 2
        // give 5 and do not, and equal counts give 0 and do not.
        if (!prefs.getBoolean("isRated", false)) {
            int gamesPlayed = prefs.getInteger("gamesCount", 0) - prefs.getInteger("rate_showed_gamesCount", 0);
            if (Math.abs(gamesPlayed) > 0 && gamesPlayed % 2 == 0) {
                RateUsDialog rateUsDialog = new RateUsDialog();
                addActor(rateUsDialog);
                rateUsDialog.create();
            }
        }
        // Hidden corner area: a long press shows ads
        Actor buttonAds = new Actor();
        buttonAds.setSize(100, 100);
        buttonAds.setPosition(getStage().getWidth() - buttonAds.getWidth(), getStage().getHeight() - buttonAds.getHeight());
        buttonAds.addListener(new ClickListener() {
            // Time of the last touch-down in milliseconds, compared with the touch-up time to
            // detect a long press.
            long touchDownTime;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                touchDownTime = System.currentTimeMillis();
                // Returning true claims the touch, so this listener also receives the matching
                // touchUp.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Only a hold longer than 1000 ms shows ads; shorter taps do nothing.
                if (System.currentTimeMillis() - touchDownTime > 1000) {
                    NizamGame.getInstance().appInterface.showAds();
                }
            }
        });
        addActor(buttonAds);

    }

    private void addVersionNumber() {
        String version = "v.1.2.5";
        Label versionNumberLabel = new Label(version, new Label.LabelStyle(
                ResourceManager.getInstance().getMessageFontMiddle(),
                new Color(1, 1, 1, 1)));
        // The style colour is white and the label's own alpha is lowered to 0.25 so it draws
        // faint.
        versionNumberLabel.getColor().a = 0.25f;
        // Flush with the top edge, with its left side one and a half label widths from the right
        // edge: a 60-wide label on a 1280-wide stage starts at x 1190.
        versionNumberLabel.setPosition(getStage().getWidth() - versionNumberLabel.getWidth() * 1.5f, getStage().getHeight() - versionNumberLabel.getHeight());
        addActor(versionNumberLabel);
    }
}
