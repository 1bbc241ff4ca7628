/*
 * A scene2d group that shows one duel participant's avatar under dark and light overlays, and
 * holds their mana, expected incoming damage, scrolls and turn clock. beginMove fades out the dark
 * overlay and blinks the light one while input is off, then starts a background Timer whose task
 * counts secToEndRound down until it reaches zero and calls duel.endRound. endRound stops that
 * clock, disables input, tells the field, and after two seconds calls duel.roundEnded and dims the
 * avatar again. The Timer is static, so every Player uses the same one.
 */
package com.stfalcon.nizam.game.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.base.ActorWithRegion;
import com.stfalcon.nizam.game.Duel;
import com.stfalcon.nizam.game.SingleDuel;
import com.stfalcon.nizam.managers.AudioManager;
import com.stfalcon.nizam.managers.ResourceManager;
import com.stfalcon.nizam.progress.PlayerProgress;
import com.stfalcon.nizam.screens.GameScreen;

import java.util.Timer;
import java.util.TimerTask;

public class Player extends Group {


    public String username;
    public boolean isActive = false;

    private RepeatAction repeatingDelayAction;
    private float secToEndRound;
    public int roundDuration;
    public boolean isButtonBlinking = false;
    public boolean isAI = false;
    public boolean isTimeEnabled = true;
    Duel duel;
    public TimeTimerTask timeTimerTask;
    protected int maxMana = startMaxMana;
    protected int mana;
    private int tempManaState;

    /**
     * Damage expected from the enemy's next turn; beginMove resets it to 0, or to the AI's
     * next-turn damage when the enemy is AI.
     */
    private int potentialHurt = 0;
    private float maxDamageСoef = 0.5f;

    private Array<Scroll> scrolls;

    private String id;
    private boolean isLeft;

    protected Image lightForegroundImage;
    private TextureRegion darkForeGround;
    protected Image darkForegroundImage;
    protected TextureRegion avatarTexture;

    private ParticleEffect effect;
    public float increaseTime;
    public ActorWithRegion abilityIcon;
    public PlayerProgress playerProgress;


    /**
     * In a SingleDuel the mana cap is fixed at 70; otherwise it is startMaxMana plus the HEALTH
     * ability value, e.g. 30 + 10 = 40. maxRoundTime is already set here, because field
     * initializers run before the constructor body.
     */
    public Player(Duel duel, boolean isLeft, PlayerProgress playerProgress) {
        this.duel = duel;
        this.isLeft = isLeft;

        this.playerProgress = playerProgress;
        if(duel instanceof SingleDuel) {
            maxMana = 70;
        } else {
            maxMana += playerProgress.getAbilityValue(PlayerProgress.ABILITY.HEALTH);
        }
        mana = maxMana;

        maxRoundTime += playerProgress.getAbilityValue(PlayerProgress.ABILITY.TIME);

        scrolls = new Array<Scroll>();
        setAvatar();

        // particle effect
        effect = new ParticleEffect();
        effect.load(Gdx.files.internal("effects/particle.p"), Gdx.files.internal("effects"));

        // Stops any countdown still scheduled on the shared static timer.
        timer.cancel();
        timer.purge();

        abilityIcon = new ActorWithRegion(getAbilityIcon(PlayerProgress.ABILITY.AGILITY), 0, 0);
        abilityIcon.setTouchable(Touchable.disabled);
        abilityIcon.getColor().a = 0;
        ((GameScreen)NizamGame.getInstance().getScreen()).foreground.addActor(abilityIcon);
    }


    /**
     * The offset is built in this group's local space and then converted to stage coordinates,
     * because the icon lives in the screen's foreground and not in this group.
     */
    public void updateAgilityIconCoord(boolean isRight) {
        Vector2 pos;
        if(isRight) {
            pos = localToStageCoordinates(new Vector2(getStage().getWidth() - getWidth()/2 - abilityIcon.getWidth(), getHeight()/2 - abilityIcon.getHeight()/2));
        } else {
            pos = localToStageCoordinates(new Vector2(getWidth()/2 - abilityIcon.getWidth()/2, getHeight()/2 - abilityIcon.getHeight()/2));
        }
        abilityIcon.setPosition(pos.x, pos.y);
    }


    /**
     * Children are added in this order so both overlays draw over the avatar; the dark one starts
     * shown at 0.85 alpha and the light one starts hidden.
     */
    public void setAvatar() {
        avatarTexture = getAvatarTexture();
        setWidth(getAvatarTexture().getRegionWidth());
        setHeight(getAvatarTexture().getRegionHeight());

        darkForegroundImage = new Image(getRectangle(getWidth(), getHeight(), new Color(0, 0, 0, 0.85f)));
        darkForegroundImage.setVisible(true);
        lightForegroundImage = new Image(getRectangle(getWidth(), getHeight(), new Color(1, 1, 1, 0.75f)));
        lightForegroundImage.setVisible(false);

        addActor(new Image(avatarTexture));
        addActor(darkForegroundImage);
        addActor(lightForegroundImage);
    }

    /**
     * Fraction of the turn left, e.g. 15 of 30 seconds gives 0.5. Before the first beginMove,
     * roundDuration is 0 and float division gives NaN or infinity, not an exception.
     */
    public float timePercentToEnd() {
        return getSecToEndRound()/roundDuration;
    }

    /**
     * The pixmap can be disposed once the Texture is built from it; the returned region holds the
     * only reference to that Texture.
     */
    protected TextureRegion getRectangle(float width, float height, Color color) {
        Pixmap pixmap = new Pixmap((int) width, (int) height, Pixmap.Format.RGBA4444);
        pixmap.setColor(color);
        pixmap.fill();
        Texture texture = new Texture(pixmap);
        pixmap.dispose();
        return new TextureRegion(texture);
    }




    /*
     * Mana
     */

    public int getMana() {
        return mana;
    }
    public float getManaPercent() {
        float p = (float)mana / maxMana;
        // Mana can drop below zero through subMana, so this clamps the low end only, e.g. -5 of 40
        // gives 0.
        return p > 0 ? p : 0;
    }
    public void setMana(int mana) {
        this.mana = mana;
    }
    public void addMana(int mana) {

        // Capped at maxMana but not floored, e.g. 35 + 10 with a cap of 40 gives 40.
        int newMana = this.mana + mana;
        if (newMana > maxMana) {
            newMana = maxMana;
        }
        Gdx.app.log(getClass().getName(), "add mana "+mana+" current mana "+mana);
        this.mana = newMana;

    }
    /**
     * Not clamped, so it can exceed 1 when the expected damage is larger than maxMana.
     */
    public float getPotentialHurtPercent() {
        return (float)getPotentialHurt() / maxMana;
    }
    public int getPotentialHurt() {
        return potentialHurt;
    }
    public void setPotentialHurt(int pPotentialHurt) {
        this.potentialHurt = pPotentialHurt;
    }
    public void addPotentialHurt(int pPotentialHurt) {
        this.potentialHurt += pPotentialHurt;
    }

    public void saveManaState() {
        tempManaState = mana;
    }
    public int getTempManaState() {
        return tempManaState;
    }
    public boolean subMana(float mana) {

        // The compound assignment truncates the float result back to int, e.g. 10 - 2.5 leaves 7.
        // The method returns true once mana is at or below zero.
        this.mana -= mana;
        Gdx.app.log(getClass().getName(), "current mana = "+this.mana);
        return this.mana <= 0 ? true : false;

    }

    public void setScrolls(Array<Scroll> scrolls) {
        this.scrolls = scrolls;
    }
    public Array<Scroll> getScrolls() {
        return scrolls;
    }
    public void chargeScrolls(MagicColor color) {
        // Every scroll of the matching colour gets one charge, so two scrolls of the same colour
        // are both charged.
        for (Scroll scroll: scrolls) {
            if (scroll.getMagicColor() == color) {
                scroll.addCharge(1);
                scroll.chargeAnimation();
            }
        }
    }

    public TextureRegion getAvatarTexture() {
        return ResourceManager.getInstance().getGameUIAtlas().findRegion(isLeft ? "ava-left" : "ava-right");
    }

    @Override
    public void act(float delta) {

        super.act(delta);

    }

    /**
     * The first action logs and finishes at once. The overlay then fades to 0.75 over 1 s and back
     * to 0 over 1 s, so input stays off for about 2 s after showRoundStart.
     */
    private Action getTurnStartBlinkAction() {

        float actionDuration = 2f;
        return Actions.sequence(
                new Action() {
                    @Override
                    public boolean act(float delta) {
                        Gdx.app.log(getClass().getName(), "action end");
                        return true;
                    }
                },
                Actions.alpha(0.75f, actionDuration/2),
                Actions.alpha(0f, actionDuration / 2),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        NizamGame.isGameEnabled = true;
                    }
                })
        );
    }


    public void beginMove() {

        // This runs first so input is off during the blink.
        showRoundStart();

        // The bonus is used up here, e.g. 30 + 5.5 gives 35.5 s left, while roundDuration is
        // truncated to 35.
        setSecToEndRound(maxRoundTime + increaseTime);
        roundDuration = (int)(maxRoundTime + increaseTime);

        increaseTime = 0;

        potentialHurt = 0;


        if(getEnemy().isAI) {
            setPotentialHurt(((ArtificialIntelligence) getEnemy()).getNextTurnDamage());
        }
        duel.recheckAlphaOfAllStones();


        Gdx.app.log(getClass().getName(), "time start " +System.currentTimeMillis());

        if (isTimeEnabled) {
            timeStart = System.currentTimeMillis();
            // A fresh Timer is needed because a cancelled java.util.Timer throws
            // IllegalStateException on schedule. Reassigning the static field also changes the
            // timer that other Player instances cancel.
            timer = new Timer();

            if (timeTimerTask != null) {
                timeTimerTask.cancel();
                timeTimerTask = new TimeTimerTask();
            }
            timeTimerTask = new TimeTimerTask();

            // Runs the task immediately and then every 10 ms.
            timer.schedule(timeTimerTask, 0, 10);
        }
    }

    protected void showRoundStart() {
        isActive = true;
        NizamGame.isGameEnabled = false;
        darkForegroundImage.addAction(Actions.sequence(
                Actions.alpha(0, 0.5f),
                new Action() {
                    @Override
                    public boolean act(float delta) {
                        darkForegroundImage.setVisible(false);
                        return true;
                    }
                }));

        // Alpha is reset to 0 before the blink so it always starts fully transparent.
        lightForegroundImage.setColor(lightForegroundImage.getColor().r,
                lightForegroundImage.getColor().g,
                lightForegroundImage.getColor().b,
                0);
        lightForegroundImage.setVisible(true);
        lightForegroundImage.addAction(getTurnStartBlinkAction());
    }

    /**
     * Called from TimeTimerTask, so it runs on the Timer's background thread and not on the render
     * thread.
     */
    public void endTimeOfRound() {

        Gdx.app.log(getClass().getName(), "end time of round in player");
        duel.endRound();
    }

    public void endRound() {
        // While input is disabled the call does nothing, so a second call, or one made during the
        // start-of-turn blink, is ignored.
        if(NizamGame.isGameEnabled) {
            if (isTimeEnabled) {

                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }

                if (timeTimerTask != null) timeTimerTask.cancel();

                // Remaining time is truncated to whole seconds, e.g. 12.7 becomes 12.
                setSecToEndRound((int)getSecToEndRound());

                Gdx.app.log(getClass().getName(), "player time long " + (System.currentTimeMillis() - timeStart) / 1000);
                Gdx.app.log(getClass().getName(), "player time dur " + (45f - getSecToEndRound()));
            }
            NizamGame.isGameEnabled = false;

            duel.field.endOfRound();

            // After a 2 s delay: the player is marked inactive, the duel is told, this group's
            // pending actions are cleared, and the dark overlay fades back in to 0.85 over 0.5 s.
            addAction(Actions.sequence(Actions.delay(2f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    isActive = false;

                    duel.roundEnded();

                    clearActions();

                    // Animations
                    darkForegroundImage.setVisible(true);
                    darkForegroundImage.setColor(darkForegroundImage.getColor().r,
                            darkForegroundImage.getColor().g,
                            darkForegroundImage.getColor().b,
                            0);
                    darkForegroundImage.addAction(Actions.alpha(0.85f, 0.5f));
                    lightForegroundImage.setVisible(false);
                }
            })));

        }

    }

    public void tryUseScroll() {

        for (Scroll scroll: scrolls) {
            scroll.use();
        }
    }


    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The particle effect draws after the children so it appears over the avatar, and it
        // advances by the frame delta inside draw.
        super.draw(batch, parentAlpha);
        effect.draw(batch, Gdx.graphics.getDeltaTime());

    }

    public void addExplosion() {
        // The burst is centred on the avatar in this group's parent coordinates.
        effect.setPosition(getX() + getWidth() / 2, getY() + getHeight() / 2);
        effect.start();
        // After start(), which resets it, so the burst plays once.
        effect.allowCompletion();

        AudioManager.playSound(ResourceManager.getInstance().audioManager.explosionInFaceSound);
    }

    public float[] getCenterInParent() {
        // For the right-hand player, x is measured from the stage's right edge, e.g. stage 800,
        // parent width 200, x 10, width 100 gives 800 - 200 + 10 + 50 = 660.
        float pX = isLeft ? getParent().getX() + getX() : getStage().getWidth() - getParent().getWidth() + getX();
        return new float[]{pX + getWidth() / 2, getParent().getY() + getY() + getHeight() / 2};
    }

    public Player getEnemy() {
        return duel.getEnemyPlayer(this);
    }

    public void increase(float time) {
        // Bonus seconds add up until the next beginMove uses and clears them.
        increaseTime += time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isLeft() {
        return isLeft;
    }

    public void onTimeStartTicking() {

    }

    /**
     * Synchronized because the timer thread and the render thread both read and write this value.
     */
    public synchronized float getSecToEndRound() {
        return secToEndRound;
    }

    public synchronized void setSecToEndRound(float secToEndRound) {
        this.secToEndRound = secToEndRound;
    }

     public boolean isMyColor(MagicColor magicColor) {
         for (Scroll s: scrolls)
                   if (s.getMagicColor() == magicColor)
                       return true;
         return false;
     }

    private int maxRoundTime = startMaxRoundTime;
    public static int startMaxRoundTime = 30;
    public static int startMaxMana = 30;

    /**
     * Shared by all players; the constructor, endRound and the task itself cancel it.
     */
    public static Timer timer = new Timer();
    long timeStart;


    /**
     * Takes 0.01 s off the clock on each run, which is about one real second per 100 runs at the
     * 10 ms period. It skips the run while GameScreen reports that time is not ticking. At zero it
     * ends the round and then cancels the timer and itself.
     */
    class TimeTimerTask extends TimerTask {
        @Override
        public void run() {

            if(GameScreen.isTimeTicking()) {
                setSecToEndRound(getSecToEndRound() - 0.01f);
                if (getSecToEndRound() <= 0) {
                    endTimeOfRound();

                    timer.cancel();
                    timer.purge();
                    cancel();  // отключаем сам счётчик
                }
            }
        }
    }

    public void showAbility(PlayerProgress.ABILITY ability) {

        // Clearing restarts the fade if the icon is already showing: in over 0.05 s, hold 0.4 s,
        // out over 0.2 s.
        abilityIcon.clearActions();
        abilityIcon.setTextureRegion(getAbilityIcon(ability));
        abilityIcon.addAction(Actions.sequence(Actions.alpha(1f, 0.05f),  Actions.delay(0.4f), Actions.alpha(0f, 0.2f)));
    }

    /**
     * Only DEFENCE and AGILITY have icons; any other ability returns null.
     */
    public static TextureRegion getAbilityIcon(PlayerProgress.ABILITY ability) {
        TextureAtlas.AtlasRegion textureRegion = null;
        switch (ability) {
            case DEFENCE:
                textureRegion =  ResourceManager.getInstance().getGameUIAtlas().findRegion("shield-icon");
                    break;
            case AGILITY:
                textureRegion = ResourceManager.getInstance().getGameUIAtlas().findRegion("agility-icon");
               break;
        }
        return textureRegion;
    }

}
