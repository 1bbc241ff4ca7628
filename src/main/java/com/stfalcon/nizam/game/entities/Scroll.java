/*
 * Draws a three-segment charge meter for one spell scroll and fires its spell when the meter is
 * full. Each segment's opacity shows the charge from 0 to 3, and a coloured glow flashes whenever
 * the display is refreshed. Callers raise the charge with addCharge and spend it with use(). A
 * full use resets the charge, redraws the meter and posts a pooled particle that flies to a
 * target: the mana bar, the enemy or the sand timer. On arrival that particle applies the reward
 * or damage. Particles come from the static pools in GameScreen, and the mana and time paths cast
 * ancestors to Border.
 */
package com.stfalcon.nizam.game.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.stfalcon.nizam.base.ActorWithRegion;
import com.stfalcon.nizam.base.ParticleEffectActor;
import com.stfalcon.nizam.managers.AudioManager;
import com.stfalcon.nizam.managers.ResourceManager;
import com.stfalcon.nizam.screens.GameScreen;
import com.stfalcon.nizam.tables.GameTables.Border;

/**
 * A scene2d Group, so the title icon, glow and segments are children positioned relative to the
 * scroll, while the activation effect is drawn by hand in draw.
 */
public class Scroll extends Group {

    /**
     * These amounts are public, static and mutable, so a change affects every scroll; they are
     * read only when a flying particle arrives, not at launch.
     */
    public static int MANA_REWARD = 15;
    public static int MANA_DAMAGE = 15;
    public static int TIME_INCREASE = 10;

    /**
     * Opacity of a segment that is not yet charged; lit segments use 1.
     */
    private float alpha = 0.4f;
    /**
     * The segment display in chargeAnimation has cases only for charges 0 to 3, matching this
     * limit.
     */
    private int maxCharge = 3;
    private boolean isLeft = false;
    Image leftPart, centerPart, rightPart;
    private ActorWithRegion lightingEffect;
    private MagicColor magicColor;
    private TYPE effectType;
    private Player player;
    private ParticleEffect effect;
    /**
     * Not clamped: addCharge tests before adding, so charge 2 plus 2 gives 4, which isMaxCharged
     * still treats as full.
     */
    private int charge;

    /**
     * isLeft picks the layout direction: left scrolls grow rightward from the title icon, right
     * scrolls grow leftward and put the icon near the right side.
     */
    public Scroll(MagicColor color, TYPE effectType, Player player, boolean isLeft) {

        this.magicColor = color;
        this.effectType = effectType;
        this.player = player;
        this.isLeft = isLeft;


        // The width comes from the "left-panel" atlas region and is used only to place the title
        // icon of a right-side scroll.
        setWidth(ResourceManager.getInstance().getGameUIAtlas().findRegion("left-panel").getRegionWidth());


        Actor titleImage;
        switch (effectType) {
            case TIME:
                titleImage = new Image(ResourceManager.getInstance().getGameUIAtlas().findRegion("timer"));
                break;
            case HEALTH:
                titleImage = new Image(ResourceManager.getInstance().getGameUIAtlas().findRegion("botle"));
                break;
            case DAMAGE:
            default:
                // Any type other than TIME or HEALTH gets a particle actor from the shared pool
                // instead of a static image, with its own fire effect loaded only here.
                ParticleEffect damageEffect = new ParticleEffect();
                damageEffect.load(Gdx.files.internal("effects/fire.p"), Gdx.files.internal("effects"));
                // The pooled actor is not returned to the pool anywhere in this class; it stays as
                // the scroll's title for its lifetime.
                titleImage = GameScreen.effectActorPool.obtain();
                ((ParticleEffectActor) titleImage).init(damageEffect, 0, 0);
                titleImage.setWidth(20);
                ((ParticleEffectActor) titleImage).getEffect().start();
                break;
        }
        // DAMAGE uses a different offset because its title is a particle actor, not an image.
        if (effectType != TYPE.DAMAGE) {
            titleImage.setX(-10);
        } else {
            titleImage.setX(15);
            titleImage.setY(20);
        }
        addActor(titleImage);

        if (!isLeft) {
            // Mirrors the icon for a right scroll, for example width 200 and icon width 20 give x
            // = 120 + 10 - 20 = 110.
            titleImage.setPosition(getWidth() * 0.6f + 10 - titleImage.getWidth(), titleImage.getY());
        }

        // Direction multiplier for stepping from one segment to the next: +1 steps rightward, -1
        // steps leftward.
        int coef = isLeft ? 1 : -1;
        // Extra leftward shift that only a right-side DAMAGE scroll applies to its first segment,
        // making room for the wider fire title.
        float offsetDamage = effectType == TYPE.DAMAGE ? 20 : 0;

        //create image for game board top panel
        leftPart = new Image(Stone.getTextureByColor(color, Stone.SIMPLE));
        // All three segments share the one stone drawable of the scroll's colour; they differ only
        // in position and opacity.
        centerPart = new Image(leftPart.getDrawable());
        rightPart = new Image(centerPart.getDrawable());


        //set position on top panel
        leftPart.setOriginX(0);
        // Origin x 0 keeps scaling anchored at the left edge, so the scaled width, not the full
        // width, drives the spacing below.
        leftPart.setScale(0.4f);
        if (isLeft) {
            leftPart.setPosition(titleImage.getX() + titleImage.getWidth() * 0.9f, 0);
        } else {
            // For a right scroll the first segment sits left of the icon by 0.9 of its scaled
            // width, so the icon and segment overlap slightly.
            leftPart.setPosition(titleImage.getX() - leftPart.getWidth() * leftPart.getScaleX() * 0.9f - offsetDamage, 0);
        }
        centerPart.setOriginX(0);
        centerPart.setScale(0.4f);
        // Each step is 0.7 of the scaled width, so segments overlap, for example a 100 px stone
        // scales to 40 and steps 28 px.
        centerPart.setPosition(leftPart.getX() + coef * leftPart.getWidth() * leftPart.getScaleX() * 0.7f, 0);

        rightPart.setOriginX(0);
        rightPart.setScale(0.4f);
        rightPart.setPosition(centerPart.getX() + coef * centerPart.getWidth() * centerPart.getScaleX() * 0.7f, 0);

        // The glow sits at a fixed offset behind the segments and starts fully transparent; only
        // showLightingAnimation makes it visible.
        lightingEffect = new ActorWithRegion(getLightingTextureByColor(magicColor), -29, -9);
        lightingEffect.getColor().a = 0;
        addActor(lightingEffect);

        // Add order sets draw order: the glow is drawn first, behind everything, and rightPart is
        // drawn last, on top.
        addActor(centerPart);
        addActor(leftPart);
        addActor(rightPart);

        effect = new ParticleEffect();
        // One activation effect per scroll; it is loaded here, started by addExplosion and
        // advanced in draw.
        effect.load(Gdx.files.internal("effects/scroll-actived.p"), Gdx.files.internal("effects"));

        // charge still holds its default 0 here, so all three segments start dimmed, and the glow
        // flashes once on creation.
        chargeAnimation();
        charge = 0;
    }


    public void addExplosion() {
        // The offsets 83 and 38 are the same ones getXcenterInParent and getYcenterInParent use
        // for the scroll's centre.
        effect.setPosition(getX() + 83, getY() + 38);
        effect.start();
        // allowCompletion lets the emitters finish their current cycle and stop instead of
        // looping.
        effect.allowCompletion();
    }

    public MagicColor getMagicColor() {
        return magicColor;
    }

    /**
     * Only the field changes; the segments and glow keep the textures chosen in the constructor.
     * The MagicColor parameter makes this an overload, not an override of Actor.setColor.
     */
    public void setColor(MagicColor color) {
        this.magicColor = color;
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Passing the frame delta advances the effect inside draw, so it updates once per draw
        // call, after the children are drawn on top of them.
        effect.draw(batch, Gdx.graphics.getDeltaTime());
    }

    /**
     * The visuals are not refreshed here; a caller must call chargeAnimation afterwards to show
     * the new level.
     */
    public void addCharge(int pCharge) {
        Gdx.app.log(getClass().getName(), "Charge scroll");
        if (charge < maxCharge) {
            charge += pCharge;
        }
    }

    public boolean use() {
        // The result tells the caller whether the scroll fired; when not full, nothing changes and
        // false is returned.
        boolean wasCharged = isMaxCharged();
        if (wasCharged) {
            // The charge is cleared before the animations start, and those are only posted for a
            // later frame, so the chargeAnimation call below already shows an empty meter.
            charge = 0;
            switch (effectType) {

                case TIME:
                    showTimeIncreaseAnimation();
                    break;
                case HEALTH:
                    showAddManaAnimation();
                    break;
                case DAMAGE:
                    // No break follows, so DAMAGE falls into default, which only breaks.
                    showDamageAnimation();

                default:

                    break;
            }
            chargeAnimation();
        }
        return wasCharged;
    }

    /**
     * Segments light left to right: charge 1 lights leftPart, 2 adds centerPart, 3 lights all. Any
     * other value leaves the opacities as they were, but the glow still flashes.
     */
    public void chargeAnimation() {
        showLightingAnimation();
        if (charge == 0) {
            setAlpha(leftPart, alpha);
            setAlpha(centerPart, alpha);
            setAlpha(rightPart, alpha);
        } else if (charge == 1) {
            setAlpha(leftPart, 1);
            setAlpha(centerPart, alpha);
            setAlpha(rightPart, alpha);
        } else if (charge == 2) {
            setAlpha(leftPart, 1);
            setAlpha(centerPart, 1);
            setAlpha(rightPart, alpha);
        } else if (charge == 3) {
            setAlpha(leftPart, 1);
            setAlpha(centerPart, 1);
            setAlpha(rightPart, 1);
        }
    }

    private void showLightingAnimation() {
        // A one-second fade up and down; repeated calls add more sequences to the same actor, and
        // they run together.
        lightingEffect.addAction(Actions.sequence(Actions.alpha(1, 0.5f), Actions.alpha(0, 0.5f)));
    }


    public static TextureRegion getLeftTextureByColor(MagicColor magicColor) {
        TextureRegion region = null;
        // Each lookup maps every listed colour to an atlas region name. A constant not listed
        // reaches default and throws; a null argument throws NullPointerException from the switch
        // itself.
        switch (magicColor) {
            case RED:
                region = ResourceManager.getInstance().getGameUIAtlas().findRegion("scroll-red-left");
                break;
            case AZURE:
                region = ResourceManager.getInstance().getGameUIAtlas().findRegion("scroll-azure-left");
                break;
            case BLUE:
                region = ResourceManager.getInstance().getGameUIAtlas().findRegion("scroll-blue-left");
                break;
            case GREEN:
                region = ResourceManager.getInstance().getGameUIAtlas().findRegion("scroll-green-left");
                break;
            case LIME:
                region = ResourceManager.getInstance().getGameUIAtlas().findRegion("scroll-lime-left");
                break;
            case ORANGE:
                region = ResourceManager.getInstance().getGameUIAtlas().findRegion("scroll-orange-left");
                break;
            case PURPLE:
                region = ResourceManager.getInstance().getGameUIAtlas().findRegion("scroll-purple-left");
                break;
            case YELLOW:
                region = ResourceManager.getInstance().getGameUIAtlas().findRegion("scroll-yellow-left");
                break;
            default:
                throw new NullPointerException("Unknown magic type");
        }
        return region;
    }

    public static TextureRegion getRightTextureByColor(MagicColor magicColor) {
        TextureRegion region = null;
        switch (magicColor) {
            case RED:
                region = ResourceManager.getInstance().getGameUIAtlas().findRegion("scroll-red-right");
                break;
            case AZURE:
                region = ResourceManager.getInstance().getGameUIAtlas().findRegion("scroll-azure-right");
                break;
            case BLUE:
                region = ResourceManager.getInstance().getGameUIAtlas().findRegion("scroll-blue-right");
                break;
            case GREEN:
                region = ResourceManager.getInstance().getGameUIAtlas().findRegion("scroll-green-right");
                break;
            case LIME:
                region = ResourceManager.getInstance().getGameUIAtlas().findRegion("scroll-lime-right");
                break;
            case ORANGE:
                region = ResourceManager.getInstance().getGameUIAtlas().findRegion("scroll-orange-right");
                break;
            case PURPLE:
                region = ResourceManager.getInstance().getGameUIAtlas().findRegion("scroll-purple-right");
                break;
            case YELLOW:
                region = ResourceManager.getInstance().getGameUIAtlas().findRegion("scroll-yellow-right");
                break;
            default:
                throw new NullPointerException("Unknown magic type");
        }
        return region;
    }

    public static TextureRegion getCenterTextureByColor(MagicColor magicColor) {
        TextureRegion region = null;
        switch (magicColor) {
            case RED:
                region = ResourceManager.getInstance().getGameUIAtlas().findRegion("scroll-red");
                break;
            case AZURE:
                region = ResourceManager.getInstance().getGameUIAtlas().findRegion("scroll-azure");
                break;
            case BLUE:
                region = ResourceManager.getInstance().getGameUIAtlas().findRegion("scroll-blue");
                break;
            case GREEN:
                region = ResourceManager.getInstance().getGameUIAtlas().findRegion("scroll-green");
                break;
            case LIME:
                region = ResourceManager.getInstance().getGameUIAtlas().findRegion("scroll-lime");
                break;
            case ORANGE:
                region = ResourceManager.getInstance().getGameUIAtlas().findRegion("scroll-orange");
                break;
            case PURPLE:
                region = ResourceManager.getInstance().getGameUIAtlas().findRegion("scroll-purple");
                break;
            case YELLOW:
                region = ResourceManager.getInstance().getGameUIAtlas().findRegion("scroll-yellow");
                break;
            default:
                throw new NullPointerException("Unknown magic type");
        }
        return region;
    }

    public static TextureRegion getLightingTextureByColor(MagicColor magicColor) {
        TextureRegion region = null;
        switch (magicColor) {
            case RED:
                region = ResourceManager.getInstance().getGameUIAtlas().findRegion("scroll-red-glow");
                break;
            case AZURE:
                region = ResourceManager.getInstance().getGameUIAtlas().findRegion("scroll-azure-glow");
                break;
            case BLUE:
                region = ResourceManager.getInstance().getGameUIAtlas().findRegion("scroll-blue-glow");
                break;
            case GREEN:
                region = ResourceManager.getInstance().getGameUIAtlas().findRegion("scroll-green-glow");
                break;
            case LIME:
                region = ResourceManager.getInstance().getGameUIAtlas().findRegion("scroll-lime-glow");
                break;
            case ORANGE:
                region = ResourceManager.getInstance().getGameUIAtlas().findRegion("scroll-orange-glow");
                break;
            case PURPLE:
                region = ResourceManager.getInstance().getGameUIAtlas().findRegion("scroll-purple-glow");
                break;
            case YELLOW:
                region = ResourceManager.getInstance().getGameUIAtlas().findRegion("scroll-yellow-glow");
                break;
            default:
                throw new NullPointerException("Unknown magic type");
        }
        return region;
    }

    public float getXcenterInParent() {
        // Adds one level of parent offset to the scroll's position plus the fixed centre offset;
        // getParent() must not be null, so the scroll must be attached.
        return getX() + getParent().getX() + 83;
    }

    public float getYcenterInParent() {
        return getY() + getParent().getY() + 38;
    }

    public void showAddManaAnimation() {
        // postRunnable runs the body on the render thread at the start of the next frame, not
        // during the current call.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                AudioManager.playSound(ResourceManager.getInstance().audioManager.onHealSound);
                final ParticleEffectActor particleEffectActor = GameScreen.effectActorPool.obtain();
                // The actor comes from one pool and its effect from another; both go back on
                // arrival, the effect first.
                particleEffectActor.init(GameScreen.fireballEffectPool.obtain(), getXcenterInParent(), getYcenterInParent());
                getStage().addActor(particleEffectActor);
                particleEffectActor.getEffect().start();
                // The target is read once, when the action is built, so the particle flies to
                // where the mana bar was at launch over 0.5 seconds.
                particleEffectActor.addAction(Actions.sequence(
                        Actions.moveTo(((Border) getParent()).getManaBarCenterPosition()[0], ((Border) getParent()).getManaBarCenterPosition()[1], 0.5f, Interpolation.circleIn),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                ((Border) getParent()).addManaExplosion();
                                // The mana is granted only on arrival, so it comes about half a
                                // second after use() returns true.
                                player.addMana(MANA_REWARD);
                                GameScreen.fireballEffectPool.free((ParticleEffectPool.PooledEffect) particleEffectActor.getEffect());
                                GameScreen.effectActorPool.free(particleEffectActor);
                                // After being returned to the pool, the actor is taken off the
                                // stage so it no longer draws or acts.
                                particleEffectActor.remove();
                            }
                        })
                ));
            }
        });
    }

    public void showDamageAnimation() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                ResourceManager.getInstance().audioManager.onSpellSound.play();
                final ParticleEffectActor particleEffectActor = GameScreen.effectActorPool.obtain();
                particleEffectActor.init(GameScreen.fireballEffectPool.obtain(), getXcenterInParent(), getYcenterInParent());
                getStage().addActor(particleEffectActor);
                particleEffectActor.getEffect().start();
                particleEffectActor.addAction(Actions.sequence(
                        Actions.moveTo(player.getEnemy().getCenterInParent()[0], player.getEnemy().getCenterInParent()[1], 0.5f, Interpolation.circleIn),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                player.getEnemy().addExplosion();
                                // MANA_DAMAGE is taken from the enemy player, not from this
                                // scroll's owner.
                                player.getEnemy().subMana(MANA_DAMAGE);
                                GameScreen.fireballEffectPool.free((ParticleEffectPool.PooledEffect) particleEffectActor.getEffect());
                                GameScreen.effectActorPool.free(particleEffectActor);
                                particleEffectActor.remove();
                            }
                        })
                ));
            }
        });
    }

    public void showTimeIncreaseAnimation() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                ResourceManager.getInstance().audioManager.onSpellSound.play();
                final ParticleEffectActor particleEffectActor = GameScreen.effectActorPool.obtain();
                particleEffectActor.init(GameScreen.fireballEffectPool.obtain(), getXcenterInParent(), getYcenterInParent());
                getStage().addActor(particleEffectActor);
                particleEffectActor.getEffect().start();
                particleEffectActor.addAction(Actions.sequence(
                        Actions.moveTo(((Border) player.getParent().getParent()).getSandTimerCenterPosition()[0], ((Border) player.getParent().getParent()).getSandTimerCenterPosition()[1], 0.5f, Interpolation.circleIn),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                ((Border) player.getParent().getParent()).addTimeExplosion();
                                // TIME_INCREASE goes to the player's increase method on arrival.
                                player.increase(TIME_INCREASE);
                                GameScreen.fireballEffectPool.free((ParticleEffectPool.PooledEffect) particleEffectActor.getEffect());
                                GameScreen.effectActorPool.free(particleEffectActor);
                                particleEffectActor.remove();
                            }
                        })
                ));
            }
        });
    }

    public boolean isMaxCharged() {
        // Uses >= so a charge pushed past the maximum by addCharge still counts as full.
        return charge >= maxCharge;
    }

    public TYPE getEffectType() {
        return effectType;
    }

    public void setEffectType(TYPE effectType) {
        this.effectType = effectType;
    }

    public void setAlpha(Actor actor, float alpha) {
        // Writes the actor's colour alpha directly, with no animation, so the change shows on the
        // next frame.
        actor.getColor().a = alpha;
    }

    /**
     * The type chooses both the title icon built in the constructor and the animation that use()
     * starts.
     */
    public enum TYPE {
        HEALTH,
        DAMAGE,
        TIME
    }
}
