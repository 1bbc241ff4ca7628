/*
 * Builds and runs one match screen. On each show it makes a new stage, builds a duel for the
 * chosen game type, and lays out the field with its background and socket overlay, black margins,
 * two side borders and two buttons. The groups foreground and toppestForeground are added last,
 * above everything else. Static particle pools, the combo pool, the time flag and the match timer
 * are shared through the class rather than the instance. Field textures are loaded in createScreen
 * and freed one frame after hide.
 */
package com.stfalcon.nizam.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Pool;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.base.EffectPool;
import com.stfalcon.nizam.base.RectangleActor;
import com.stfalcon.nizam.game.Combo;
import com.stfalcon.nizam.game.Duel;
import com.stfalcon.nizam.game.MultiPlayerDuel;
import com.stfalcon.nizam.game.SingleDuel;
import com.stfalcon.nizam.game.SinglePlayerWithAIDuel;
import com.stfalcon.nizam.game.entities.ArtificialIntelligence;
import com.stfalcon.nizam.managers.AudioManager;
import com.stfalcon.nizam.managers.ResourceManager;
import com.stfalcon.nizam.menu.ButtonActor;
import com.stfalcon.nizam.progress.LevelProgress;
import com.stfalcon.nizam.tables.ExitDialog;
import com.stfalcon.nizam.tables.GameTables.Border;
import com.stfalcon.nizam.tables.OptionsTable;
import com.stfalcon.nizam.utils.ComboLighter;

import java.util.Map;

/**
 * Also receives the leave-game callback from the options and exit tables it opens with itself as
 * the callback.
 */
public class GameScreen extends BaseScreen implements OptionsTable.OptionCallback, ExitDialog.DialogCallback {

    /**
     * createDuel switches on these three values; any other value builds no duel in that call.
     */
    public static final int SINGLE_GAME = 0;
    public static final int TWO_PLAYER_GAME = 1;
    public static final int MULTI_PLAYER_GAME = 2;

    //======================  Effects  ============================
    public static ParticleEffectPool fireballEffectPool;
    /**
     * Each pool is loaded at most once per process by createEffects and then reused by every later
     * GameScreen.
     */
    public static ParticleEffectPool magicShotEffectPool;
    public static ParticleEffectPool specMagicShotEffectPool;
    /**
     * Replaced on every createDuel, since it wraps the field of the newest duel.
     */
    public static ComboLighter comboLighter;

    //======================  Pools  ============================
    public static EffectPool effectActorPool = new EffectPool();
    /**
     * Starts with room for 7 Combos and makes a new one only when none is free to obtain.
     */
    public static Pool<Combo> comboPool = new Pool<Combo>(7) {
        @Override
        protected Combo newObject() {
            return new Combo();
        }
    };

    /**
     * Cleared by pause and by opening the options table; set again by resume and by each show.
     */
    private static boolean isTimeTicking = true;
    public int gameType;
    public Map<?, ?> gameParams;
    public ButtonActor endTurnButton;
    public Duel duel;
    public Border leftBorder;
    public Border rightBorder;
    /**
     * Reset to zero in createDuel and increased by every rendered frame's delta, whether or not
     * time is ticking.
     */
    public static float gameDurationTime = 0f;
    private ButtonActor optionButton;
    private LevelProgress level;
    private Image whiteButton;
    private RepeatAction alphaBlinkingAction;
    private Texture fieldBGTexture, fieldForegroundTexture;

    /**
     * Built once in the constructor but cleared and re-added to the new stage on each show.
     */
    public Group foreground;
    public Group toppestForeground;

    /**
     * Only stores arguments and builds two empty groups; the duel, stage and textures are all made
     * later in show.
     */
    public GameScreen(int gameType, Map<?, ?> gameParams, LevelProgress level) {
        this.gameType = gameType;
        this.gameParams = gameParams;
        this.level = level;
        foreground = new Group();
        toppestForeground = new Group();
    }

    /**
     * ParticleEffectPool takes the template effect, an initial capacity and a maximum number of
     * free effects kept, for example 3 and 5 for the fireball.
     */
    private void createEffects() {
        if (fireballEffectPool == null) {
            ParticleEffect fireballEffect = new ParticleEffect();
            fireballEffect.load(Gdx.files.internal("effects/moving-red.p"), Gdx.files.internal("effects"));
            fireballEffectPool = new ParticleEffectPool(fireballEffect, 3, 5);
        }
        if (magicShotEffectPool == null) {
            ParticleEffect magicShotEffect = new ParticleEffect();
            magicShotEffect.load(Gdx.files.internal("effects/shot.p"), Gdx.files.internal("effects"));
            magicShotEffectPool = new ParticleEffectPool(magicShotEffect, 5, 10);
        }

        if (specMagicShotEffectPool == null) {
            ParticleEffect specMagicShotEffect = new ParticleEffect();
            specMagicShotEffect.load(Gdx.files.internal("effects/shot-red.p"), Gdx.files.internal("effects"));
            specMagicShotEffectPool = new ParticleEffectPool(specMagicShotEffect, 5, 10);
        }
    }

    public static void setTimeTicking(boolean pTimeTicking) {
        isTimeTicking = pTimeTicking;
    }

    public static boolean isTimeTicking() {
        return isTimeTicking;
    }

    /**
     * The order matters: super.show() makes the stage, createDuel must come before createScreen
     * because layout uses duel.field, and the time flag is reset after the duel exists.
     */
    @Override
    public void show() {
        super.show();
        foreground.clear();
        toppestForeground.clear();
        NizamGame.getInstance().analytics.sendScreenView("GameScreen");
        createDuel(gameType, gameParams, level);
        isTimeTicking = true;
        createScreen();
        // The fade overlay is added before the two groups below, so those groups draw above the
        // fading black.
        fadeInEffect();
        AudioManager.playSound(ResourceManager.getInstance().audioManager.gameStartSound);
        stage.addActor(foreground);
        stage.addActor(toppestForeground);
    }

    /**
     * Each press adds a new dialog to the stage.
     */
    @Override
    public void onBackKeyPressed() {
        ExitDialog dialog = new ExitDialog(this);
        stage.addActor(dialog);
        dialog.create();
    }


    /**
     * For example, a non-quick level with index 3 is reported as "Single Player. Level 3".
     */
    public void createDuel(int gameType, Map<?, ?> multiMap, LevelProgress level) {
        createEffects();

        gameDurationTime = 0f;
        String gameTypeName = "unknown";
        switch (gameType) {
            case SINGLE_GAME:
                duel = new SinglePlayerWithAIDuel(gameType, level);
                if (level.isQuick)
                    gameTypeName = "Quick Game";
                else
                    gameTypeName = "Single Player" + ". Level " + level.index;
                break;
            case TWO_PLAYER_GAME:
                duel = new SingleDuel(gameType);
                gameTypeName = "Two Player Game";
                break;
            case MULTI_PLAYER_GAME:
                duel = new MultiPlayerDuel(gameType, multiMap);
                gameTypeName = "Multi Player Game";
                break;
        }

        NizamGame.getInstance().analytics.sendStartGameType(gameTypeName);

        // duel.field is read right after init, so init must create it before the ComboLighter is
        // built.
        duel.init();
        comboLighter = new ComboLighter(duel.field);
    }

    public void createScreen() {
        // Centres the field on the stage; with stage width 1280 and field width 600 the field's x
        // is 340.
        duel.field.setPosition(stage.getWidth() / 2f - duel.field.getWidth() / 2f,
                stage.getHeight() / 2f - duel.field.getHeight() / 2f);
        stage.addActor(duel);
        // Loaded anew on each show and freed on the hide that ends it.
        Image fieldBG = new Image(fieldBGTexture = new Texture(Gdx.files.internal("textures/field-bg.png")));
        Image fieldForeground = new Image(fieldForegroundTexture = new Texture(Gdx.files.internal("textures/field-bg-sockets.png")));
        fieldForeground.setTouchable(Touchable.disabled);
        // The background starts 28 units left of and 24 units below the field; the socket image
        // shares its corner.
        fieldBG.setPosition(duel.field.getX() - 28f, duel.field.getY() - 24f);
        fieldForeground.setPosition(fieldBG.getX(), fieldBG.getY());
        stage.addActor(fieldBG);
        // addActor takes the field from any earlier parent, so it is drawn between the background
        // and the socket layer.
        stage.addActor(duel.field);
        stage.addActor(fieldForeground);

        // Black rectangles fill the stage outside the background frame.
        RectangleActor substrateLeft = new RectangleActor(0f, 0f, fieldBG.getX(), stage.getHeight(), Color.BLACK, stage);
        RectangleActor substrateRight = new RectangleActor(stage.getWidth() - fieldBG.getX() - 5f, 0f, fieldBG.getX(),
                stage.getHeight(), Color.BLACK, stage);
        RectangleActor substrateTop = new RectangleActor(0f, fieldBG.getY() + fieldBG.getHeight(), stage.getWidth(),
                stage.getHeight() - fieldBG.getY() + fieldBG.getHeight(), Color.BLACK, stage);
        RectangleActor substrateBottom = new RectangleActor(0f, 0f, stage.getWidth(), fieldBG.getY(), Color.BLACK, stage);

        stage.addActor(substrateLeft);
        stage.addActor(substrateRight);
        stage.addActor(substrateTop);
        stage.addActor(substrateBottom);

        endTurnButton = new ButtonActor(ResourceManager.getInstance().getGameUIAtlas().findRegion("button-end")) {
            @Override
            public void click() {
                // Taps are ignored while an AI player is on turn.
                if (!(GameScreen.this.duel.getCurrentPlayer() instanceof ArtificialIntelligence)) {
                    super.click();
                    // Rounds are numbered from 1, so round n sits at list index n - 1.
                    GameScreen.this.duel.rounds.get(GameScreen.this.duel.currentRoundNumber - 1).getCurrentPlayer().endRound();
                }
            }
        };
        optionButton = new ButtonActor(ResourceManager.getInstance().getGameUIAtlas().findRegion("button-options")) {
            @Override
            public void click() {
                super.click();
                // Opening options also stops the time flag.
                OptionsTable optionsTable = new OptionsTable(getStage().getWidth(), getStage().getHeight(), GameScreen.this);
                getStage().addActor(optionsTable);
                optionsTable.create(false);
                GameScreen.setTimeTicking(false);
            }
        };

        // createBorders runs before the buttons are positioned, since both buttons take their
        // corners from the left and right borders.
        duel.createNextRound();
        createBorders();
        optionButton.setPosition(leftBorder.getX(), leftBorder.getY());
        // A white copy of the end button, fully transparent and untouchable, sits over it so it
        // can blink without catching taps.
        whiteButton = new Image(ResourceManager.getInstance().getGameUIAtlas().findRegion("button-end-white"));
        whiteButton.setColor(whiteButton.getColor().r, whiteButton.getColor().g, whiteButton.getColor().b, 0f);
        whiteButton.setTouchable(Touchable.disabled);
        endTurnButton.setPosition(rightBorder.getX(), rightBorder.getY());
        whiteButton.setPosition(rightBorder.getX(), rightBorder.getY());
        stage.addActor(optionButton);
        stage.addActor(endTurnButton);
        stage.addActor(whiteButton);
        endTurnButton.setPosition(rightBorder.getX(), rightBorder.getY());
        // setMyTurn only acts for multiplayer, so this locks the field and end button only there,
        // until setMyTurn(true).
        setMyTurn(false);
        duel.onTurnReady();

    }

    public void startBlinkingRightButton() {
        // The identity check keeps a second blink from starting while one already runs.
        if (whiteButton != null && !whiteButton.getActions().contains(alphaBlinkingAction, true)) {
            setAlphaBlinkingAction();
            whiteButton.addAction(alphaBlinkingAction);
        }
    }

    public void stopBlinkingRightButton() {
        if (whiteButton != null && whiteButton.getActions().contains(alphaBlinkingAction, true)) {
            whiteButton.removeAction(alphaBlinkingAction);
            // Alpha is reset to 0 so the button does not stay lit partway through a blink.
            NizamGame.setAlpha(whiteButton, 0f);
        }
    }

    public void setAlphaBlinkingAction() {
        // One blink cycle takes 0.2 s: alpha rises to 0.6 in 0.1 s and falls to 0 in 0.1 s.
        alphaBlinkingAction = Actions.forever(Actions.sequence(Actions.alpha(0.6f, 0.1f), Actions.alpha(0f, 0.1f)));
    }

    public void createBorders() {
        // Player 0 goes on the left and player 1 on the right; each border is given its own player
        // first.
        if (duel instanceof SingleDuel) {
            //LeftBorder
            leftBorder = new Border(true);
            stage.addActor(leftBorder);
            leftBorder.create(duel.players.get(0), duel.players.get(1));
            leftBorder.setPosition(0f, stage.getHeight() / 2f - leftBorder.getHeight() / 2f);

            //RightBorder
            rightBorder = new Border(false);
            stage.addActor(rightBorder);
            rightBorder.create(duel.players.get(1), duel.players.get(0));
            rightBorder.setPosition(stage.getWidth() - rightBorder.getWidth(), stage.getHeight() / 2f - rightBorder.getHeight() / 2f);
        }
        if (duel instanceof MultiPlayerDuel) {
            Gdx.app.log(GameScreen.class.getClass().getName(), NizamGame.getInstance().uid.equals(duel.players.get(0).getId()) + " eto ya");
            //LeftBorder
            leftBorder = new Border(true);
            stage.addActor(leftBorder);
            // In multiplayer the local player, matched by uid, is always the first argument of the
            // left border.
            if (NizamGame.getInstance().uid.equals(duel.players.get(0).getId())) {
                leftBorder.create(duel.players.get(0), duel.players.get(1));
            } else {
                leftBorder.create(duel.players.get(1), duel.players.get(0));
            }
            leftBorder.setPosition(0f, stage.getHeight() / 2f - leftBorder.getHeight() / 2f);
            //RightBorder

            rightBorder = new Border(false);
            stage.addActor(rightBorder);
            if (NizamGame.getInstance().uid.equals(duel.players.get(0).getId())) {
                rightBorder.create(duel.players.get(1), duel.players.get(0));
            } else {
                rightBorder.create(duel.players.get(0), duel.players.get(1));
            }
            rightBorder.setPosition(stage.getWidth() - rightBorder.getWidth(), stage.getHeight() / 2f - rightBorder.getHeight() / 2f);
        }

        if (duel instanceof SinglePlayerWithAIDuel) {
            Gdx.app.log(GameScreen.class.getClass().getName(), NizamGame.getInstance().uid.equals(duel.players.get(0).getId()) + " eto ya");
            //LeftBorder
            leftBorder = new Border(true);
            stage.addActor(leftBorder);
            leftBorder.create(duel.players.get(0), duel.players.get(1));
            leftBorder.setPosition(0f, stage.getHeight() / 2f - leftBorder.getHeight() / 2f);

            //RightBorder
            rightBorder = new Border(false);
            stage.addActor(rightBorder);
            rightBorder.create(duel.players.get(1), duel.players.get(0));
            rightBorder.setPosition(stage.getWidth() - rightBorder.getWidth(), stage.getHeight() / 2f - rightBorder.getHeight() / 2f);
        }
    }

    /**
     * For any duel that is not multiplayer, this does nothing.
     */
    public void setMyTurn(boolean isMyTurn) {
        if (duel instanceof MultiPlayerDuel) {
            if (isMyTurn) {
                endTurnButton.setTouchable(Touchable.enabled);
                duel.field.setTouchable(Touchable.enabled);
            } else {
                endTurnButton.setTouchable(Touchable.disabled);
                duel.field.setTouchable(Touchable.disabled);
            }
        }
    }

    public void setFieldEnable() {
        // Only ever enables the field; disabling is done by setMyTurn.
        if (duel.isMyTurn())
            duel.field.setTouchable(Touchable.enabled);
    }

    @Override
    public void onLeaveGame() {
        duel.leaveGame();
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        gameDurationTime += delta;
    }

    @Override
    public void hide() {
        super.hide();
        // A game that ends inside its stage's act shows the next screen from there, and this stage
        // is still drawn once in that frame, so the textures are freed on the next frame.
        final Texture bg = fieldBGTexture, sockets = fieldForegroundTexture;
        // The locals pin the textures of this show, so the deferred dispose frees those even if a
        // later show reassigns the fields.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                bg.dispose();
                sockets.dispose();
            }
        });
    }

    @Override
    public void pause() {
        super.pause();
        // pause and resume toggle only the shared flag; render keeps adding to gameDurationTime.
        setTimeTicking(false);
    }

    @Override
    public void resume() {
        super.resume();
        Gdx.app.log(GameScreen.class.getClass().getName(), "resume");
        setTimeTicking(true);
    }

}
