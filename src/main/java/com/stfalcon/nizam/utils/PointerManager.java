/*
 * Builds two kinds of on-screen hints: a hand image that keeps sliding toward a point and back,
 * and a full-screen dimmed overlay with a centred message. While the overlay is shown, game time
 * is paused and touches on the overlay stop there. getRectangle makes the overlay's backdrop
 * texture, which the overlay owns. When the overlay is removed, its onRemoved resumes time, frees
 * that texture and then calls the optional callback.
 */
package com.stfalcon.nizam.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.managers.ResourceManager;
import com.stfalcon.nizam.screens.GameScreen;

public class PointerManager {
    /**
     * delta is how far, in stage units, the hand starts from the target; duration is the length in
     * seconds of each half of the bounce.
     */
    static private float delta = 100;
    static private float duration = 1f;

    public static Actor getPointerOn(float x, float y, DIRECTION direction) {
        final Image pointer = new Image(ResourceManager.getInstance().getGameUIAtlas().findRegion("hand-top"));
        float dX = 0, dY = 0;
        float rotateDegree = 0;
        // Direction is the way the hand points, and the hand starts on the opposite side: RIGHT
        // starts at (x - 100, y) and turns -90 degrees, DOWN starts at (x, y + 100) and turns 180.
        switch (direction) {

            case RIGHT:
                dX = -delta;
                dY = 0;
                rotateDegree = -90;
                break;
            case LEFT:
                dX = delta;
                dY = 0;
                rotateDegree = 90;
                break;
            case UP:
                dX = 0;
                dY = -delta;
                rotateDegree = 0;
                break;
            case DOWN:
                dX = 0;
                dY = delta;
                rotateDegree = 180;
                break;
            default:
                break;
        }
        float fromX = x + dX;
        float fromY = y + dY;
        pointer.setPosition(fromX, fromY);
        // The pivot is the middle of the image's top edge, so the rotation turns the image around
        // that point.
        pointer.setOrigin(pointer.getWidth() / 2, pointer.getHeight());
        pointer.rotateBy(rotateDegree);
        // Each cycle eases in to (x, y) over one second and eases back out over one second, so it
        // repeats every two seconds until the actor is removed.
        pointer.addAction(Actions.forever(Actions.sequence(Actions.moveTo(x, y, duration, Interpolation.circleIn),
                Actions.moveTo(fromX, fromY, duration, Interpolation.circleOut))));
        return pointer;
    }

    public static BGLocker getFullScreenMessage(String message, final Stage stage) {
        return getFullScreenMessage(message, null, stage);
    }

    public static BGLocker getFullScreenMessage(String message, final BGRemovedCallback callback, final Stage stage) {

        // The backdrop covers the whole stage in black at 65% opacity.
        final TextureRegion rectangle = getRectangle(stage.getWidth(), stage.getHeight(), new Color(0, 0, 0, 0.65f));
        BGLocker bgGroup = new BGLocker() {
            @Override
            public void onRemoved() {
                GameScreen.setTimeTicking(true);
                // The overlay has left its parent, so its backdrop is no longer drawn.
                rectangle.getTexture().dispose();
                if (callback != null) {
                    callback.onRemoved();
                }
            }
        };

        bgGroup.setSize(stage.getWidth(), stage.getHeight());
        bgGroup.setPosition(0, 0);
        // Returning true marks every press on the overlay as handled.
        bgGroup.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
        });
        Image bg = new Image(rectangle);

        Label messageLabel = new Label(message, new Label.LabelStyle(ResourceManager.getInstance().getMenuFontMiddle(), Color.WHITE));

        messageLabel.setAlignment(Align.center);
        messageLabel.setWrap(true);
        // The label fills 70% of the viewport's width and 50% of its height, and its offsets of
        // 15% and 25% centre it (0.15 + 0.7 + 0.15 = 1).
        messageLabel.setSize(NizamGame.viewportWidth * 0.7f, NizamGame.viewportHeight * 0.5f);
        messageLabel.setPosition(NizamGame.viewportWidth * 0.15f, NizamGame.viewportHeight * 0.25f);
        messageLabel.setFontScale(0.65f);
        bgGroup.addActor(bg);
        bgGroup.addActor(messageLabel);
        GameScreen.setTimeTicking(false);
        ((GameScreen) NizamGame.getInstance().getScreen()).toppestForeground.addActor(bgGroup);
        return bgGroup;
    }

    protected static TextureRegion getRectangle(float width, float height, Color color) {
        // Sizes are cut to whole pixels, and RGBA4444 keeps 4 bits per channel, so the alpha is
        // stored in one of 16 steps.
        Pixmap pixmap = new Pixmap((int) width, (int) height, Pixmap.Format.RGBA4444);
        pixmap.setColor(color);
        pixmap.fill();
        Texture texture = new Texture(pixmap);
        // The pixels have already been copied into the texture, so the pixmap can go; the caller
        // owns the texture and must dispose it.
        pixmap.dispose();
        return new TextureRegion(texture);
    }

    public enum DIRECTION {
        RIGHT,
        LEFT,
        UP,
        DOWN
    }

    public interface BGRemovedCallback {
        public void onRemoved();
    }
}
