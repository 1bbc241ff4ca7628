/*
 * Lets the player pick a level. Levels from ProgressManager are laid out nine to a page in a
 * horizontally paged MapScrollablePane over a parallax background, with arrow buttons to change
 * page. The pane's scroll-stop callback swaps which arrow is visible and shows or hides a hotseat
 * hint label. When the available level's index is above 9, show() also moves to the next page
 * after a short delay. Tapping an open or completed level fades out to either the upgrade screen
 * or the loading screen for that level, then disposes the map screen.
 */
package com.stfalcon.nizam.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.managers.ProgressManager;
import com.stfalcon.nizam.managers.ResourceManager;
import com.stfalcon.nizam.managers.ScreenManager;
import com.stfalcon.nizam.menu.ButtonActor;
import com.stfalcon.nizam.menu.ImageWithActors;
import com.stfalcon.nizam.menu.MapScrollablePane;
import com.stfalcon.nizam.multiplayer.Connect;
import com.stfalcon.nizam.progress.LevelProgress;
import com.stfalcon.nizam.progress.PlayerProgress;
import com.stfalcon.nizam.tables.MainMenuTable;

public class MapScreen extends BaseScreen {

    /**
     * The arrow buttons' clicks page through this pane.
     */
    private MapScrollablePane scrollPane;
    /**
     * The arrows and the label are assigned in show() after the pane and its listener are built;
     * the listener reads them each time the pane stops scrolling.
     */
    private ButtonActor btnPrev;
    private ButtonActor btnNext;
    private com.badlogic.gdx.scenes.scene2d.ui.Label label;

    public MapScreen() {
        createParallax();
    }

    @Override
    public void render(float delta) {
        parallaxBackground.render(delta);
        super.render(delta);
    }

    @Override
    public void show() {
        super.show();
        NizamGame.getInstance().analytics.sendScreenView("Select level screen");

        scrollPane = new MapScrollablePane(new MapScrollablePane.ScrollListener() {
            @Override
            public void onScrollStop(int page) {

                // Page 0 has no page before it, so only the next arrow is shown, and the hint may
                // fade in.
                if (page == 0) {
                    showButton(btnNext);
                    hideButton(btnPrev);
                    Gdx.app.log(this.getClass().getName(), "index = " + ProgressManager.getInstance().getLevelAvailable().index);
                    showUpLabel(true);
                }
                if (page == 1) {
                    // On page 1 the hint label is hidden at once rather than faded, and a fade-in
                    // still running from page 0 is stopped.
                    label.clearActions();
                    label.getColor().a = 0;
                    showButton(btnPrev);
                    hideButton(btnNext);
                }
            }
        });
        // Horizontal scrolling stays on and vertical scrolling is off, so the pages move only
        // sideways.
        scrollPane.setScrollingDisabled(false, true);
        scrollPane.setPosition(0, 0);
        scrollPane.setSize(stage.getWidth(), stage.getHeight());
        scrollPane.setPageSpacing(0);
        Group mainTable = new Group();
        mainTable.setPosition(0, 0);
        mainTable.addActor(scrollPane);

        // Sends input to this stage so the pane, the arrows and the level slots receive touches.
        Gdx.input.setInputProcessor(stage);
        stage.addActor(mainTable);

        createPages();
        btnNext = new ButtonActor(ResourceManager.getInstance().getMenuAtlas().findRegion("button-right")) {
            @Override
            public void click() {
                super.click();
                scrollPane.nextPage();
            }
        };
        // Puts the arrow's centre 150 units from the right edge. For example, a 1280-wide stage
        // and a 100-wide button give x = 1280 - 150 - 50 = 1080.
        btnNext.setPosition(stage.getWidth() - 150f - btnNext.getWidth() / 2, stage.getHeight() / 2f - btnNext.getWidth() / 2);
        btnPrev = new ButtonActor(ResourceManager.getInstance().getMenuAtlas().findRegion("button-left")) {
            @Override
            public void click() {
                super.click();
                scrollPane.prevPage();
            }
        };
        btnPrev.setPosition(150f - btnPrev.getWidth() / 2, stage.getHeight() / 2f - btnPrev.getWidth() / 2);
        // The pane starts on page 0, so the previous arrow starts hidden.
        btnPrev.setVisible(false);
        mainTable.addActor(btnNext);
        mainTable.addActor(btnPrev);

        // Create back btn
        ButtonActor btnBack = new ButtonActor(ResourceManager.getInstance().getMenuAtlas().findRegion("button-back")) {
            @Override
            public void click() {
                super.click();
                Gdx.app.log(this.getClass().getName(), "Click back to main menu");
                fadeOutEffect(new BaseScreen.FadeListener() {
                    @Override
                    public void onFade() {
                        ((MainMenuScreen) ScreenManager.getInstance().show(Screens.MAIN_MENU_SCREEN)).createMainMenu();
                        // The map screen is disposed once the main menu has been shown.
                        ScreenManager.getInstance().dispose(Screens.MAP);
                    }
                });
            }
        };
        btnBack.setPosition(50, 50);
        stage.addActor(btnBack);

        //Create label
        Label.LabelStyle labelStyle = new Label.LabelStyle(ResourceManager.getInstance().getMenuFontMiddle(), Color.WHITE);
        label = new Label("", labelStyle);
        // The label starts fully transparent; showUpLabel fades it in, and page 1 sets its alpha
        // back to 0.
        label.getColor().a = 0;
        label.setWrap(true);
        // A wrapping label wraps at its width; at width 0 each word would take a line of its own.
        label.setWidth(stage.getWidth());
        // The font is drawn at half size, which affects the glyph layout used to place the label.
        label.setFontScale(0.5f);
        mainTable.addActor(label);

        // When the available index is above 9, this starts the hint and, after 0.05 s, clicks the
        // next arrow to move to the second page. showUpLabel still acts only below hotseatMinLvl.
        if (ProgressManager.getInstance().getLevelAvailable().index > 9) {
            showUpLabel(true);
            scrollPane.addAction(Actions.delay(0.05f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    btnNext.click();
                }
            })));
        }
    }

    /**
     * Touch is turned off at once, then the button fades to alpha 0 over 0.5 s and is hidden, so a
     * fading button cannot be clicked.
     */
    private void hideButton(final ButtonActor btn) {
        btn.setTouchable(Touchable.disabled);
        btn.addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                btn.setVisible(false);
            }
        })));
    }

    /**
     * The reverse order of hideButton: the button is made visible at once, but touch returns only
     * after the 0.5 s fade-in ends.
     */
    private void showButton(final ButtonActor btn) {
        btn.setVisible(true);
        btn.addAction(Actions.sequence(Actions.alpha(1, 0.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                btn.setTouchable(Touchable.enabled);
            }
        })));
    }

    /**
     * Lays out the level slots in 3x3 grids, one scroll page per nine levels.
     */
    private void createPages() {
        // Each page holds 3 columns at x = 375, 575 and 775, with rows 200 apart starting at
        // height - 240. For example, i = 4 lands on page 0 at (575, height - 440), and i = 9
        // starts page 1 at (375, height - 240).
        Array<LevelProgress> levelProgresses = ProgressManager.getInstance().levelProgresses;
        float x = 0f, y = 0f;
        Group group = new Group();
        for (int i = 0; i < levelProgresses.size; i++) {
            if (i % 9 == 0) {
                x = 375f;
                y = stage.getHeight() - 240f;
                group = new Group();
                group.setPosition(0, 0);
                group.setWidth(stage.getWidth());
                group.setHeight(stage.getHeight());
                scrollPane.addPage(group);
            }
            LevelActor actor = new LevelActor(levelProgresses.get(i));
            actor.setPosition(x, y);
            group.addActor(actor);
            x += 200f;
            // The row break tests the overall index, which lines up with pages because 9 is a
            // multiple of 3.
            if ((i + 1) % 3 == 0) {
                x = 375f;
                y -= 200f;
            }
        }
    }

    private void showUpLabel(boolean isFirstSlide) {
        // Acts only for the first slide, and only while the available level's index is below hotseatMinLvl.
        if (ProgressManager.getInstance().getLevelAvailable().index < MainMenuTable.hotseatMinLvl && isFirstSlide) {
            // Set look and pos
            final String deniedHotseatText = ResourceManager.getString("denied_hotseat_dialog_label");
            // Clearing first stops any fade still running, so repeated calls restart the sequence
            // instead of stacking it.
            label.clearActions();
            // Fades out over 0.3 s, then swaps the text, centres it 10 units below the viewport
            // top, and fades in over 1 s after a further 0.3 s delay.
            label.addAction(Actions.sequence(Actions.alpha(0, 0.3f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    label.setText(deniedHotseatText);
                    // layout() refreshes the glyph layout for the new text, so the width and
                    // height used to place the label are current.
                    label.layout();
                    label.setPosition(NizamGame.viewportWidth / 2f - label.getGlyphLayout().width / 2, NizamGame.viewportHeight - label.getGlyphLayout().height - 10f);
                    // Show anim
                    label.addAction(Actions.delay(0.3f, Actions.alpha(1, 1)));
                }
            })));

        }
    }

    @Override
    public void onBackKeyPressed() {
        fadeOutEffect(new BaseScreen.FadeListener() {
            @Override
            public void onFade() {
                ((MainMenuScreen) ScreenManager.getInstance().show(Screens.MAIN_MENU_SCREEN)).createMainMenu();
                Connect.getInstance().sendEndGame();
            }
        });
    }

    private class LevelActor extends ImageWithActors {
        LevelProgress level;

        LevelActor(final LevelProgress level) {
            super(ResourceManager.getInstance().getMenuAtlas().findRegion("level-slot"));
            this.level = level;
            // Availability is read once when the slot is built, and the click listener uses this
            // captured value.
            final boolean isAvaible = ProgressManager.getInstance().isLevelAvailable(level);


            Label.LabelStyle style = new Label.LabelStyle(ResourceManager.getInstance().getMenuFontMiddle(), new Color(1, 1, 1, 1));
            com.badlogic.gdx.scenes.scene2d.ui.Label label = new com.badlogic.gdx.scenes.scene2d.ui.Label("" + level.index, style);
            label.setFontScale(0.75f);
            // Centres the number on the slot, then shifts it 5 units right and up.
            label.setPosition(getWidth() / 2 - label.getWidth() / 2 + 5, getHeight() / 2 - label.getHeight() / 2 + 5);
            addActor(label);
            // A completed slot gets its own region and keeps full opacity even if it is not
            // available; an unavailable, uncompleted slot is drawn at half opacity.
            if (level.isCompleted) {
                setRegion(ResourceManager.getInstance().getMenuAtlas().findRegion("level-slot-completed"));
            } else if (!isAvaible) {
                getColor().a = 0.5f;
            }
            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // Completed levels open even when they are not reported as available.
                    if (isAvaible || level.isCompleted) {
                        // Fade out, then open the upgrade screen or load the level
                        ((BaseScreen) NizamGame.getInstance().getScreen()).fadeOutEffect(new BaseScreen.FadeListener() {
                            @Override
                            public void onFade() {
                                // When any upgrade is possible, the upgrade screen comes before
                                // the level and receives the chosen level; otherwise the level
                                // loads straight away.
                                if (PlayerProgress.getSavedPlayerProgress().isPossibleToUpgradeSmthing()) {
                                    Gdx.app.log(this.getClass().getName(), "Click upgrade button at map screen");
                                    // Show upgrade player
                                    ((PlayerUpgradeScreen) ScreenManager.getInstance().show(Screens.PLAYER_UPGRADE)).createPlayerUpgrade(level);
                                    ScreenManager.getInstance().dispose(Screens.MAP);
                                } else {
                                    LoadingScreen loadingScreen = (LoadingScreen) ScreenManager.getInstance().show(Screens.LOADING_SCREEN_GAME);
                                    // The hint for this level index is set before the
                                    // single-player game starts loading.
                                    loadingScreen.showHint(level.index);
                                    loadingScreen.loadGameScreen(GameScreen.SINGLE_GAME, level);
                                    ScreenManager.getInstance().dispose(Screens.MAP);
                                }
                            }
                        });
                    }
                }
            });
        }
    }
}
