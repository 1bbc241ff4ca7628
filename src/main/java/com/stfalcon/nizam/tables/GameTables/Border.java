/*
 * Builds one player's side panel of the game screen as three stacked layers (back, middle, front),
 * all sized to the panel image. The panel holds the avatar, a mana bar with a damage overlay, a
 * timer that clips its texture as time runs out, labels for current mana and incoming damage,
 * optional scrolls and a particle burst. The constructor only records the side, and create must
 * run next with both players, because the labels read this player's mana and the enemy's potential
 * hurt. Each act refreshes the mana bar, which in turn updates both labels and the fireball
 * emitters. isLeft mirrors every x position.
 */
package com.stfalcon.nizam.tables.GameTables;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.base.ParticleEffectActor;
import com.stfalcon.nizam.game.entities.Player;
import com.stfalcon.nizam.managers.ResourceManager;
import com.stfalcon.nizam.screens.GameScreen;
import com.stfalcon.nizam.utils.TexturePart;

public class Border extends Group {

    Player player;
    private boolean isLeft;
    private Player enemyPlayer;

    private TextureAtlas.AtlasRegion manaBgRegion;
    private TextureAtlas.AtlasRegion manaBarRegion;
    private TextureAtlas.AtlasRegion manaBarPotentialRegion;
    private Label potentialHurtLabel;

    Group backGround;
    Group middleGround;
    Group frontGround;
    private Label currentManaLabel;
    private TexturePart manaProgress;
    private TexturePart manaHurtPotential;
    private TexturePart sandTimer;

    private ParticleEffect effect;
    private ParticleEffectActor damageEffectActor;

    /**
     * Only stores the side; the group keeps zero width and height until create calls
     * setMiddleGround.
     */
    public Border(boolean isLeft) {
        super();
        this.isLeft = isLeft;
    }

    /**
     * Order matters here. setMiddleGround runs first because it gives the layers and this group
     * the width and height that setAvatarGroup, setSandTimeImage and setManaBar read to
     * right-align parts. setPotentialHurtLabel must come before setCurrentLifeLabel, because the
     * mana label's y offset is taken from the hurt label's glyph height.
     */
    public void create(Player player, Player enemyPlayer) {
        this.player = player;
        this.enemyPlayer = enemyPlayer;

        backGround = new Group();
        middleGround = new Group();
        frontGround = new Group();
        // Children draw in insertion order, so the panel image in middleGround is drawn over
        // backGround's avatar, bars and timer, and frontGround's labels and fireball sit on top of
        // both.
        addActor(backGround);
        addActor(middleGround);
        addActor(frontGround);

        setMiddleGround();

        setAvatarGroup();

        setManaBar();

        setPotentialHurtLabel();

        setCurrentLifeLabel();

        setSandTimeImage();

        if (NizamGame.isScrollsEnabled) {
            showScrolls();
        }

        // Loaded once and shared by addManaExplosion and addTimeExplosion, which move and restart
        // it; draw advances it every frame.
        effect = new ParticleEffect();
        effect.load(Gdx.files.internal("effects/health-effect-by-scroll.p"), Gdx.files.internal("effects"));
    }

    private void setPotentialHurtLabel() {

        final ParticleEffect damageEffect = new ParticleEffect();
        damageEffect.load(Gdx.files.internal("effects/fireball.p"), Gdx.files.internal("effects"));

        // The actor is taken from a shared pool on GameScreen and placed at a fixed, per-side
        // spot; updateDamageEffect retunes its emitters each frame.
        damageEffectActor = GameScreen.effectActorPool.obtain();
        damageEffectActor.init(damageEffect, 0f, 0f);

        if (isLeft) {
            damageEffectActor.setPosition(180, 505);
        } else {
            damageEffectActor.setPosition(100, 505);
        }

        damageEffectActor.getEffect().start();
        frontGround.addActor(damageEffectActor);

        // setVisible fades over 0.25 s. Showing first sets alpha to 0 and makes the label visible,
        // so the fade-in can be seen. Hiding fades to alpha 0 first and only then applies the real
        // hide through overridedSetVisible.
        potentialHurtLabel = new Label(String.valueOf(enemyPlayer.getPotentialHurt()), new Label.LabelStyle(ResourceManager.getInstance().getMenuFontMiddle(), new Color(1f, 1f, 1f, 1f))) {

            @Override
            public void setVisible(final boolean visible) {
                if (visible) {
                    potentialHurtLabel.setColor(potentialHurtLabel.getColor().r, potentialHurtLabel.getColor().g, potentialHurtLabel.getColor().b, 0f);
                    super.setVisible(true);
                }

                potentialHurtLabel.addAction(Actions.sequence(Actions.alpha(visible ? 1f : 0f, 0.25f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        overridedSetVisible(visible);
                    }
                })));
            }

            // Gives the Runnable a way to call Label's own setVisible; calling setVisible there
            // would start another fade instead.
            public void overridedSetVisible(boolean isVisible) {
                super.setVisible(isVisible);
            }
        };

        potentialHurtLabel.setFontScale(0.65f);
        // Run once here so the label starts with the right text, position and visibility; if the
        // enemy's potential hurt is 0, this starts the fade-out at once.
        updatePotentialHurtLabelPosition();

        frontGround.addActor(potentialHurtLabel);
    }

    private void setCurrentLifeLabel() {

        currentManaLabel = new Label(String.valueOf(player.getMana()), new Label.LabelStyle(ResourceManager.getInstance().getMenuFontMiddle(), new Color(1f, 1f, 1f, 1f)));

        currentManaLabel.setFontScale(0.5f);
        updateCurrentManaLabelPosition();

        frontGround.addActor(currentManaLabel);
    }

    private void updatePotentialHurtLabelPosition() {

        // Runs every frame through act. The alpha == 0 check keeps an ongoing fade-in from being
        // restarted on each frame, and the actions check an ongoing fade-out from being queued
        // again.
        if (enemyPlayer.getPotentialHurt() == 0 && potentialHurtLabel.isVisible() && !potentialHurtLabel.hasActions()) {
            potentialHurtLabel.setVisible(false);
        }

        if (enemyPlayer.getPotentialHurt() != 0) {
            if (potentialHurtLabel.getColor().a == 0f) {
                potentialHurtLabel.setVisible(true);
            }
            potentialHurtLabel.setText(String.valueOf(enemyPlayer.getPotentialHurt()));
        }

        // The label is centred on an anchor 95 px in from the right edge on the left panel, or
        // from the left edge on the right panel, at height 475. layout() runs first so the glyph
        // size matches the new text. For example, with a panel width of 300 and a glyph width of
        // 30, the left x is 300 − 95 − 15 = 190.
        final float x = 95;
        final float y = 475;

        potentialHurtLabel.layout();
        if (isLeft) {
            potentialHurtLabel.setPosition(
                    getWidth() - x - potentialHurtLabel.getGlyphLayout().width / 2,
                    y - potentialHurtLabel.getGlyphLayout().height / 2
            );
        } else {
            potentialHurtLabel.setPosition(
                    x - potentialHurtLabel.getGlyphLayout().width / 2,
                    y - potentialHurtLabel.getGlyphLayout().height / 2
            );
        }

        updateDamageEffect();
    }

    /**
     * Scales every fireball emitter with the enemy's potential hurt h: the velocity high range
     * becomes 0..40h, the emission high range 0..3h², and the x-scale high range 5..5h. With h = 4
     * these top out at 160, 48 and 20.
     */
    private void updateDamageEffect() {
        final int VELOCITY_RATIO = 20;
        int velocityHigh = player.getEnemy().getPotentialHurt() * VELOCITY_RATIO;

        for (ParticleEmitter emitter : damageEffectActor.getEffect().getEmitters()) {
            emitter.getVelocity().setHigh(0, velocityHigh * 2);
            emitter.getEmission().setHigh(0, player.getEnemy().getPotentialHurt() * player.getEnemy().getPotentialHurt() * 3);
            emitter.getXScale().setHigh(5, player.getEnemy().getPotentialHurt() * 5);
        }
    }

    /**
     * Text is refreshed on each call. The label is centred 211 px from the mirrored edge at height
     * 480, and its vertical offset is half the potential-hurt label's glyph height, which is why
     * that label must already exist.
     */
    private void updateCurrentManaLabelPosition() {
        currentManaLabel.setText(String.valueOf(player.getMana()));

        final float x = 211;
        final float y = 480;

        currentManaLabel.layout();
        if (isLeft) {
            currentManaLabel.setPosition(
                    getWidth() - x - currentManaLabel.getGlyphLayout().width / 2,
                    y - potentialHurtLabel.getGlyphLayout().height / 2
            );
        } else {
            currentManaLabel.setPosition(
                    x - currentManaLabel.getGlyphLayout().width / 2,
                    y - potentialHurtLabel.getGlyphLayout().height / 2
            );
        }
    }

    /**
     * The black image is the empty timer and sandTimer the fill drawn over it at the same spot: at
     * the bottom, 15 px in from the right edge on the left panel and from the left edge on the
     * right panel. getWidth needs setMiddleGround to have run.
     */
    private void setSandTimeImage() {
        TextureAtlas.AtlasRegion sandTimerRegion = ResourceManager.getInstance().getGameUIAtlas().findRegion("time-bar");

        final Image sandTimerBlack = new Image(ResourceManager.getInstance().getGameUIAtlas().findRegion("time-bar-black"));

        int marginSides = 15;
        final float x;
        final float y;

        if (isLeft) {
            x = getWidth() - sandTimerRegion.getRegionWidth() - marginSides;
            y = 0;
        } else {
            x = marginSides;
            y = 0;
        }

        sandTimer = new TexturePart(sandTimerRegion, x, y) {
            @Override
            public void draw(Batch sp, float parentAlpha) {
                // Recomputed on each draw from the player's remaining time. With timePercentToEnd
                // 0.3, startPercentY becomes 70, so sampling starts 70% into the region's source
                // rows and the clipped height |start − end|% of srcHeight shifts as time runs out.
                setStartPercentY(100f - player.timePercentToEnd() * 100f);

                // The source rectangle comes from the start and end percents, the on-screen offset
                // ex/ey from the end percents, and the drawn size scales the source clip by the
                // source-to-target ratios.
                clipSrcWidth = (int) (Math.abs(startPercentX - endPercentX) / 100 * srcWidth);
                clipSrcHeight = (int) (Math.abs(startPercentY - endPercentY) / 100 * srcHeight);

                int sx = srcX + (int) (startPercentX / 100 * srcWidth);
                int sy = srcY + (int) (startPercentY / 100 * srcHeight);
                int ex = (int) ((100 - endPercentX) / 100 * srcWidth);
                int ey = (int) ((100 - endPercentY) / 100 * srcHeight);

                clipWidth = (int) (srcTargetRatioX * clipSrcWidth);
                clipHeight = (int) (srcTargetRatioY * clipSrcHeight);

                sp.draw(tex, ex + position.x, ey + position.y, targetWidth / 2, targetHeight / 2,
                        clipWidth, clipHeight, 1f, 1f, 0, sx, sy, clipSrcWidth, clipSrcHeight, false, false
                );
            }
        };

        sandTimerBlack.setPosition(x, y);

        backGround.addActor(sandTimerBlack);
        backGround.addActor(sandTimer);
    }

    /**
     * Places at most three scrolls, at y 362, 258 and 156 (x 40 on the left, 72 on the right);
     * entries past index 2 are not shown. They are added to this group rather than a layer, so
     * they draw after frontGround.
     */
    private void showScrolls() {
        if (isLeft) {
            if (player.getScrolls().size > 0) {
                player.getScrolls().get(0).setPosition(40, 362);
                addActor(player.getScrolls().get(0));
            }
            if (player.getScrolls().size > 1) {
                player.getScrolls().get(1).setPosition(40, 258);
                addActor(player.getScrolls().get(1));
            }
            if (player.getScrolls().size > 2) {
                player.getScrolls().get(2).setPosition(40, 156);
                addActor(player.getScrolls().get(2));
            }
        } else {
            if (player.getScrolls().size > 0) {
                player.getScrolls().get(0).setPosition(72, 362);
                addActor(player.getScrolls().get(0));
            }
            if (player.getScrolls().size > 1) {
                player.getScrolls().get(1).setPosition(72, 258);
                addActor(player.getScrolls().get(1));
            }
            if (player.getScrolls().size > 2) {
                player.getScrolls().get(2).setPosition(72, 156);
                addActor(player.getScrolls().get(2));
            }
        }
    }

    /**
     * Moves the player actor itself into the panel: 13 px in from the panel's left edge on the
     * left side, or from its right edge on the right side, and 21 px below the top. It reads the
     * panel size, so setMiddleGround must run first. The agility icon is told to flip on the right
     * panel.
     */
    public void setAvatarGroup() {
        float border = 13;
        float fromUp = 21;

        if (isLeft) {
            player.setX(border);
        } else {
            player.setX(getWidth() - player.getWidth() - border);
        }
        player.setY(getHeight() - player.getHeight() - fromUp);
        backGround.addActor(player);

        player.updateAgilityIconCoord(!isLeft);
    }

    /**
     * The panel image's size is copied to all three layers and to this group; every other
     * placement that reads width or height depends on it.
     */
    public void setMiddleGround() {
        Image panelImage = new Image(ResourceManager.getInstance().getGameUIAtlas().findRegion(isLeft ? "left-panel" : "right-panel"));

        middleGround.setWidth(panelImage.getWidth());
        middleGround.setHeight(panelImage.getHeight());

        backGround.setHeight(panelImage.getHeight());
        backGround.setWidth(panelImage.getWidth());

        frontGround.setHeight(panelImage.getHeight());
        frontGround.setWidth(panelImage.getWidth());

        middleGround.addActor(panelImage);

        setWidth(middleGround.getWidth());
        setHeight(middleGround.getHeight());
    }

    /**
     * The background, fill and damage overlay are stacked in that order at the group's origin, so
     * the overlay draws above the fill. The right-side x uses backGround's width, which
     * setMiddleGround already set.
     */
    public void setManaBar() {
        final Group manaGroup = new Group();

        manaBgRegion = ResourceManager.getInstance().getGameUIAtlas().findRegion("manabar-bg");
        manaBarRegion = ResourceManager.getInstance().getGameUIAtlas().findRegion("manabar-fill");
        manaBarPotentialRegion = ResourceManager.getInstance().getGameUIAtlas().findRegion("manabar-damage");

        Image manaBG = new Image(manaBgRegion);
        manaProgress = new TexturePart(manaBarRegion, 0, 0);

        // Clips from the start and end percents on every draw; updateManaBar sets them each frame
        // to mark the mana the pending damage would take.
        manaHurtPotential = new TexturePart(manaBarPotentialRegion, 0, 0) {
            @Override
            public void draw(Batch sp, float parentAlpha) {
                clipSrcWidth = (int) (Math.abs(startPercentX - endPercentX) / 100 * srcWidth);
                clipSrcHeight = (int) (Math.abs(startPercentY - endPercentY) / 100 * srcHeight);

                int sx = srcX + (int) (startPercentX / 100 * srcWidth);
                int sy = srcY + (int) (startPercentY / 100 * srcHeight);
                int ex = (int) ((100 - endPercentX) / 100 * srcWidth);
                int ey = (int) ((100 - endPercentY) / 100 * srcHeight);

                clipWidth = (int) (srcTargetRatioX * clipSrcWidth);
                clipHeight = (int) (srcTargetRatioY * clipSrcHeight);

               sp.draw(tex, ex + position.x, ey + position.y, targetWidth / 2, targetHeight / 2,
                        clipWidth, clipHeight, 1f, 1f, 0, sx, sy, clipSrcWidth, clipSrcHeight, false, false
                );
            }
        };

        manaGroup.addActor(manaBG);
        manaGroup.addActor(manaProgress);
        manaGroup.addActor(manaHurtPotential);
        manaGroup.setWidth(manaBG.getWidth());
        manaGroup.setHeight(manaBG.getHeight());

        int margin = 11;
        if (isLeft) {
            manaGroup.setPosition(margin, 455);
        } else {
            manaGroup.setPosition(backGround.getWidth() - manaGroup.getWidth() - margin, 455);
        }

        backGround.addActor(manaGroup);
    }

    /**
     * With getManaPercent 0.6, the fill starts at 40 and the overlay at 39. A potential-hurt
     * percent of 0.25 rounds to 25, so the overlay ends at 64. A negative percent is clamped to 0,
     * so the end equals the start and the clip height is 0. The (int) cast truncates, so 0.605
     * gives 60.
     */
    public void updateManaBar() {

            manaProgress.setStartPercentY(100 - (int) (player.getManaPercent() * 100));

            manaHurtPotential.setStartPercentY(manaProgress.getStartPercentY() - 1);
            int potentialHurtManaPercent = Math.round(player.getPotentialHurtPercent() * 100);
            if (potentialHurtManaPercent < 0) {
                potentialHurtManaPercent = 0;
            }
            manaHurtPotential.setEndPercentY(manaHurtPotential.getStartPercentY() + potentialHurtManaPercent);
            updatePotentialHurtLabelPosition();
            updateCurrentManaLabelPosition();
    }

    @Override
    public void act(float deltaTime) {
        // super.act runs first, so pending actions such as the label fade advance before the
        // refresh reads alpha and hasActions.
        super.act(deltaTime);
        updateManaBar();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Drawn after super.draw, outside the group's transform, so the effect's position is in
        // parent coordinates; it is advanced by the frame delta from Gdx.graphics.
        effect.draw(batch, Gdx.graphics.getDeltaTime());
    }

    /**
     * One effect serves both explosions, so starting it here restarts any burst still playing, now
     * centred on the mana bar.
     */
    public void addManaExplosion() {
        effect.allowCompletion();
        effect.setPosition(
                getManaBarCenterPosition()[0],
                getManaBarCenterPosition()[1]
        );
        effect.start();
    }

    public void addTimeExplosion() {
        effect.allowCompletion();
        effect.setPosition(
                getSandTimerCenterPosition()[0],
                getSandTimerCenterPosition()[1]
        );
        effect.start();
    }

    public float[] getManaBarCenterPosition() {
        // On the left panel these are fixed coordinates without the group's offset; on the right,
        // the panel's x and y are added to its local centre.
        return isLeft ? new float[]{62, 511} : new float[]{getX() + 218, getY() + 511};
    }

    public float[] getSandTimerCenterPosition() {
        // Centre of the timer fill in parent coordinates, matching the untransformed space in
        // which draw renders the effect.
        return new float[]{getX() + sandTimer.getX() + sandTimer.getWidth() / 2, getY() + sandTimer.getY() + sandTimer.getHeight() / 2};
    }
}
