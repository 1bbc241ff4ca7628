/*
 * Checks that the options table stores audio settings which a newly loaded AudioManager reads
 * back, and that during a game the options stop the clock until they are closed. onNextStart
 * imitates a restart by defining AudioManager's class again in a child class loader, so its static
 * state starts from the stored preferences rather than from the values the running class holds.
 * The settings file is cleared after each test.
 */
package com.stfalcon.nizam.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.stfalcon.nizam.LoadedGameTest;
import com.stfalcon.nizam.base.ScrollableProgressBar;
import com.stfalcon.nizam.managers.AudioManager;
import com.stfalcon.nizam.managers.ProgressManager;
import com.stfalcon.nizam.managers.ResourceManager;
import com.stfalcon.nizam.managers.ScreenManager;
import com.stfalcon.nizam.menu.ButtonActor;
import com.stfalcon.nizam.progress.PlayerProgress;
import com.stfalcon.nizam.screens.GameScreen;
import com.stfalcon.nizam.screens.MainMenuScreen;
import com.stfalcon.nizam.screens.Screens;
import com.stfalcon.nizam.utils.Switcher;

import org.junit.After;
import org.junit.Test;

public class OptionsTableTest extends LoadedGameTest {

    @After
    public void clearSettings() {
        Gdx.app.getPreferences("nizam").clear();
        Gdx.app.getPreferences("nizam").flush();
    }

    /** A volume as the next start reads it: AudioManager's class loaded anew. */
    private static float onNextStart(String getter) throws Exception {
        final String name = AudioManager.class.getName();
        // The class file's bytes, read from beside the compiled class.
        final byte[] bytes = AudioManager.class.getResourceAsStream("AudioManager.class").readAllBytes();
        return (Float) new ClassLoader(AudioManager.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
                // Only AudioManager is defined anew; every other class, Gdx included, comes from
                // the parent loader, so the copy reads the same preferences as the running game.
                return className.equals(name) ? defineClass(name, bytes, 0, bytes.length) : super.loadClass(className, resolve);
            }
        }.loadClass(name).getMethod(getter).invoke(null);
    }

    private static OptionsTable open(MainMenuScreen menu) {
        OptionsTable options = new OptionsTable(menu.stage.getWidth(), menu.stage.getHeight());
        menu.stage.addActor(options);
        options.create(true);
        return options;
    }

    /**
     * Music switched off and the sound slider set to half in the menu's options are what the next
     * start plays at; there the music switcher shows off and one tap turns the music back on.
     */
    @Test
    public void settingsAreKeptOverARestart() throws Exception {
        // Starting from full volumes makes both changes visible.
        AudioManager.setMusicVolume(1);
        AudioManager.setSoundVolume(1);
        MainMenuScreen menu = (MainMenuScreen) ScreenManager.getInstance().show(Screens.MAIN_MENU_SCREEN);
        OptionsTable options = open(menu);
        ScrollableProgressBar sound = find(options, ScrollableProgressBar.class).first();
        // The second switcher is the music one; a tap turns it off.
        tap(find(options, Switcher.class).get(1));
        float fill = ResourceManager.getInstance().getMenuAtlas().findRegion("slider-sound-fill").getRegionWidth();
        // A tap half the fill region's width past x 38 is what the test expects to set the sound
        // to half.
        tap(sound, 38 + fill / 2, sound.getHeight() / 2);

        assertEquals(0, onNextStart("getMusicVolume"), 0);
        // The tolerance allows for the slider position being rounded to pixels.
        assertEquals(0.5f, onNextStart("getSoundVolume"), 0.01f);
        options.remove();
        // A new table reads the stored state, so its music switcher must show off.
        Switcher music = find(open(menu), Switcher.class).get(1);
        assertFalse(music.isOn);
        tap(music);
        assertTrue(music.isOn);
        assertTrue(AudioManager.getMusicVolume() > 0);
    }

    /** In a game the options stop the clock; surrender asks in the exit dialog, whose no stays. */
    @Test
    public void inAGameSurrenderOpensTheExitDialog() {
        // A fresh PlayerProgress keeps the quick game's level independent of earlier tests.
        ProgressManager.getInstance().playerProgress = new PlayerProgress();
        GameScreen screen = new GameScreen(GameScreen.SINGLE_GAME, null, ProgressManager.getInstance().getLevelForQuickGame());
        ScreenManager.getInstance().showScreen(Screens.GAME_SCREEN, screen);
        // The first ButtonActor among the stage's top-level actors is the one that opens the
        // options.
        for (Actor actor : screen.stage.getActors()) {
            if (actor instanceof ButtonActor) {
                tap(actor);
                break;
            }
        }
        OptionsTable options = find(screen.stage.getRoot(), OptionsTable.class).first();
        assertFalse(GameScreen.isTimeTicking());

        // The options' second button is surrender; the exit dialog opens inside the options table.
        tap(find(options, ButtonActor.class).get(1));
        ExitDialog dialog = find(options, ExitDialog.class).first();
        // The dialog's second button is no; it removes only the dialog.
        tap(find(dialog, ButtonActor.class).get(1));
        assertNull(dialog.getParent());
        // The options' first button closes them and starts the clock again.
        tap(find(options, ButtonActor.class).first());

        assertNull(options.getParent());
        assertTrue(GameScreen.isTimeTicking());
        // The game screen is still shown, so no surrender happened.
        assertSame(screen, game.getScreen());
    }
}
