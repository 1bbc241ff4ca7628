/*
 * Models one board stone as a scene2d group: an Image showing an atlas region chosen by colour and
 * type, a Rectangle kept in step with the actor's position and size, and a particle effect played
 * as an explosion. Board code marks stones through the public combo and movement flags, and a
 * stone in either combo reports that it has to be deleted. The set and setType methods re-skin an
 * existing stone in place by looking its region up again, so a stone can be reused instead of
 * rebuilt. Static lookups map each colour to its normal, friendly-lighting and enemy-lighting
 * regions in the stones atlas.
 */
package com.stfalcon.nizam.game.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.stfalcon.nizam.managers.ResourceManager;

public class Stone extends Group {

    /**
     * Type codes that pick the region variant: SIMPLE uses the bare colour name, SPECIAL appends
     * "-spec" and MEGA appends "-mega".
     */
    public static final int SIMPLE = 0;
    public static final int SPECIAL = 1;
    public static final int MEGA = 2;

    /**
     * Either combo mark makes isHaveToBeDeleted return true; nothing in this class clears them,
     * and set, setType and the copy constructor do not carry them over or reset them.
     */
    public boolean isPartOfHorizontalCombo = false;
    public boolean isPartOfVerticalCombo = false;
    public boolean isCanBeMovedVertical = true;
    public boolean isCanBeMovedHorizontal = true;
    public boolean isExtra;
    private boolean isUsed;

    private TextureRegion rectangle1 = getRectangle(getWidth(), getHeight(), new Color(0f, 0f, 0f, 0.25f));
    private TextureRegion rectangle2 = getRectangle(getWidth(), getHeight(), new Color(1f, 0f, 1f, 0.25f));
    /**
     * Bounds mirror of the actor; only the setPosition and setSize overrides below copy values
     * into it, so calls such as setX or setBounds leave it unchanged.
     */
    private Rectangle rectangle;
    private MagicColor magicColor;
    private int type;
    private Image stoneImage;
    /**
     * Each stone loads its own copy of the particle file, so explosions on different stones run
     * independently; it has to be released through dispose.
     */
    private ParticleEffect effect;

    public Stone(MagicColor magicColor, int type) {
        this.magicColor = magicColor;
        TextureRegion tR = getTextureByColor(magicColor, type);
        this.type = type;
        stoneImage = new Image(tR);
        this.addActor(stoneImage);
        // The rectangle must exist before setSize runs on the next line, because the overridden
        // setSize writes into it.
        rectangle = new Rectangle(getX(), getY(), getWidth(), getHeight());
        // The Image already sizes itself to the region, so giving the group the region's pixel
        // size makes both match.
        setSize(tR.getRegionWidth(), tR.getRegionHeight());
        effect = new ParticleEffect();
        // Loads the effect definition and resolves its images from the effects folder; this runs
        // for every new stone, copies included.
        effect.load(Gdx.files.internal("effects/particle.p"), Gdx.files.internal("effects"));
    }

    @Override
    public void clearActions() {
        super.clearActions();
    }

    /**
     * A copy takes only colour and type; flags, position, used state and effect progress all start
     * fresh.
     */
    public Stone(Stone otherStone) {
        this(otherStone.getMagicColor(), otherStone.type);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        rectangle.setPosition(x, y);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        rectangle.setSize(width, height);
    }

    public void addExplosion() {
        // Centre of the stone in the parent's coordinates; the effect is drawn after Group.draw
        // has reset the batch transform, so these coordinates line up. The position is captured
        // now, so the burst stays where it started if the stone moves afterwards.
        effect.setPosition(getX() + getWidth()/2, getY() + getHeight()/2);
        effect.start();
        // After start(), which resets it: emitters finish their current run instead of repeating,
        // so each explosion plays a single burst.
        effect.allowCompletion();
    }

    /**
     * Frees the stone's own effect and textures; only for a stone that is dropped for good.
     */
    public void dispose() {
        effect.dispose();
        rectangle1.getTexture().dispose();
        rectangle2.getTexture().dispose();
    }

    public Rectangle getRectangle() {
        return rectangle;
    }

    public MagicColor getMagicColor() {
        return magicColor;
    }

    public void setMagicColor(MagicColor magicColor) {
        this.magicColor = magicColor;
    }

    public boolean isUsed() {
        return isUsed;
    }

    public boolean isHaveToBeDeleted() {
        if (isPartOfHorizontalCombo || isPartOfVerticalCombo) {
            return true;
        }
        return false;
    }

    public void setUsed(boolean used) {
        isUsed = used;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Drawn after the children so the particles appear above the stone image; the frame's
        // delta time advances the effect here, so it only progresses while this stone is being
        // drawn.
        effect.draw(batch, Gdx.graphics.getDeltaTime());
    }

    // An unknown type falls through the remaining cases down to the exception
    public static TextureRegion getTextureByColor(MagicColor magicColor, int type) {
        // Example: BLUE with SPECIAL returns the region "blue-spec"; findRegion returns null for a
        // name the atlas does not contain.
        switch (magicColor) {
            case RED:
                switch (type) {
                    case SIMPLE:
                        return ResourceManager.getInstance().getStonesAtlas().findRegion("red");
                    case SPECIAL:
                        return ResourceManager.getInstance().getStonesAtlas().findRegion("red-spec");
                    case MEGA:
                        return ResourceManager.getInstance().getStonesAtlas().findRegion("red-mega");
                }
            case GREEN:
                switch (type) {
                    case SIMPLE:
                        return ResourceManager.getInstance().getStonesAtlas().findRegion("green");
                    case SPECIAL:
                        return ResourceManager.getInstance().getStonesAtlas().findRegion("green-spec");
                    case MEGA:
                        return ResourceManager.getInstance().getStonesAtlas().findRegion("green-mega");
                }
            case BLUE:
                switch (type) {
                    case SIMPLE:
                        return ResourceManager.getInstance().getStonesAtlas().findRegion("blue");
                    case SPECIAL:
                        return ResourceManager.getInstance().getStonesAtlas().findRegion("blue-spec");
                    case MEGA:
                        return ResourceManager.getInstance().getStonesAtlas().findRegion("blue-mega");
                }
            case PURPLE:
                switch (type) {
                    case SIMPLE:
                        return ResourceManager.getInstance().getStonesAtlas().findRegion("purple");
                    case SPECIAL:
                        return ResourceManager.getInstance().getStonesAtlas().findRegion("purple-spec");
                    case MEGA:
                        return ResourceManager.getInstance().getStonesAtlas().findRegion("purple-mega");
                }
            case ORANGE:
                switch (type) {
                    case SIMPLE:
                        return ResourceManager.getInstance().getStonesAtlas().findRegion("orange");
                    case SPECIAL:
                        return ResourceManager.getInstance().getStonesAtlas().findRegion("orange-spec");
                    case MEGA:
                        return ResourceManager.getInstance().getStonesAtlas().findRegion("orange-mega");
                }
            case YELLOW:
                switch (type) {
                    case SIMPLE:
                        return ResourceManager.getInstance().getStonesAtlas().findRegion("yellow");
                    case SPECIAL:
                        return ResourceManager.getInstance().getStonesAtlas().findRegion("yellow-spec");
                    case MEGA:
                        return ResourceManager.getInstance().getStonesAtlas().findRegion("yellow-mega");
                }
            case LIME:
                switch (type) {
                    case SIMPLE:
                        return ResourceManager.getInstance().getStonesAtlas().findRegion("lime");
                    case SPECIAL:
                        return ResourceManager.getInstance().getStonesAtlas().findRegion("lime-spec");
                    case MEGA:
                        return ResourceManager.getInstance().getStonesAtlas().findRegion("lime-mega");
                }
            case AZURE:
                switch (type) {
                    case SIMPLE:
                        return ResourceManager.getInstance().getStonesAtlas().findRegion("azure");
                    case SPECIAL:
                        return ResourceManager.getInstance().getStonesAtlas().findRegion("azure-spec");
                    case MEGA:
                        return ResourceManager.getInstance().getStonesAtlas().findRegion("azure-mega");
                }
            default:
                throw new NullPointerException("Unknown magic type");
        }
    }

    public static TextureRegion getFriendlyLightingTextureByColor(MagicColor magicColor) {
        // Region names are the prefix plus the lower-case colour, e.g. ORANGE gives
        // "green_orange".
        String prefix = "green_";
        switch (magicColor) {
            case RED:
                return ResourceManager.getInstance().getStonesAtlas().findRegion(prefix + "red");
            case GREEN:
                return ResourceManager.getInstance().getStonesAtlas().findRegion(prefix + "green");
            case BLUE:
                return ResourceManager.getInstance().getStonesAtlas().findRegion(prefix + "blue");
            case PURPLE:
                return ResourceManager.getInstance().getStonesAtlas().findRegion(prefix + "purple");
            case ORANGE:
                return ResourceManager.getInstance().getStonesAtlas().findRegion(prefix + "orange");
            case YELLOW:
                return ResourceManager.getInstance().getStonesAtlas().findRegion(prefix + "yellow");
            case LIME:
                return ResourceManager.getInstance().getStonesAtlas().findRegion(prefix + "lime");
            case AZURE:
                return ResourceManager.getInstance().getStonesAtlas().findRegion(prefix + "azure");
            default:
                throw new NullPointerException("Unknown magic type");
        }
    }

    public static TextureRegion getEnemyLightingTextureByColor(MagicColor magicColor) {
        // Same mapping as the friendly lookup with a different prefix, e.g. ORANGE gives
        // "red_orange".
        String prefix = "red_";
        switch (magicColor) {
            case RED:
                return ResourceManager.getInstance().getStonesAtlas().findRegion(prefix + "red");
            case GREEN:
                return ResourceManager.getInstance().getStonesAtlas().findRegion(prefix + "green");
            case BLUE:
                return ResourceManager.getInstance().getStonesAtlas().findRegion(prefix + "blue");
            case PURPLE:
                return ResourceManager.getInstance().getStonesAtlas().findRegion(prefix + "purple");
            case ORANGE:
                return ResourceManager.getInstance().getStonesAtlas().findRegion(prefix + "orange");
            case YELLOW:
                return ResourceManager.getInstance().getStonesAtlas().findRegion(prefix + "yellow");
            case LIME:
                return ResourceManager.getInstance().getStonesAtlas().findRegion(prefix + "lime");
            case AZURE:
                return ResourceManager.getInstance().getStonesAtlas().findRegion(prefix + "azure");
            default:
                throw new NullPointerException("Unknown magic type");
        }
    }

    private TextureRegion getRectangle(float width, float height, Color color) {
        // Width and height are cast to int, which drops fractions, e.g. 63.9 becomes 63.
        Pixmap pixmap = new Pixmap((int) width, (int) height, Pixmap.Format.RGBA4444);
        pixmap.setColor(color);
        pixmap.fill();
        Texture texture = new Texture(pixmap);
        // The Texture holds its own copy of the pixels, so the Pixmap can be freed at once; the
        // returned texture belongs to the caller.
        pixmap.dispose();
        return new TextureRegion(texture);
    }

    public int getType() {
        return type;
    }

    /**
     * Re-skins in place: only colour, type and drawable change, while flags, size, used state and
     * the effect are kept.
     */
    public void set(MagicColor magicColor, int type) {
        this.magicColor = magicColor;
        this.type = type;
        stoneImage.setDrawable(new TextureRegionDrawable(getTextureByColor(magicColor, type)));
    }

    /**
     * Returns this so calls can be chained.
     */
    public Stone set(Stone stone) {
        // Reads the other stone's colour and type but not its image; a fresh drawable is built
        // from the same atlas region.
        magicColor = stone.magicColor;
        type = stone.getType();
        stoneImage.setDrawable(new TextureRegionDrawable(getTextureByColor(magicColor, type)));
        return this;
    }

    /**
     * Keeps the current colour, e.g. a GREEN stone switched to MEGA shows "green-mega".
     */
    public void setType(int type) {
        this.type = type;
        stoneImage.setDrawable(new TextureRegionDrawable(getTextureByColor(magicColor, type)));
    }
}
