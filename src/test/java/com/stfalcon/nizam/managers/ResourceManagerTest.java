/*
 * Loads every language's menu resources, then the game resources, once for the class, and waits up
 * to 60 s for loading to finish. The tests then check the assets against the region names, sizes,
 * glyphs and bundle keys the game asks for. Atlas checks go through assertRegions, whose failure
 * message is the absent region's name. Textures, particle effects and sound files are also opened
 * directly, to show that they load and decode. Checks that depend on the language switch
 * rm.currentLanguage and restore it afterward.
 */
package com.stfalcon.nizam.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.lwjgl3.audio.OggInputStream;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.stfalcon.nizam.HeadlessTest;
import com.stfalcon.nizam.game.entities.MagicColor;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.MP3Decoder;
import javazoom.jl.decoder.OutputBuffer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.Mockito;

/**
 * Loads the assets the way the start loading screen does, for every language, and asks them for
 * what the code names.
 */
public class ResourceManagerTest extends HeadlessTest {
    /**
     * The singleton, loaded once and shared by every test.
     */
    private static ResourceManager rm;

    @BeforeClass
    public static void loadAll() {
        rm = ResourceManager.getInstance();
        String language = rm.currentLanguage;
        // Each language's menu resources are loaded in turn, and banner must be set after each.
        for (String lang : ResourceManager.LANGUAGES) {
            rm.currentLanguage = lang;
            rm.loadMenuResources();
            assertNotNull(ResourceManager.banner);
        }
        // The starting language is restored before the game resources load.
        rm.currentLanguage = language;
        rm.loadGameResources();
        long end = System.currentTimeMillis() + 60000;
        // Polls without sleeping; once the 60 s deadline has passed, the assertion fails instead
        // of the loop spinning forever.
        while (!rm.isLoadingFinish()) {
            assertTrue("loading", System.currentTimeMillis() < end);
        }
    }

    private static void assertRegions(TextureAtlas atlas, String names) {
        for (String name : names.split(" ")) {
            assertNotNull(name, atlas.findRegion(name));
        }
    }

    @Test
    public void everyAtlasHasTheRegionsTheCodeNames() {
        assertRegions(rm.getMenuAtlas(), "logo-eng logo button-bg button-options button-share"
                + " button-share-face button-share-share update-window update-window-wide dialog-window"
                + " button-google-play button-close button-close-banner button-menu button-play button-back"
                + " ava-left ava-right button-yes-wide button-yes button-no slider slider-sound-fill"
                + " slider-music-fill button-sound-on-off button-sound-on-off-x button-music-on-off"
                + " button-music-on-off-x button-surrender button-right button-left level-slot"
                + " level-slot-completed");
        assertRegions(rm.getLevelUpdateAtlas(), "skill-slot button-upgrade flat-plane progress-bar-left"
                + " progress-bar-center progress-bar-right progress-bar-filled health-icon attack-icon"
                + " watch-icon agility-icon shield-icon skill-upgraded-1 skill-upgraded-2 skill-upgraded-3"
                + " skill-upgraded-4 skill-upgraded-5 skill-upgraded-6 skill-upgraded-7 skill-upgraded-8");
        assertRegions(rm.getGameUIAtlas(), "hand-left hand-top tile-active tile-glow-red time-bar"
                + " time-bar-black left-panel right-panel manabar-bg manabar-fill manabar-damage timer botle"
                + " ava-left ava-right shield-icon agility-icon radial-gradient button-end button-options"
                + " button-end-white red-glow-left-down-corner red-glow-right-down-corner red-glow-down-to-up"
                + " red-glow-left-to-right red-glow-right-to-left red-glow-left-top-corner"
                + " red-glow-right-top-corner red-glow-up-to-down");
        assertRegions(rm.getParallaxAtlas1(), "bg-0 bg-1 bg-2 bg-3 bg-4");
        assertRegions(rm.getParallaxAtlas2(), "bg-5 curtains-left curtains-right");
        for (int i = 1; i <= 18; i++) {
            // %02d pads to two digits: monster-01 up to monster-18.
            assertRegions(rm.getMonstersAtlas(), String.format("monster-%02d", i));
        }
        for (MagicColor color : MagicColor.values()) {
            String c = color.name().toLowerCase();
            // Five stone variants for each colour, named from its lower-case name.
            assertRegions(rm.getStonesAtlas(), c + " " + c + "-spec " + c + "-mega green_" + c + " red_" + c);
            assertRegions(rm.getGameUIAtlas(), "scroll-" + c + " scroll-" + c + "-left scroll-" + c
                    + "-right scroll-" + c + "-glow");
        }
        assertRegions(rm.getRateWindowAtlas(), "rate-panel feedback-panel button-close");
        String language = rm.currentLanguage;
        for (String lang : ResourceManager.LANGUAGES) {
            rm.currentLanguage = lang;
            // The localized atlas is fetched again after each change of currentLanguage.
            assertRegions(rm.getLocalizationMenuAtlas(), "button-1-player button-duels button-2-player"
                    + " label-victory label-lose");
            assertRegions(rm.getRateWindowAtlas(), lang + "-button-4-stars " + lang + "-button-5-stars "
                    + lang + "-button-email-us " + lang + "-button-not-now");
            for (int i = 1; i <= 5; i++) {
                // Constructing the texture fails the test if a slide cannot be read; five slides
                // per language.
                new Texture("tutorial/" + lang + "/slide-" + i + ".jpg");
            }
        }
        rm.currentLanguage = language;
    }

    @Test
    public void fieldArtFitsTheFieldArithmetic() {
        // Field takes stones[0][0] as every cell; GameScreen puts the frame 28 left of and 24
        // below the 5x5 field; ComboLighter splits the flash into 6x3 frames a cell wide.
        TextureRegion stone = rm.getStonesAtlas().findRegion("red");
        for (TextureRegion region : rm.getStonesAtlas().getRegions()) {
            assertEquals(stone.getRegionWidth(), region.getRegionWidth());
            assertEquals(stone.getRegionHeight(), region.getRegionHeight());
        }
        for (String name : new String[]{"textures/field-bg.png", "textures/field-bg-sockets.png"}) {
            Texture frame = new Texture(name);
            // The frame must be five stones plus 28 on each side and five stones plus 24 above and
            // below. Stones 100 wide would need a frame 556 wide and 548 high.
            assertEquals(5 * stone.getRegionWidth() + 2 * 28, frame.getWidth());
            assertEquals(5 * stone.getRegionHeight() + 2 * 24, frame.getHeight());
        }
        // The flash sheet is six cells across, so its width divided by 6 must equal one stone's
        // width.
        assertEquals(stone.getRegionWidth(), rm.flash.getWidth() / 6);
        new Texture("textures/key-art.png");
    }

    @Test
    public void panelsHoldWhatTheCodePlacesOnThem() {
        TextureAtlas menu = rm.getMenuAtlas(), rate = rm.getRateWindowAtlas();
        // Each row gives an atlas, a window region and the x, y at which a close button goes. The
        // button's full size from there must fit inside the window.
        Object[][] placed = {{menu, "dialog-window", 531, 267}, {menu, "update-window", 531, 267},
                {menu, "update-window-wide", 677, 267}, {rate, "rate-panel", 612, 428},
                {rate, "feedback-panel", 723, 266}};
        for (Object[] p : placed) {
            TextureAtlas atlas = (TextureAtlas) p[0];
            TextureRegion window = atlas.findRegion((String) p[1]);
            TextureRegion close = atlas.findRegion("button-close");
            assertTrue((String) p[1], (Integer) p[2] + close.getRegionWidth() <= window.getRegionWidth());
            assertTrue((String) p[1], (Integer) p[3] + close.getRegionHeight() <= window.getRegionHeight());
        }
        // Border: the right mana bar sits 11 from the panel's edge with its centre at x 218.
        float panel = rm.getGameUIAtlas().findRegion("right-panel").getRegionWidth();
        // The panel width less 11 less half the bar must be 218; a 60-wide bar would need a
        // 259-wide panel.
        assertEquals(218, panel - 11 - rm.getGameUIAtlas().findRegion("manabar-bg").getRegionWidth() / 2f, 0);
    }

    @Test
    public void fontsHaveEveryAsciiGlyph() {
        for (BitmapFont font : new BitmapFont[]{rm.getMenuFontMiddle(), rm.getMenuFontBig()}) {
            // ' ' to '~' covers the printable ASCII range, 32 to 126.
            for (char c = ' '; c <= '~'; c++) assertNotNull("glyph " + c, font.getData().getGlyph(c));
        }
    }

    /** Every effect the code loads, from the images dir it passes, emits at once. */
    @Test
    public void everyEffectLoadsAndEmits() {
        for (String name : ("ball fire fireball health-effect-by-scroll moving-red particle scroll-actived"
                + " shot-red shot").split(" ")) {
            ParticleEffect effect = new ParticleEffect();
            // The second argument is the directory the effect's images are read from.
            effect.load(Gdx.files.internal("effects/" + name + ".p"), Gdx.files.internal("effects"));
            effect.start();
            effect.update(0.1f);
            // Only the first emitter of each effect is checked for live particles.
            assertTrue(name, effect.getEmitters().first().getActiveCount() > 0);
        }
    }

    /** getString throws MissingResourceException for a key the bundle lacks. */
    @Test
    public void everyKeyTheCodeReadsIsInTheBundle() {
        for (String key : ("ability_next_level beta_mpl_header beta_mpl_label denied_hotseat_dialog_header"
                + " denied_hotseat_dialog_label denied_multiplayer_dialog_header denied_multiplayer_dialog_label"
                + " exit_dialog_header exit_dialog_label label_lose label_win msg_fireball_spell msg_heal_spell"
                + " msg_no_damage msg_time_spell msg_turn_ended msg_your_turn multi_connect multi_create"
                + " multi_fail multi_waiting rate__hard_dialog_header rate__hard_dialog_header_title"
                + " rate_dialog_header rate_dialog_label rate_hard_dialog_feedback_main"
                + " rate_hard_dialog_feedback_title rate_hard_dialog_label_bottom rate_hard_dialog_label_top sec"
                + " tutor_1_1 tutor_1_fail tutor_2_1 tutor_3_1 tutor_4_1 tutor_5_1 tutor_7_1 tutor_9_1"
                + " update_dialog_header update_dialog_label").split(" ")) {
            assertNotNull(key, ResourceManager.getString(key));
        }
        for (String ability : "health damage time agility defence".split(" ")) {
            for (String part : new String[]{"_ablt_title", "_ablt_description", "_ablt_now"}) {
                assertNotNull(ResourceManager.getString(ability + part));
            }
        }
        // Format keys show every argument their callers pass.
        String twoArgs = "player_upgrade_text msg_set msg_combo msg_time_bonus msg_spec_stone";
        for (String key : (twoArgs + " msg_damage_total msg_your_spell msg_enemy_spell").split(" ")) {
            // Formatted with 41 and 42: every key must show 41, and the two-argument keys must
            // also show 42.
            String text = ResourceManager.getLocaleBundle().format(key, 41, 42);
            assertTrue(key, text.contains("41") && (!twoArgs.contains(key) || text.contains("42")));
        }
        // LoadingScreen skips the first two tips for index 3, so it needs at least three.
        assertTrue(ResourceManager.getStringArray("tip_").size() >= 3);
    }

    /** Headless audio never reads the files, so each file AudioManager opens is decoded here. */
    @Test
    public void everySoundDecodes() throws Exception {
        final Array<FileHandle> files = new Array<>();
        Audio headlessAudio = Gdx.audio;
        // Gdx.audio is swapped for a Mockito mock that records each file handed to newSound or
        // newMusic and returns a mock, so loading collects paths without playing anything.
        Gdx.audio = Mockito.mock(Audio.class);
        Mockito.when(Gdx.audio.newSound(any())).thenAnswer(call -> {
            files.add(call.getArgument(0));
            return Mockito.mock(Sound.class);
        });
        Mockito.when(Gdx.audio.newMusic(any())).thenAnswer(call -> {
            files.add(call.getArgument(0));
            return Mockito.mock(Music.class);
        });
        AudioManager audio = new AudioManager();
        audio.loadSounds();
        audio.loadMusic();
        // The headless audio is put back before the files are decoded.
        Gdx.audio = headlessAudio;
        assertTrue(files.size > 0);
        for (FileHandle file : files) {
            // An mp3 is checked by decoding its first frame with JLayer. Any other file is read as
            // Ogg, and the first read of up to 4096 bytes must return data.
            if (file.extension().equals("mp3")) {
                Bitstream stream = new Bitstream(file.read());
                MP3Decoder decoder = new MP3Decoder();
                decoder.setOutputBuffer(new OutputBuffer(1, false));
                decoder.decodeFrame(stream.readFrame(), stream);
            } else {
                OggInputStream ogg = new OggInputStream(file.read());
                assertTrue(file.path(), ogg.read(new byte[4096]) > 0);
                ogg.close();
            }
        }
    }
}
