/*
 * Holds the textures, fonts, localisation strings and particle effect, built once through
 * getInstance. create loads the string bundle for the default locale, picks currentLanguage from
 * LANGUAGES, and prepares four AssetManagers and the audio. loadMenuResources and
 * loadGameResources queue atlases and fonts for loading in steps and also create a few textures
 * directly. Callers must poll isLoadingFinish until it returns true before using the atlas and
 * font getters, and unloadResources clears the managers and disposes the directly created
 * textures.
 */
package com.stfalcon.nizam.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.ArrayList;
import java.util.Locale;
import java.util.MissingResourceException;

public class ResourceManager {
    static private ResourceManager instance;

    private ParticleEffect ballParticleEffect;

    public AudioManager audioManager;

    public Texture flash;
    public Texture keyArtTexture;
    /**
     * These static banner regions own their textures, which are created in loadMenuResources and
     * disposed in unloadResources.
     */
    public static TextureRegion bannerFrame;
    public static TextureRegion banner;

    /**
     * Each asset kind has its own manager so it can load and be cleared on its own;
     * isLoadingFinish waits on all four.
     */
    public AssetManager textureManager;
    public AssetManager soundManager;
    public AssetManager musicManager;
    public AssetManager fontManager;

    /**
     * Static so getString works without the instance, but it stays null until create runs.
     */
    public static I18NBundle i18NBundle;
    private String middleFontPath = "fonts/frypro69/frypro-69.fnt";
    private String bigFontPath = "fonts/frypro85/frypro-85.fnt";
    public String currentLanguage = "en";
    /**
     * Languages that have localized atlases and banners. Any other locale falls back to "en" for
     * asset paths, while the string bundle still uses the full default locale.
     */
    public static Array<String> LANGUAGES = new Array<String>(new String[]{"en", "ru", "uk"});

    /**
     * Only builds the audio manager. getInstance calls create right after, so code that constructs
     * the class directly must call create itself.
     */
    ResourceManager() {
        audioManager = new AudioManager();
     }

    public static I18NBundle getLocaleBundle() {
        return i18NBundle;
    }

    public static String getString(String key) {
        return getLocaleBundle().get(key);
    }

    /**
     * Collects key0, key1 and so on until the bundle throws MissingResourceException for an absent
     * key, which is the only way the loop ends. For example, with "tip0" and "tip1" present and
     * "tip2" absent it returns two strings, and a key with no 0 entry gives an empty list.
     */
    public static ArrayList<String> getStringArray(String key) {
        ArrayList<String> stringsArray = new ArrayList<String>();
        int i = 0;
        boolean isArrayFinished = false;
        while (!isArrayFinished) {
            try {
                stringsArray.add(getString(key + i++));
            } catch (MissingResourceException e) {
                isArrayFinished = true;
                Gdx.app.log("localisation", "there is no " + key + i + " value in strings");
            }

        }
        return stringsArray;
    }

    public static ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
            instance.create();
        }
        return instance;
    }

    public void create() {
        FileHandle handle = Gdx.files.internal("i18n/LocBundle");
        Locale locale = Locale.getDefault();
        i18NBundle = I18NBundle.createBundle(handle, locale);
        // For example, a Russian locale gives "ru", while a German one gives "en".
        if (LANGUAGES.contains(locale.getLanguage().toLowerCase(), false)) {
            currentLanguage = locale.getLanguage().toLowerCase();
        } else {
            currentLanguage = "en";
        }
        textureManager = new AssetManager();
        soundManager = new AssetManager();
        musicManager = new AssetManager();
        fontManager = new AssetManager();
        audioManager.loadSounds();
        audioManager.loadMusic();
    }

    public void loadMenuResources() {
        // These calls only queue the atlases, and none is usable until isLoadingFinish reports
        // completion.
        textureManager.load("textures/screens.txt", TextureAtlas.class);
        textureManager.load("textures/"+currentLanguage+"/loc_screens.txt", TextureAtlas.class);
        textureManager.load("textures/bg-atlas-1.txt", TextureAtlas.class);
        textureManager.load("textures/bg-atlas-2.txt", TextureAtlas.class);
        textureManager.load("textures/gameplay.txt", TextureAtlas.class);
        textureManager.load("textures/monsters.txt", TextureAtlas.class);
        textureManager.load("textures/level-up-screen.txt", TextureAtlas.class);
        textureManager.load("textures/rate-window.txt", TextureAtlas.class);

        BitmapFontLoader.BitmapFontParameter params = new BitmapFontLoader.BitmapFontParameter();
        // Linear minification keeps the fonts smooth when they are drawn smaller than their bitmap
        // size.
        params.minFilter = Texture.TextureFilter.Linear;
        fontManager.load(middleFontPath, BitmapFont.class, params);
        fontManager.load(bigFontPath, BitmapFont.class, params);

        // These two are loaded synchronously outside the managers, so clearing the managers does
        // not free them.
        bannerFrame = new TextureRegion(new Texture("textures/banner/banner-frame.png"));
        banner = new TextureRegion(new Texture("textures/banner/"+currentLanguage+"/banner.jpg"));
    }

    public void unloadResources() {
        // clear unloads every asset in each manager, so all atlas and font getters fail until the
        // assets are loaded again.
        textureManager.clear();
        fontManager.clear();
        soundManager.clear();
        musicManager.clear();

        // Each directly created texture is disposed and then nulled. All four must be non-null
        // here, so this call has to follow both menu and game loading.
        keyArtTexture.dispose();
        keyArtTexture = null;
        bannerFrame.getTexture().dispose();
        bannerFrame = null;
        banner.getTexture().dispose();
        banner = null;
        flash.dispose();
        flash = null;
    }

    public void loadGameResources() {
        textureManager.load("textures/tiles.txt", TextureAtlas.class);

        BitmapFontLoader.BitmapFontParameter params = new BitmapFontLoader.BitmapFontParameter();
        params.minFilter = Texture.TextureFilter.Linear;
        ballParticleEffect = new ParticleEffect();
        // The second handle is the folder the effect's images are read from, and this load is
        // synchronous.
        ballParticleEffect.load(Gdx.files.internal("effects/ball.p"), Gdx.files.internal("effects"));

        flash = new Texture("effects/flash/flash-1.png");
    }

    public void disposeMenuResource() {
        // Only the menu atlas is unloaded, so getMenuAtlas fails after this until the atlas is
        // queued and loaded again.
        textureManager.unload("textures/screens.txt");
    }

    /**
     * Each call advances every manager by one loading step, so it must be polled repeatedly. It
     * returns true only when all four managers report full progress.
     */
    public boolean isLoadingFinish() {
        textureManager.update();
        soundManager.update();
        musicManager.update();
        fontManager.update();
        if (textureManager.getProgress() >= 1 && soundManager.getProgress() >= 1 && musicManager.getProgress() >= 1 && fontManager.getProgress() >= 1) {
            return true;
        }
        return false;
    }

    public TextureAtlas getMenuAtlas() {
        return textureManager.get("textures/screens.txt", TextureAtlas.class);
    }

    public TextureAtlas getLevelUpdateAtlas() {
        return textureManager.get("textures/level-up-screen.txt", TextureAtlas.class);
    }

    public TextureAtlas getLocalizationMenuAtlas() {
        return textureManager.get("textures/"+currentLanguage+"/loc_screens.txt", TextureAtlas.class);
    }

    public TextureAtlas getRateWindowAtlas() {
        return textureManager.get("textures/rate-window.txt", TextureAtlas.class);
    }

    public TextureAtlas getGameUIAtlas() {
        return textureManager.get("textures/gameplay.txt", TextureAtlas.class);
    }

    public TextureAtlas getParallaxAtlas1() {
        return textureManager.get("textures/bg-atlas-1.txt", TextureAtlas.class);
    }

    public TextureAtlas getParallaxAtlas2() {
        return textureManager.get("textures/bg-atlas-2.txt", TextureAtlas.class);
    }

    public TextureAtlas getStonesAtlas() {
        return textureManager.get("textures/tiles.txt", TextureAtlas.class);
    }

    /**
     * The menu and message getters share the same two font assets, so a change to one font's state
     * affects both uses.
     */
    public BitmapFont getMenuFontMiddle() {
        return fontManager.get(middleFontPath, BitmapFont.class);
    }

    public BitmapFont getMenuFontBig() {
        return fontManager.get(bigFontPath, BitmapFont.class);
    }

    public BitmapFont getMessageFontBig() {
        return fontManager.get(bigFontPath, BitmapFont.class);
    }

    public BitmapFont getMessageFontMiddle() {
        return fontManager.get(middleFontPath, BitmapFont.class);
    }

    /**
     * Null until loadGameResources runs.
     */
    public ParticleEffect getBallParticleEffect() {
        return ballParticleEffect;
    }

    public TextureAtlas getMonstersAtlas() {
        return textureManager.get("textures/monsters.txt", TextureAtlas.class);
    }

}
