/*
 * Runs the main menu over a parallax background. Each show() starts a fresh mainTable group, adds
 * touch-transparent curtain images, fades in and asks the platform interface for a version check;
 * a true result adds a CheckVersionDialog. mainTable holds one table at a time: createMainMenu or
 * createWinScene clears it and adds a MainMenuTable or a WinningTable. Callers such as the lobby
 * and map screens call createMainMenu after showing this screen. The back key checks that first
 * child to decide between exiting the app and calling the table's own onBack.
 */
package com.stfalcon.nizam.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.base.ResultCallback;
import com.stfalcon.nizam.managers.ResourceManager;
import com.stfalcon.nizam.progress.LevelProgress;
import com.stfalcon.nizam.tables.CheckVersionDialog;
import com.stfalcon.nizam.tables.MainMenuTable;
import com.stfalcon.nizam.tables.OptionsTable;
import com.stfalcon.nizam.tables.WinningTable;

public class MainMenuScreen extends BaseScreen {

    private Group mainTable;
    private Group covers;

    /**
     * The parallax is built once per instance, while show() rebuilds the stage contents on every
     * visit.
     */
    MainMenuScreen(){
        createParallax();
    }
    @Override
    public void render(float delta) {
        // The parallax is drawn before super.render, so whatever super.render draws lands on top
        // of it.
        parallaxBackground.render(delta);

        super.render(delta);
    }

    @Override
    public void show() {
        super.show();
        // Replaced on every show(); createMainMenu and createWinScene use it, so they must run
        // after show().
        mainTable = new Group();
        // The curtains are added to the stage before mainTable, so the menu tables draw above
        // them.
        createCovers();
        stage.addActor(mainTable);
        fadeInEffect();
        NizamGame.getInstance().appInterface.checkVersion(new ResultCallback() {
            @Override
            public void onResult(boolean result) {
                Gdx.app.log(this.getClass().getName(), "Version " + result );
                if(result)
                {
                    CheckVersionDialog checkVersionDialog = new CheckVersionDialog();
                    stage.addActor(checkVersionDialog);
                    checkVersionDialog.create();
                }
            }
        });
    }

    @Override
    public void onBackKeyPressed() {
        // Expects mainTable to hold the single table set by createMainMenu or createWinScene. A
        // child of any other type makes the key do nothing.
        if(mainTable.getChildren().get(0) instanceof MainMenuTable)
        {
            Gdx.app.exit();
        } else if(mainTable.getChildren().get(0) instanceof OptionsTable) {
            ((OptionsTable)(mainTable.getChildren().get(0))).onBack();
        } else if(mainTable.getChildren().get(0) instanceof WinningTable) {
            ((WinningTable)mainTable.getChildren().get(0)).onBack();
        }
    }

    /**
     * The curtain group is reused across visits. The first call creates it at stage size; later
     * calls empty it and detach it from the stage before it is refilled and added again.
     */
    private void createCovers(){
        if(covers == null){
            covers = new Group(){
                @Override
                public Actor hit (float x, float y, boolean touchable) {
                    // Returning null means neither the group nor its children ever take touches,
                    // so input passes to the actors around them.
                    return null;
                }
            };
            covers.setWidth(stage.getWidth());
            covers.setHeight(stage.getHeight());
        } else {
            covers.clear();
            covers.remove();
        }

        Image leftCover = new Image(ResourceManager.getInstance().getParallaxAtlas2().findRegion("curtains-left")){
            @Override
            public Actor hit (float x, float y, boolean touchable) {
                return null;
            }
        };
        // Scales the curtain to the full group height, keeping its aspect ratio.
        leftCover.setScale(covers.getHeight()/leftCover.getHeight());

        Image rightCover = new Image(ResourceManager.getInstance().getParallaxAtlas2().findRegion("curtains-right")){
            @Override
            public Actor hit (float x, float y, boolean touchable) {
                return null;
            }
        };
        rightCover.setScale(covers.getHeight()/rightCover.getHeight());

        covers.addActor(leftCover);
        covers.addActor(rightCover);
        // Right-aligns the right curtain using its scaled width. For example, a 1280-wide group
        // with a 200-wide image at scale 1.5 gives x = 1280 - 300 = 980; the left curtain stays at
        // 0.
        rightCover.setPosition(covers.getWidth()-rightCover.getWidth()*rightCover.getScaleX(),0);

        stage.addActor(covers);

    }

    public void createMainMenu(){
        // Clearing first keeps exactly one child, which is what onBackKeyPressed inspects.
        mainTable.clear();
        MainMenuTable mainMenuTable = new MainMenuTable();
        mainTable.addActor(mainMenuTable);
        // create() runs after the table is attached, so it builds while already on the stage.
        mainMenuTable.create();
    }

    public void createWinScene(boolean isWin, int gameType, LevelProgress levelProgress, int playerIndex, int gameDurationSec){
        // Replaces whatever table was shown with the result table; the arguments go unchanged to
        // WinningTable.create.
        mainTable.clear();
        WinningTable winningTable = new WinningTable();
        mainTable.addActor(winningTable);
        winningTable.create(isWin, gameType, levelProgress, playerIndex, gameDurationSec);
    }

}
