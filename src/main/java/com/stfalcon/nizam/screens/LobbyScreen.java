/*
 * Shows a lobby while a multiplayer match is sought. show() places a centred backdrop, a status
 * label and a back button on the stage, then starts a worker thread that asks Connect to connect
 * and to start searching for a game. Connect's callbacks can arrive off the render thread, so each
 * label change or screen switch is handed to Gdx.app.postRunnable. When a game is created, the
 * screen builds a multiplayer GameScreen from the result map and shows it. The back button and the
 * back key both fade out to the main menu and send an end-game message through Connect.
 */
package com.stfalcon.nizam.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.managers.ResourceManager;
import com.stfalcon.nizam.managers.ScreenManager;
import com.stfalcon.nizam.menu.ButtonActor;
import com.stfalcon.nizam.multiplayer.Connect;

import java.util.Map;

public class LobbyScreen extends BaseScreen {
    private static final String LOG_TAG = "nizam_" + LobbyScreen.class.getName();
    /**
     * Set in show() before the search thread starts, so it already exists when the Connect
     * callbacks post their text changes.
     */
    private Label statusLabel;

    @Override
    public void show() {
        super.show();
        NizamGame.getInstance().analytics.sendScreenView("LobbyScreen");

        // Add BG: the key art cached on ResourceManager, as the loading screen shows it
        if (ResourceManager.getInstance().keyArtTexture == null)
            ResourceManager.getInstance().keyArtTexture = new Texture("textures/key-art.png");
        Texture tex = ResourceManager.getInstance().keyArtTexture;

        Image sprite = new Image(tex);
        // Fits the texture's height to the stage height, and the width scales by the same factor
        // so the aspect ratio is kept. For example, a 720-high stage with a 1080-high texture
        // gives a scale of about 0.667.
        sprite.setScale(stage.getHeight()/tex.getHeight());
        // Image width and height are unscaled, so they are multiplied by the scale before halving.
        // For example, a 1920-wide texture at 0.667 is 1280 wide, and on a 1280-wide stage x = 640
        // - 640 = 0.
        sprite.setPosition(stage.getWidth()/2f - sprite.getWidth()*sprite.getScaleX()/2f,
                stage.getHeight()/2f - sprite.getHeight()*sprite.getScaleY()/2f);
        stage.addActor(sprite);

        // Create status_label Label
        statusLabel = new Label(ResourceManager.getLocaleBundle().get("multi_connect"),
                new Label.LabelStyle(ResourceManager.getInstance().getMenuFontMiddle(), new Color(1,1,1,1)));
        // The label is centred once here, using the size taken from the first text; later setText
        // calls change the text but not this position.
        statusLabel.setPosition(stage.getWidth()/2 - statusLabel.getWidth()/2f,
                stage.getHeight()/2 - statusLabel.getHeight()/2f);
        stage.addActor(statusLabel);

        // Create back btn
        ButtonActor btnBack = new ButtonActor(ResourceManager.getInstance().getMenuAtlas().findRegion("button-back")){
            @Override
            public void click() {
                super.click();
                Gdx.app.log(this.getClass().getName(), "Click back to main menu");
                fadeOutEffect(new BaseScreen.FadeListener(){
                    @Override
                    public void onFade() {
                        ((MainMenuScreen)ScreenManager.getInstance().show(Screens.MAIN_MENU_SCREEN)).createMainMenu();
                        Connect.getInstance().sendEndGame();
                    }
                });
            }
        };
        btnBack.setPosition(50,50);
        stage.addActor(btnBack);
        // The search runs on its own thread so that connecting does not hold up show() or
        // rendering.
        new Thread(new Runnable() {
            @Override
            public void run() {
                searchGame();
            }
        }).start();
        fadeInEffect();
    }

    @Override
    public void onBackKeyPressed() {
        fadeOutEffect(new BaseScreen.FadeListener(){
            @Override
            public void onFade() {
                ((MainMenuScreen)ScreenManager.getInstance().show(Screens.MAIN_MENU_SCREEN)).createMainMenu();
                Connect.getInstance().sendEndGame();
            }
        });
    }

    private void searchGame() {
        Connect.getInstance().connect(new Connect.ResultEventListener() {
            @Override
            public void onResult(Object... arg) {
                // The first argument must be a Boolean; a null or another type here would throw
                // when it is cast or unboxed.
                boolean result = (Boolean) arg[0];
                if (result) {
                    // The lobby subscription happens only on a successful connect. A failed
                    // connect just shows the failure text.
                    Connect.getInstance().subscribeToLobby();
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            statusLabel.setText(ResourceManager.getLocaleBundle().get("multi_waiting"));
                        }
                    });
                } else
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            statusLabel.setText(ResourceManager.getLocaleBundle().get("multi_fail"));
                        }
                    });
            }
        });
        // The search is started straight after connect() is called, without depending on the
        // connect listener's result.
        Connect.getInstance().startSearchGame(new Connect.CreateGameListener() {
            @Override
            public void onGameCreated(final Map<?, ?> result) {
                // This thread only logs the result; the label change and the screen switch are
                // posted to the render thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Gdx.app.log(getClass().getName(), "Creating game " + result);
                        // The status is set and the GameScreen is built and shown inside
                        // postRunnable, so the label and the screen switch change on the render
                        // thread.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                statusLabel.setText(ResourceManager.getLocaleBundle().get("multi_create"));
                                // A multiplayer game with the search result map, where
                                // Screens.GAME_SCREEN makes a two-player game with null.
                                GameScreen screen = new GameScreen(GameScreen.MULTI_PLAYER_GAME, result, null);
                                // The prebuilt instance is passed in, so the manager shows this
                                // screen rather than making one from the enum constant.
                                ScreenManager.getInstance().showScreen(Screens.GAME_SCREEN, screen);
                            }
                        });
                    }
                }).start();
            }
        });

    }


}
