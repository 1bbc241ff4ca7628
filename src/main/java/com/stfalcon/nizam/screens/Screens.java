/*
 * Lists the game's screens. Each constant builds a new instance of its screen through
 * getScreenInstance. The two loading constants differ only in the flag passed to LoadingScreen,
 * and GAME_SCREEN builds a default game screen.
 */
package com.stfalcon.nizam.screens;

import com.badlogic.gdx.Screen;

public enum Screens {
    LOADING_SCREEN_START {
        @Override
        public Screen getScreenInstance() {
            return new LoadingScreen(true);
        }
    },
    LOADING_SCREEN_GAME {
        @Override
        public Screen getScreenInstance() {
            return new LoadingScreen(false);
        }
    },
    MAIN_MENU_SCREEN {
        @Override
        public Screen getScreenInstance() {
            return new MainMenuScreen();
        }
    },
    GAME_SCREEN {
        @Override
        public Screen getScreenInstance() {
            // The default game screen is a two-player game with null maps; the lobby builds its own
            // multiplayer GameScreen with the server result.
            return new GameScreen(GameScreen.TWO_PLAYER_GAME, null, null);
        }
    },
    LOBBY_SCREEN {
        @Override
        public Screen getScreenInstance() {
            return new LobbyScreen();
        }
    },
    TUTORIAL {
        @Override
        public Screen getScreenInstance() {
            return new TutorialScreen();
        }
    },
    MAP {
        @Override
        public Screen getScreenInstance() {
            return new MapScreen();
        }
    },
    PLAYER_UPGRADE {
        @Override
        public Screen getScreenInstance() {
            return new PlayerUpgradeScreen();
        }
    };

    /**
     * Each call constructs a new screen object, so two calls never return the same instance.
     */
    public abstract Screen getScreenInstance();
}
