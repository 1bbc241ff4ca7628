/*
 * Hosts a PlayerUpgradeTable over a parallax background. show() adds an empty mainTable and fades
 * in. A caller then fills the table with one of the two createPlayerUpgrade overloads, each of
 * which clears it first, so at most one upgrade table is shown. The back key does nothing on this
 * screen.
 */
package com.stfalcon.nizam.screens;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.stfalcon.nizam.progress.LevelProgress;
import com.stfalcon.nizam.tables.PlayerUpgradeTable;

public class PlayerUpgradeScreen extends BaseScreen {

    private Group mainTable;

    PlayerUpgradeScreen() {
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
        mainTable = new Group();
        stage.addActor(mainTable);
        fadeInEffect();
    }

    /**
     * Must run after show(), since mainTable is created there.
     */
    public void createPlayerUpgrade(LevelProgress level) {
        mainTable.clear();
        PlayerUpgradeTable upgradeTable = new PlayerUpgradeTable();
        mainTable.addActor(upgradeTable);
        upgradeTable.create(level);
    }

    public void createPlayerUpgrade(int gameType, LevelProgress levelProgress, boolean isWin) {
        mainTable.clear();
        PlayerUpgradeTable upgradeTable = new PlayerUpgradeTable();
        mainTable.addActor(upgradeTable);
        upgradeTable.create(gameType, levelProgress, isWin);
    }

    @Override
    public void onBackKeyPressed() {

    }
}
