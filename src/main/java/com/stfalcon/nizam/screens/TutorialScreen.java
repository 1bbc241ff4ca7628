/*
 * Shows a sideways-paging tutorial of localized slide images and then sends the player on to the
 * next screen. The constructor loads the slides once, using the language that is current at that
 * moment. setUpTutorialScreen must run before the back action, because onBackKeyPressed reads
 * gameType and isBackToMenu to pick a destination. show builds a fresh pane, fills it with the
 * loaded slides and adds a corner button that triggers the same back handling. dispose frees only
 * the slide textures.
 */
package com.stfalcon.nizam.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.managers.ResourceManager;
import com.stfalcon.nizam.managers.ScreenManager;
import com.stfalcon.nizam.menu.ButtonActor;
import com.stfalcon.nizam.menu.ImageWithActors;
import com.stfalcon.nizam.menu.TutorialScrollablePane;

import java.util.ArrayList;

/**
 * Tutorial screen
 */
public class TutorialScreen extends BaseScreen {

    /**
     * Compared against GameScreen.MULTI_PLAYER_GAME when the tutorial leads into a game. Any other
     * value goes to the loading screen.
     */
    int gameType;
    boolean isBackToMenu;
    /**
     * Fetched again on every back press rather than at construction.
     */
    Preferences preferences;

    private TutorialScrollablePane scrollPane;
    private ArrayList<Group> imageArray;
    /**
     * Keeps every texture created for the slides so dispose can release them. The groups in
     * imageArray only wrap these textures.
     */
    private ArrayList<Texture> slideTextures = new ArrayList<Texture>();


    public TutorialScreen() {
        loadAllTutorialFiles();
    }

    /**
     * Set up current tutorial that user sees
     *
     * @param gameType game type
     * @param isBackToMenu if true - go to menu screen on press back button
     */
    public void setUpTutorialScreen(int gameType, boolean isBackToMenu) {
        // Only stores the two values. Nothing is redrawn; they are read later by onBackKeyPressed.
        this.gameType = gameType;
        this.isBackToMenu = isBackToMenu;
    }

    /**
     * Load all tutorial files according to current language
     */
    void loadAllTutorialFiles() {
        String tutorialPath = "tutorial/" + ResourceManager.getInstance().currentLanguage + "/";
        // Files slide-1.jpg to slide-5.jpg are tried in order under tutorial/<language>/.
        int imagesCount = 5;

        imageArray = new ArrayList<Group>();
        for (int i = 1; i <= imagesCount; i++) {
            try {
                // A slide that cannot be loaded raises GdxRuntimeException and is skipped. With
                // slide-3 missing, the pane gets four pages: 1, 2, 4 and 5.
                Texture texture = new Texture(tutorialPath + "slide-" + i + ".jpg");
                slideTextures.add(texture);
                ImageWithActors sprite = new ImageWithActors(texture);
                imageArray.add(sprite);
            } catch (GdxRuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Create all pages of ScrollablePane and add all tutorial images
     */
    void setUpAllTutorialsImages() {
        // Pages are added in load order, so slide numbering sets the paging order. This must run
        // after show has created scrollPane.
        for (Group image : imageArray) {
            scrollPane.addPage(image);
        }
    }

    @Override
    public void show() {
        super.show();

        NizamGame.getInstance().analytics.sendScreenView("Tutorial");

        // Create empty actor of screen size
        Actor actor = new Actor();
        actor.setSize(stage.getWidth(), stage.getHeight());

        // Create ScrollablePane for images
        scrollPane = new TutorialScrollablePane();
        scrollPane.setScrollingDisabled(false, true);
        scrollPane.setSize(stage.getWidth(), stage.getHeight());
        scrollPane.setPageSpacing(20);

        Group mainTable = new Group();
        mainTable.addActor(scrollPane);

        // Add all images to stage
        Gdx.input.setInputProcessor(stage);
        stage.addActor(mainTable);
        // Called only after scrollPane exists and is on the stage; earlier it would hit a null
        // pane.
        setUpAllTutorialsImages();

        // Add Button back on tutorial screen
        ButtonActor btnToMenu = new ButtonActor(ResourceManager.getInstance().getMenuAtlas().findRegion("button-play")) {
            @Override
            public void click() {
                TutorialScreen.this.onBackKeyPressed();
            }
        };

        btnToMenu.setScale(.5f);
        // setScale does not change getWidth, so the unscaled width is subtracted. With a 800-wide
        // stage and a 100-wide button, x = 735. At half scale it is drawn 50 wide and ends at 785.
        btnToMenu.setPosition(stage.getWidth() - btnToMenu.getWidth() + 35, 10);
        stage.addActor(btnToMenu);

        fadeInEffect();
    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /**
     * The groups holding these textures must not be drawn after this.
     */
    @Override
    public void dispose() {
        for (Texture texture : slideTextures) {
            texture.dispose();
        }
    }

    @Override
    public void onBackKeyPressed() {

        preferences = Gdx.app.getPreferences(NizamGame.PREF_NAME);

        // A missing key counts as true. The flag is written false and flushed once; later presses
        // skip the write.
        if (preferences.getBoolean("first_launch", true)) {
            preferences.putBoolean("first_launch", false);
            preferences.flush();
        }

        // When isBackToMenu is false the tutorial leads into a game: a multiplayer game goes to the lobby
        // and every other value goes to the game loading screen.
        if (!isBackToMenu)
            fadeOutEffect(new FadeListener() {
                @Override
                public void onFade() {
                    // The second fade runs on whatever screen the game currently holds before the
                    // lobby is shown.
                    if (gameType == GameScreen.MULTI_PLAYER_GAME) {
                        ((BaseScreen) NizamGame.getInstance().getScreen()).fadeOutEffect(new FadeListener() {
                            @Override
                            public void onFade() {
                                ScreenManager.getInstance().show(Screens.LOBBY_SCREEN);
                            }
                        });
                    } else {
                        // The hint is shown before loading starts; null is passed as the second
                        // argument.
                        LoadingScreen loadingScreen = (LoadingScreen) ScreenManager.getInstance().show(Screens.LOADING_SCREEN_GAME);
                        loadingScreen.showHint();
                        loadingScreen.loadGameScreen(gameType, null);
                    }
                }
            });
        else {
            fadeOutEffect(new FadeListener() {
                @Override
                public void onFade() {
                    ((MainMenuScreen) ScreenManager.getInstance().show(Screens.MAIN_MENU_SCREEN)).createMainMenu();
                }
            });
        }
    }
}
