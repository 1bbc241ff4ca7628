/*
 * A singleton cache of screens over a libGDX Game. show builds or reuses the screen for a Screens
 * key and makes it current, and the dispose methods free one cached screen or all of them.
 * initialize must run before any show, because every switch goes through the stored game.
 */
package com.stfalcon.nizam.managers;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;
import com.stfalcon.nizam.screens.Screens;

import java.util.EnumMap;

/**
 * Keeps one screen per Screens key and shows it through the game. A screen is built on its first
 * show and reused until it is disposed.
 */
public class ScreenManager {
    private static ScreenManager instance;

    private Game game;
    private final EnumMap<Screens, Screen> screens = new EnumMap<Screens, Screen>(Screens.class);

    public static ScreenManager getInstance() {
        // Created lazily on first use and then kept for the whole process, which is why tests
        // reset it with dispose() followed by initialize().
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    public void initialize(Game game) {
        this.game = game;
    }

    /**
     * The screen is shown (its show() has run) when this returns, so callers can use what show()
     * builds. Showing the current screen again hides it and shows it anew.
     */
    public Screen show(Screens key) {
        Screen screen = screens.get(key);
        if (screen == null) {
            screen = key.getScreenInstance();
            screens.put(key, screen);
        }
        // Game.setScreen hides the old screen before showing this one, so the new screen's show()
        // and resize() run here. Without initialize, game is null and this throws
        // NullPointerException.
        game.setScreen(screen);
        return screen;
    }

    /**
     * Puts the given instance in place of any cached one for the key and shows it.
     */
    public void showScreen(Screens key, Screen screen) {
        screens.put(key, screen);
        game.setScreen(screen);
    }

    /**
     * Disposes and forgets the key's screen, so the next show builds a new one. The game keeps
     * its current screen even when it is this one.
     */
    public void dispose(Screens key) {
        Screen screen = screens.remove(key);
        if (screen != null) {
            screen.dispose();
        }
    }

    public void dispose() {
        // Every cached screen is disposed, including the current one, which the game still holds
        // afterwards.
        for (Screen screen : screens.values()) {
            screen.dispose();
        }
        screens.clear();
    }
}
