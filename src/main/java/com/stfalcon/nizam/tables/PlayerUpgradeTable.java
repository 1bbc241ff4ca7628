/*
 * Builds the player upgrade screen: a vertically scrolling list with one slot per ability, under a
 * bottom bar. Each slot shows the ability's icon, texts, upgrade ring and buy button. The bar
 * shows the player level, free clicks, a level progress bar and a play button. One of the two
 * create overloads must run after the group is on a stage; it stores where play returns to, reads
 * the shared player progress, then builds the bar and the list. Buying an upgrade saves progress
 * and redraws that slot, the bar text and every buy button's state. onBack starts loading the game
 * and disposes the generated backdrop textures.
 */
package com.stfalcon.nizam.tables;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.base.ThreePartsProgressBar;
import com.stfalcon.nizam.managers.ProgressManager;
import com.stfalcon.nizam.managers.ResourceManager;
import com.stfalcon.nizam.managers.ScreenManager;
import com.stfalcon.nizam.menu.ButtonActor;
import com.stfalcon.nizam.menu.ImageWithActors;
import com.stfalcon.nizam.menu.VerticalScrollablePane;
import com.stfalcon.nizam.progress.LevelProgress;
import com.stfalcon.nizam.progress.PlayerProgress;
import com.stfalcon.nizam.screens.GameScreen;
import com.stfalcon.nizam.screens.LoadingScreen;
import com.stfalcon.nizam.screens.Screens;

import java.util.ArrayList;

public class PlayerUpgradeTable extends Group {

    /**
     * Set by whichever create overload ran; onBack uses it to choose between the level-select
     * field (level) and the win-scene fields (gameType, levelProgress).
     */
    private boolean isFromWinScene;
    private int gameType;
    private LevelProgress levelProgress;
    private boolean isWin;

    private ButtonActor playButton;
    private VerticalScrollablePane scrollPane;
    private PlayerProgress playerProgress;
    private ArrayList<AbilityActor> abilityActors;
    /**
     * Textures generated by getSubstrate, kept here so onBack can dispose each one.
     */
    private ArrayList<Texture> substrates = new ArrayList<Texture>();

    /**
     * Holds the bottom bar; it is added after bottomLayer in the constructor, so it draws over the
     * scrolling list.
     */
    private Group topLayer = new Group();
    private Group bottomLayer = new Group();

    private LevelProgress level;

    /**
     * One list slot for an ability, built on the skill-slot region; setAbilityPlatform rebuilds
     * its icon, labels and ring whenever the ability's level changes.
     */
    public class AbilityActor extends ImageWithActors {
        private Group center;
        private Image icon, progress;

        PlayerProgress.ABILITY ability;

        /**
         * Local point on which the icon and upgrade ring are centred; the buy button is placed at
         * the same distance from the right edge.
         */
        float centerX = 93, centerY = 89;

        private final ButtonActor buyUpgrade;

        AbilityActor(final PlayerProgress.ABILITY ability) {
            super(ResourceManager.getInstance().getLevelUpdateAtlas().findRegion("skill-slot"));
            this.ability = ability;

            setAbilityPlatform();

            buyUpgrade = new ButtonActor(ResourceManager.getInstance().getLevelUpdateAtlas().findRegion("button-upgrade")) {
                @Override
                public void click() {
                    super.click();
                    playerProgress.selectAbility(ability);
                    ProgressManager.getInstance().savePlayerProgress();
                    refreshPlatform();
                    updateBottomText();
                    refreshAllBuyButtons();
                }
            };

            refreshButtonBuyState();

            // Vertically centred and mirrored from the icon: the button's centre lies centerX from
            // the slot's right edge.
            buyUpgrade.setPosition(getWidth() - centerX - buyUpgrade.getWidth() / 2, getHeight() / 2 - buyUpgrade.getHeight() / 2);
            addActor(buyUpgrade);
            setWidth(getWidth());

        }

        /**
         * When the progress says the upgrade can't be bought, the button is half-transparent and
         * ignores touches; otherwise it is fully opaque and touchable.
         */
        private void refreshButtonBuyState() {
            if (playerProgress.isPossibleToBuyUpgrade(ability)) {
                buyUpgrade.getColor().a = 1;
                buyUpgrade.setTouchable(Touchable.enabled);
            } else {
                buyUpgrade.getColor().a = 0.5f;
                buyUpgrade.setTouchable(Touchable.disabled);
            }
        }

        /**
         * Removes the previous icon and label group before adding new ones, so repeated refreshes
         * don't stack copies; texts are read afresh from PlayerProgress each time.
         */
        private void setAbilityPlatform() {

            if (icon != null) icon.remove();
            icon = new Image(PlayerProgress.getSkillIcon(ability));
            icon.setPosition(centerX - icon.getWidth() / 2, centerY - icon.getHeight() / 2);
            addActor(icon);

            if (center != null) center.remove();
            center = new Group();
            center.setSize(this.getWidth(), this.getHeight());
            // The group covers the whole slot; once a refresh has placed it above the buy button,
            // it would swallow the button's taps unless touch were disabled.
            center.setTouchable(Touchable.disabled);
            addActor(center);

            Label abilityTitle = new Label(PlayerProgress.getAbilityTitle(ability), new Label.LabelStyle(ResourceManager.getInstance().getMenuFontMiddle(), Color.WHITE));
            abilityTitle.setAlignment(Align.bottomLeft);
            abilityTitle.setFontScale(0.5f);
            abilityTitle.setPosition(203, 117);

            Label abilityDescription = new Label(PlayerProgress.getAbilityDescription(ability), new Label.LabelStyle(ResourceManager.getInstance().getMenuFontMiddle(), Color.WHITE));
            abilityDescription.setAlignment(Align.bottomLeft);
            abilityDescription.setFontScale(0.38f);
            abilityDescription.setWrap(true);
            abilityDescription.setWidth(475);
            // layout() must run before the glyph layout is read, so its height reflects the text
            // wrapped at 475 wide. Subtracting that height puts the text's top edge at y 113, just
            // under the title.
            abilityDescription.layout();
            abilityDescription.setPosition(203, 113 - abilityDescription.getGlyphLayout().height);

            Label abilityCurrValue = new Label(PlayerProgress.getAbilityCurrValue(ability), new Label.LabelStyle(ResourceManager.getInstance().getMenuFontMiddle(), Color.WHITE));
            abilityCurrValue.setAlignment(Align.bottomLeft);
            abilityCurrValue.setFontScale(0.38f);
            abilityCurrValue.setPosition(203, 26);

            // The next value is read from the saved player progress rather than from the
            // playerProgress field.
            Label abilityNextValue = new Label(ResourceManager.getString("ability_next_level")
                    + " " + ProgressManager.getSavedPlayerProgress().getNextAbilityValue(ability), new Label.LabelStyle(ResourceManager.getInstance().getMenuFontMiddle(), Color.WHITE));
            abilityNextValue.setAlignment(Align.bottomLeft);
            abilityNextValue.setFontScale(0.38f);
            // Right-aligned: subtracting the preferred width puts the text's right edge at x 679,
            // so a 120-wide label starts at 559.
            abilityNextValue.setPosition(679 - abilityNextValue.getPrefWidth(), 26);

            int upgradeLevel = playerProgress.getPlayerProgress(ability);
            // At level 0 no ring is drawn; otherwise the region named after the level, such as
            // skill-upgraded-2, replaces the previous ring.
            if (upgradeLevel > 0) {
                if (progress != null) progress.remove();
                progress = new Image(ResourceManager.getInstance().getLevelUpdateAtlas().findRegion("skill-upgraded-" + upgradeLevel));
                progress.setPosition(centerX - progress.getWidth() / 2, centerY - progress.getHeight() / 2);
                addActor(progress);
            }
            center.addActor(abilityTitle);
            center.addActor(abilityDescription);
            center.addActor(abilityCurrValue);
            center.addActor(abilityNextValue);
        }

        public void refreshPlatform() {
            setAbilityPlatform();
        }
    }

    /**
     * The order of the two layers fixes drawing and hit order: the list is below and the bottom
     * bar above.
     */
    public PlayerUpgradeTable() {
        super();
        addActor(bottomLayer);
        addActor(topLayer);

        abilityActors = new ArrayList<AbilityActor>();
    }

    /**
     * Rebuilds the bar from scratch so the level, free clicks and progress bar show current
     * values.
     */
    public void updateBottomText() {
        topLayer.clear();
        createBottomBar();
    }

    public void refreshAllBuyButtons() {
        for (AbilityActor abilityActor : abilityActors) {
            abilityActor.refreshButtonBuyState();
        }
    }

    /**
     * Entry from level selection; on play, the chosen level is loaded in single-game mode. The
     * group must already be on a stage, because createTable reads the stage size.
     */
    public void create(LevelProgress level) {
        isFromWinScene = false;
        NizamGame.getInstance().analytics.sendScreenView("Level upgrade");
        this.level = level;
        createTable();
    }

    /**
     * Entry from the end of a game; gameType and the level are kept so that play reloads the same
     * mode.
     */
    public void create(int pGameType, LevelProgress pLevelProgress, boolean pIsWin) {
        isFromWinScene = true;
        gameType = pGameType;
        levelProgress = pLevelProgress;
        isWin = pIsWin;
        NizamGame.getInstance().analytics.sendScreenView("Level upgrade");
        createTable();

    }

    private void createTable() {
        // Fills the whole stage; getStage() is null until the group is added, so create must
        // follow addActor.
        setSize(getStage().getWidth(), getStage().getHeight());

        playerProgress = ProgressManager.getInstance().playerProgress;

        // The bar is built first because it assigns playButton and reads the playerProgress set
        // just above.
        createBottomBar();
        createList();

        // playButton goes straight on this group, not inside topLayer, because topLayer ignores
        // touches; added last, it draws and is hit above both layers.
        addActor(playButton);

    }

    private void createBottomBar() {
        Group bottomGroup = new Group();

        Image bg = new Image(ResourceManager.getInstance().getLevelUpdateAtlas().findRegion("flat-plane"));
        bg.setWidth(NizamGame.viewportWidth);
        bottomGroup.addActor(bg);
        bottomGroup.setSize(bg.getWidth(), bg.getHeight());

        playButton = new ButtonActor(ResourceManager.getInstance().getMenuAtlas().findRegion("button-play")) {
            @Override
            public void click() {
                super.click();
                PlayerUpgradeTable.this.onBack();
            }
        };
        playButton.setPosition(NizamGame.viewportWidth - 326, 48);

        Label levelLabel = new Label(ResourceManager.getLocaleBundle().format("player_upgrade_text",
                playerProgress.getLevel(), playerProgress.getFreeClicks()), new Label.LabelStyle(
                ResourceManager.getInstance().getMenuFontMiddle(), Color.WHITE));
        levelLabel.setFontScale(0.82f);
        // Centres the label in the width left of the play button. With a 1280-wide bar, a 300-wide
        // button and a 200-wide label, x = 980 / 2 - 100 = 390.
        levelLabel.setPosition((bottomGroup.getWidth() - playButton.getWidth()) / 2 - levelLabel.getPrefWidth() / 2, 78);
        bottomGroup.addActor(levelLabel);

        TextureRegion leftPart = ResourceManager.getInstance().getLevelUpdateAtlas().findRegion("progress-bar-left");
        TextureRegion centerPart = ResourceManager.getInstance().getLevelUpdateAtlas().findRegion("progress-bar-center");
        TextureRegion rightPart = ResourceManager.getInstance().getLevelUpdateAtlas().findRegion("progress-bar-right");

        ThreePartsProgressBar progressBar = new ThreePartsProgressBar(leftPart, centerPart, rightPart, playerProgress.getLevelCompletedPercent());
        // Centres the bar under the label's middle, shifted 3 to the left.
        progressBar.setPosition(levelLabel.getX() + levelLabel.getPrefWidth() / 2 - progressBar.getWidth() / 2 - 3, 35);

        Image levelProgressBackGround = new Image(ResourceManager.getInstance().getLevelUpdateAtlas().findRegion("progress-bar-filled"));
        // The frame sits 15 below and 15 left of the bar, and it is added first so it draws behind
        // the bar.
        levelProgressBackGround.setPosition(progressBar.getX() - 15, progressBar.getY() - 15);
        bottomGroup.addActor(levelProgressBackGround);
        bottomGroup.addActor(progressBar);

        topLayer.setSize(bottomGroup.getWidth(), bottomGroup.getHeight());
        topLayer.addActor(bottomGroup);

        // The bar is display only; taps on it fall through to the list below.
        topLayer.setTouchable(Touchable.disabled);
    }

    private void createList() {
        // A half-transparent black backdrop the size of the table, placed behind the list.
        bottomLayer.addActor(getSubstrate((int) getWidth(), (int) getHeight()));

        scrollPane = new VerticalScrollablePane();
        // Only vertical scrolling is allowed.
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setPosition(0, 0);
        scrollPane.setSize(getWidth(), getHeight());
        scrollPane.setPageSpacing(0);

        bottomLayer.addActor(scrollPane);

        // One slot per enum value, in declaration order; abilityActors keeps the slots for
        // refreshAllBuyButtons.
        for (PlayerProgress.ABILITY ability : PlayerProgress.ABILITY.values()) {
            AbilityActor abilityActor = new AbilityActor(ability);
            scrollPane.addPage(abilityActor);
            abilityActors.add(abilityActor);
        }

        // A fully transparent page one slot high, so the list runs one slot past the last ability.
        scrollPane.addPage(getSubstrate((int) scrollPane.getWidth(), ResourceManager.getInstance().getLevelUpdateAtlas().findRegion("skill-slot").getRegionHeight(), 0));
    }

    public void onBack() {

        // Both branches show the game loading screen, give it the level index for its hint and
        // dispose this screen; they differ only in which stored mode and level are loaded.
        if (!isFromWinScene) {
            LoadingScreen loadingScreen = (LoadingScreen) ScreenManager.getInstance().show(Screens.LOADING_SCREEN_GAME);
            loadingScreen.showHint(level.index);
            loadingScreen.loadGameScreen(GameScreen.SINGLE_GAME, level);
            ScreenManager.getInstance().dispose(Screens.PLAYER_UPGRADE);
        } else {
            LoadingScreen loadingScreen = (LoadingScreen) ScreenManager.getInstance().show(Screens.LOADING_SCREEN_GAME);
            loadingScreen.showHint(levelProgress.index);
            loadingScreen.loadGameScreen(gameType, levelProgress);
            ScreenManager.getInstance().dispose(Screens.PLAYER_UPGRADE);
        }
        // The upgrade screen is no longer drawn once the loading screen shows.
        for (Texture texture : substrates) {
            texture.dispose();
        }
    }

    /**
     * Fills a pixmap of the given size with black at alpha 0.5, uploads it as a texture and frees
     * the pixmap; the texture is tracked so onBack can dispose it.
     */
    private Image getSubstrate(int width, int height) {
        Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA4444);
        pixmap.setColor(0, 0, 0, 0.5f);
        pixmap.fill();
        Texture texture = new Texture(pixmap);
        pixmap.dispose();
        substrates.add(texture);
        return new Image(texture);
    }

    /**
     * Same as the other overload, but the caller chooses the alpha; an alpha of 0 yields an
     * invisible spacer.
     */
    private Image getSubstrate(int width, int height, float alpha) {
        Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA4444);
        pixmap.setColor(0, 0, 0, alpha);
        pixmap.fill();
        Texture texture = new Texture(pixmap);
        pixmap.dispose();
        substrates.add(texture);
        return new Image(texture);
    }

    public interface OptionCallback {
        void onLeaveGame();
    }
}
