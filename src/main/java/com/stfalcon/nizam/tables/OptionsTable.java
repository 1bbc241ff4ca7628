/*
 * Shows the audio settings panel, with a music row and a sound row that each pair an on/off
 * switcher with a slider. Dragging a slider writes its progress divided by 100 to AudioManager and
 * shows its switcher as on at 5 or more; tapping a switcher toggles its slider. create(true)
 * serves the main menu: no backdrop, a fade-in, and onBack rebuilds the main menu after a
 * fade-out. create(false) serves a running game: it adds a dim backdrop and a surrender button,
 * and onBack resumes the game timer.
 */
package com.stfalcon.nizam.tables;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.base.ScrollableProgressBar;
import com.stfalcon.nizam.managers.AudioManager;
import com.stfalcon.nizam.managers.ResourceManager;
import com.stfalcon.nizam.managers.ScreenManager;
import com.stfalcon.nizam.menu.ButtonActor;
import com.stfalcon.nizam.screens.BaseScreen;
import com.stfalcon.nizam.screens.GameScreen;
import com.stfalcon.nizam.screens.MainMenuScreen;
import com.stfalcon.nizam.screens.Screens;
import com.stfalcon.nizam.utils.Switcher;

public class OptionsTable extends Group {
    private Switcher musicSwitcher;
    private Switcher soundSwitcher;
    private ScrollableProgressBar soundScrollableProgressBar;
    private ScrollableProgressBar musicScrollableProgressBar;
    /**
     * Set by create and read by onBack to choose how the table closes.
     */
    private boolean isFromMenu;
    private Group center;
    private OptionCallback optionCallback;
    /**
     * Backdrop texture, created only on the in-game path and disposed by onBack on that same path.
     */
    private Texture substrate;


    /**
     * Same as the two-argument constructor, plus storing the given callback.
     */
    public OptionsTable(float width, float height, OptionCallback optionCallback) {
        this(width, height);
        this.optionCallback = optionCallback;
    }

    /**
     * The size is set here rather than read from the stage, because create centres the panel on
     * this group's own width and height.
     */
    public OptionsTable(float width, float height) {
        setWidth(width);
        setHeight(height);
    }

    public void create(final boolean isFromMenu) {
        NizamGame.getInstance().analytics.sendScreenView("Options");
        this.isFromMenu = isFromMenu;
        TextureRegion slider = ResourceManager.getInstance().getMenuAtlas().findRegion("slider");
        TextureRegion soundSlider = ResourceManager.getInstance().getMenuAtlas().findRegion("slider-sound-fill");

        TextureAtlas.AtlasRegion soundSwitcherOn = ResourceManager.getInstance().getMenuAtlas().findRegion("button-sound-on-off");
        TextureAtlas.AtlasRegion soundSwitcherOff = ResourceManager.getInstance().getMenuAtlas().findRegion("button-sound-on-off-x");

        TextureRegion musicSlider = ResourceManager.getInstance().getMenuAtlas().findRegion("slider-music-fill");

        TextureAtlas.AtlasRegion musicSwitcherOn = ResourceManager.getInstance().getMenuAtlas().findRegion("button-music-on-off");
        TextureAtlas.AtlasRegion musicSwitcherOff = ResourceManager.getInstance().getMenuAtlas().findRegion("button-music-on-off-x");

        TextureAtlas.AtlasRegion surrenderRegion = ResourceManager.getInstance().getMenuAtlas().findRegion("button-surrender");

        center = new Group() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                super.draw(batch, parentAlpha);
            }
        };
        // Only the in-game path reads getStage inside create, so only that path needs the table to
        // be on a stage beforehand.
        if (!isFromMenu) {
            addActor(getSubstrate((int) getStage().getWidth(), (int) getStage().getHeight()));
        }

        musicSwitcher = new Switcher(musicSwitcherOn, musicSwitcherOff) {
            @Override
            public void click() {
                super.click();
                // The switcher's own click runs first, then its slider is toggled.
                OptionsTable.this.musicScrollableProgressBar.swtich();
            }
        };
        soundSwitcher = new Switcher(soundSwitcherOn, soundSwitcherOff) {
            @Override
            public void click() {
                super.click();
                OptionsTable.this.soundScrollableProgressBar.swtich();
            }
        };
        musicScrollableProgressBar = new ScrollableProgressBar(slider, musicSlider, 38, 67,
                100 * AudioManager.getMusicVolume()) {
            @Override
            public void onProgressChanged(boolean isTouchedUp) {
                // Progress runs on a 0 to 100 scale: 50 sets volume 0.5 and shows the switcher on,
                // while 4 sets 0.04 and shows it off.
                OptionsTable.this.musicSwitcher.isOn = currentProgress >= 5;
                AudioManager.setMusicVolume(currentProgress / 100);
            }
        };
        soundScrollableProgressBar = new ScrollableProgressBar(slider, soundSlider, 38, 67, AudioManager.getSoundVolume() * 100) {
            @Override
            public void onProgressChanged(boolean isTouchedUp) {
                OptionsTable.this.soundSwitcher.isOn = currentProgress >= 5;
                AudioManager.setSoundVolume(currentProgress / 100);
                // The click sound plays only when the drag ends, at the new volume, rather than on
                // every step of the drag.
                if (isTouchedUp) {
                    AudioManager.playSound(ResourceManager.getInstance().audioManager.clickButtonSound);
                }
            }
        };
        soundScrollableProgressBar.setPosition(musicScrollableProgressBar.getX(), musicScrollableProgressBar.getY() + musicScrollableProgressBar.getHeight() * 1.5f);
        // setProgress runs each callback once to sync the switcher state with the stored volume; a
        // stored 0 also marks the bar off, so the switcher's first tap turns it back on. The sound
        // bar passes false so opening the table plays no click.
        musicScrollableProgressBar.setProgress(AudioManager.getMusicVolume(), true);
        soundScrollableProgressBar.setProgress(AudioManager.getSoundVolume(), false);
        Group groupMusic = new Group();
        groupMusic.addActor(musicSwitcher);
        // Each bar sits 23 units left of its switcher's right edge and 29 units up, overlapping
        // the switcher; the row width runs from the switcher's left edge to the bar's end.
        musicScrollableProgressBar.setPosition(musicSwitcher.getWidth() - 23, 29);
        groupMusic.addActor(musicScrollableProgressBar);
        groupMusic.setWidth(musicSwitcher.getWidth() - 23 + musicScrollableProgressBar.getWidth());
        groupMusic.setHeight(musicSwitcher.getHeight());
        Group groupSound = new Group();
        groupSound.addActor(soundSwitcher);
        soundScrollableProgressBar.setPosition(soundSwitcher.getWidth() - 23, 29);
        groupSound.addActor(soundScrollableProgressBar);
        groupSound.setWidth(soundSwitcher.getWidth() - 23 + soundScrollableProgressBar.getWidth());
        groupSound.setHeight(soundSwitcher.getHeight());
        // The music row sits one and a half row heights above the sound row and the panel is two
        // and a half rows tall, so with 100-high rows the music row spans 150 to 250 and meets the
        // top.
        groupMusic.setPosition(groupSound.getX(), groupSound.getHeight() * 1.5f);
        center.addActor(groupSound);
        center.addActor(groupMusic);
        center.setWidth(groupSound.getWidth());
        center.setHeight(groupSound.getHeight() * 2.5f);
        Gdx.app.log(getClass().getName(), "allWidth = " + getWidth() + " allHeight = " +
                getHeight() + " center Width = " + center.getWidth() + " center height = " + center.getHeight());
        // Centred within the table, then lifted 70 units.
        center.setPosition(getWidth() / 2 - center.getWidth() / 2, getHeight() / 2 - center.getHeight() / 2 + 70);
        ButtonActor btnBack = new ButtonActor(ResourceManager.getInstance().getMenuAtlas().findRegion("button-back")) {
            @Override
            public void click() {
                super.click();
                Gdx.app.log(getClass().getName(), "Click back to main menu");
                OptionsTable.this.onBack();
            }
        };
        btnBack.setPosition(50, 50);
        addActor(btnBack);
        addActor(center);
        if (!isFromMenu) {
            ButtonActor btnExit = new ButtonActor(surrenderRegion) {
                @Override
                public void click() {
                    super.click();
                    // The cast relies on the current screen being a GameScreen, which holds on the
                    // in-game path; the dialog is placed and built before the game screen is
                    // disposed.
                    ExitDialog exitDialog = new ExitDialog((GameScreen) NizamGame.getInstance().getScreen());
                    OptionsTable.this.addActor(exitDialog);
                    exitDialog.create();
                    ScreenManager.getInstance().dispose(Screens.GAME_SCREEN);
                }
            };
            btnExit.setPosition(getStage().getWidth() - btnExit.getWidth() - 50, 50);
            addActor(btnExit);
        }
        // Only the menu path fades in, matching the fade-out the menu ran before showing this
        // table.
        if (isFromMenu) {
            ((BaseScreen) NizamGame.getInstance().getScreen()).fadeInEffect();
        }
    }


    /**
     * remove() runs at once on both paths. From the menu, the main menu is rebuilt only after the
     * fade-out. In-game, the game timer resumes and the dim backdrop's texture is freed.
     */
    public void onBack() {
        if (isFromMenu) {
            ((BaseScreen) NizamGame.getInstance().getScreen()).fadeOutEffect(new BaseScreen.FadeListener() {
                @Override
                public void onFade() {
                    // The menu screen's content is rebuilt by createMainMenu after show returns
                    // the screen.
                    MainMenuScreen mainMenuScreen = (MainMenuScreen) ScreenManager.getInstance().show(Screens.MAIN_MENU_SCREEN);
                    mainMenuScreen.createMainMenu();
                }
            });
        } else {
            GameScreen.setTimeTicking(true);
            // substrate exists only on this path, since getSubstrate ran only when isFromMenu was
            // false.
            substrate.dispose();
        }
        remove();
    }

    /**
     * The same backdrop the dialogs build: a pixmap of the given size filled black at 0.8 alpha,
     * turned into a texture kept in substrate, with the pixmap disposed straight after.
     */
    private Image getSubstrate(int width, int height) {
        Pixmap map = new Pixmap(width, height, Pixmap.Format.RGBA4444);
        map.setColor(0, 0, 0, 0.8f);
        map.fill();
        substrate = new Texture(map);
        map.dispose();
        return new Image(substrate);
    }


    public interface OptionCallback {
        public void onLeaveGame();
    }
}
