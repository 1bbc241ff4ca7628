/*
 * Loads the game's sound effects and background tracks and plays them at volumes kept in the
 * application's preferences. Both volumes are static, read once from preferences when the class
 * loads (default 1) and written back whenever a setter runs, so Gdx must be initialised before the
 * class is first touched. loadSounds and loadMusic must run before the play methods, since the
 * Sound fields start null and the track lists start empty. The playing track is static as well,
 * shared by all instances.
 */
package com.stfalcon.nizam.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.stfalcon.nizam.NizamGame;

import java.util.ArrayList;
import java.util.Random;

public class AudioManager {
    public Sound lightUpSound;
    public Sound explosionSound;
    public Sound explosionInFaceSound;
    public Sound clickButtonSound;
    public Sound onSpellSound;
    public Sound gameStartSound;
    public Sound gameEndSound;
    public Sound flashSound;
    public Sound onHealSound;
    private static String sound_volume = "sound_volume";
    private static String music_volume = "music_volume";
    private static float soundVolume = Gdx.app.getPreferences(NizamGame.PREF_NAME).getFloat(sound_volume, 1);
    private static float musicVolume = Gdx.app.getPreferences(NizamGame.PREF_NAME).getFloat(music_volume, 1);
    public Sound onMoveSound;
    static Music currentMusic;
    /**
     * Track pools for playOST, which picks one entry at random, so each extra file added in
     * loadMusic joins the rotation.
     */
    ArrayList<Music> ostMenuMusicArray = new ArrayList<>();
    ArrayList<Music> ostWinMusicArray = new ArrayList<>();

    AudioManager() {
    }

    public void loadSounds() {
        lightUpSound = Gdx.audio.newSound(Gdx.files.internal("sounds/light-up.ogg"));
        explosionSound = Gdx.audio.newSound(Gdx.files.internal("sounds/explosion.ogg"));
        explosionInFaceSound = Gdx.audio.newSound(Gdx.files.internal("sounds/explosion_face.ogg"));
        clickButtonSound = Gdx.audio.newSound(Gdx.files.internal("sounds/click.mp3"));
        gameStartSound = Gdx.audio.newSound(Gdx.files.internal("sounds/game-begins.ogg"));
        gameEndSound = Gdx.audio.newSound(Gdx.files.internal("sounds/game-ends.ogg"));
        onHealSound = Gdx.audio.newSound(Gdx.files.internal("sounds/heal.ogg"));
        onSpellSound = Gdx.audio.newSound(Gdx.files.internal("sounds/spell.ogg"));
        onMoveSound = Gdx.audio.newSound(Gdx.files.internal("sounds/move.ogg"));
    }

    public void loadMusic() {
        ostMenuMusicArray.add(Gdx.audio.newMusic(Gdx.files.internal("sounds/menu.ogg")));

        ostWinMusicArray.add(Gdx.audio.newMusic(Gdx.files.internal("sounds/end-game.ogg")));
    }

    public static void playSound(Sound sound) {
        sound.play(soundVolume);
    }

    public static void playSound(Sound sound, float volume) {
        // The given volume scales the stored one, e.g. a stored 0.5 with 0.8 passed plays at 0.4.
        sound.play(soundVolume * volume);
    }

    void playOST(ArrayList<Music> nextOSTArray) {
        // If the current track already belongs to the requested pool it keeps playing instead of
        // restarting, so asking for the menu music twice changes nothing.
        if (!nextOSTArray.contains(currentMusic)) {
            if (currentMusic != null && currentMusic.isPlaying()) {
                currentMusic.stop();
            }
            // An empty pool makes nextInt throw IllegalArgumentException, which is the case before
            // loadMusic has run.
            int trackIndex = new Random().nextInt(nextOSTArray.size());
            Gdx.app.log(this.getClass().getName(), "ost = " + trackIndex);
            currentMusic = nextOSTArray.get(trackIndex);
            currentMusic.setVolume(musicVolume);
            currentMusic.play();
            currentMusic.setLooping(true);
        }
    }

    public void playMenuOST() {
        playOST(ostMenuMusicArray);
    }

    public void playWinOST() {
        playOST(ostWinMusicArray);
    }

    public static void setSoundVolume(float soundVolume) {
        // Only sounds started afterwards use the new level; flush writes the value to storage
        // right away.
        AudioManager.soundVolume = soundVolume;
        Preferences prefs = Gdx.app.getPreferences(NizamGame.PREF_NAME);
        prefs.putFloat(sound_volume, AudioManager.soundVolume);
        prefs.flush();
    }

    public static void setMusicVolume(float musicVolume) {
        AudioManager.musicVolume = musicVolume;

        // Unlike sound volume, the change reaches the playing track at once.
        if (currentMusic != null) currentMusic.setVolume(musicVolume);

        Preferences prefs = Gdx.app.getPreferences(NizamGame.PREF_NAME);
        prefs.putFloat(music_volume, AudioManager.musicVolume);
        prefs.flush();
    }

    public static float getSoundVolume() {
        return soundVolume;
    }

    public static float getMusicVolume() {
        return musicVolume;
    }
}
