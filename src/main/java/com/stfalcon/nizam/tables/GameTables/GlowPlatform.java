/*
 * Builds one highlight cell for a board whose cells are indexed 0 to 4 on each axis. The
 * constructor places and sizes the group, picks a red glow region from the game UI atlas by where
 * the cell lies on the border, and adds it as a child shifted by a per-cell pixel offset. The glow
 * starts transparent, and setGlow fades it in to half opacity or back out. The offset table and
 * the region choice both key on the same indexX and indexY, so the two must change together when
 * the layout changes.
 */
package com.stfalcon.nizam.tables.GameTables;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.ObjectMap;
import com.stfalcon.nizam.base.ActorWithRegion;
import com.stfalcon.nizam.managers.ResourceManager;

public class GlowPlatform extends Group {

    private ActorWithRegion glow;
    /**
     * Pixel offsets of the glow image inside the cell, keyed by grid index. Vector2 compares by
     * value, so a freshly built key such as (4, 2) finds its entry here and yields (31, 15). Cells
     * without an entry get (0, 0) from getGlowCoordinate.
     */
    private ObjectMap<Vector2, Vector2> coordinates = new ObjectMap<Vector2, Vector2>() {{
        put(new Vector2(0, 0), new Vector2(-7, 6));
        put(new Vector2(1, 0), new Vector2(14, 6));
        put(new Vector2(2, 0), new Vector2(15, 6));
        put(new Vector2(3, 0), new Vector2(16, 6));
        put(new Vector2(4, 0), new Vector2(9, 6));

        put(new Vector2(0, 1), new Vector2(-4, 17));
        put(new Vector2(0, 2), new Vector2(-4, 16));
        put(new Vector2(0, 3), new Vector2(-4, 18));

        put(new Vector2(4, 1), new Vector2(31, 16));
        put(new Vector2(4, 2), new Vector2(31, 15));
        put(new Vector2(4, 3), new Vector2(30, 19));

        put(new Vector2(0, 4), new Vector2(-5, 15));
        put(new Vector2(1, 4), new Vector2(14, 35));
        put(new Vector2(2, 4), new Vector2(15, 35));
        put(new Vector2(3, 4), new Vector2(17, 35));
        put(new Vector2(4, 4), new Vector2(6, 11));
    }};

    public GlowPlatform(float x, float y, float width, float height, int indexX, int indexY) {
        setPosition(x, y);
        setSize(width, height);
        // The group itself starts fully transparent, not only its glow child.
        getColor().a = 0f;
        Vector2 position = new Vector2(indexX, indexY);
        Vector2 glowOffset = getGlowCoordinate(position);

        // Branch order decides which image a corner gets. Row 0 is tested first, so (0, 0) and (4,
        // 0) take the lower corner images, and the indexY != 4 checks leave (0, 4) and (4, 4) to
        // the top-row branch. Example: (0, 2) skips row 0 and takes the left-to-right image.
        if (indexY == 0) {
            if (indexX == 0) {
                glow = new ActorWithRegion(ResourceManager.getInstance().getGameUIAtlas().findRegion("red-glow-left-down-corner"), glowOffset.x, glowOffset.y);
            } else if (indexX == 4) {
                glow = new ActorWithRegion(ResourceManager.getInstance().getGameUIAtlas().findRegion("red-glow-right-down-corner"), glowOffset.x, glowOffset.y);
            } else {
                glow = new ActorWithRegion(ResourceManager.getInstance().getGameUIAtlas().findRegion("red-glow-down-to-up"), glowOffset.x, glowOffset.y);
            }
        } else if (indexX == 0 && indexY != 4) {
            glow = new ActorWithRegion(ResourceManager.getInstance().getGameUIAtlas().findRegion("red-glow-left-to-right"), glowOffset.x, glowOffset.y);
        } else if (indexX == 4 && indexY != 4) {
            glow = new ActorWithRegion(ResourceManager.getInstance().getGameUIAtlas().findRegion("red-glow-right-to-left"), glowOffset.x, glowOffset.y);
        } else if (indexY == 4) {
            if (indexX == 0) {
                glow = new ActorWithRegion(ResourceManager.getInstance().getGameUIAtlas().findRegion("red-glow-left-top-corner"), glowOffset.x, glowOffset.y);
            } else if (indexX == 4) {
                glow = new ActorWithRegion(ResourceManager.getInstance().getGameUIAtlas().findRegion("red-glow-right-top-corner"), glowOffset.x, glowOffset.y);
            } else {
                glow = new ActorWithRegion(ResourceManager.getInstance().getGameUIAtlas().findRegion("red-glow-up-to-down"), glowOffset.x, glowOffset.y);
            }
        }
        glow.getColor().a = 0f;
        addActor(glow);
    }

    /**
     * Fades only the glow child, to 0.5 or 0 alpha over 0.5 s.
     */
    public void setGlow(boolean isGlow) {
        if(isGlow) {
            glow.addAction(Actions.alpha(0.5f, 0.5f));
        } else {
            glow.addAction(Actions.alpha(0f, 0.5f));
        }
    }

    /**
     * Returns the stored vector itself, not a copy, or a new zero vector when the cell has no
     * entry.
     */
    private Vector2 getGlowCoordinate(Vector2 position) {
        Vector2 vector = coordinates.get(position);
        if (vector == null) {
            return new Vector2(0.0f, 0.0f);
        } else {
            return vector;
        }
    }
}
