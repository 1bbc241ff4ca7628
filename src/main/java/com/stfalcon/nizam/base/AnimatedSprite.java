/*
 * Plays a sprite-sheet animation as a scene2d actor that can be pooled. The constructor cuts the
 * sheet into an even grid of frames, and create turns them into a libGDX Animation. Each draw
 * paints the current frame and then advances the clock. Nothing moves until startAnimation sets
 * isAnimated. A one-shot mode stops itself and calls onAnimationFinished, and onChangedFrame is a
 * hook for subclasses on each frame change.
 */
package com.stfalcon.nizam.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;

public class AnimatedSprite extends Actor implements Pool.Poolable {

    /**
     * These are static, so each constructor overwrites the grid size for all instances; create
     * reads whatever the latest constructor stored.
     */
    private static int FRAME_COLS;
    private static int FRAME_ROWS;

    Animation<TextureRegion> animation;
    Texture animationSheet;
    float stateTime;

    TextureRegion[] animFrames;
    TextureRegion currentFrame;
    public float delay;
    private final Animation.PlayMode playMode;
    public boolean isAnimated = false;
    private AnimationListener animationListener;


    public AnimatedSprite(Texture pAnimationSheet, int pFrameCols, int pFrameRows, float pDelay, Animation.PlayMode pPlayMode) {
        animationSheet = pAnimationSheet;

        FRAME_COLS = pFrameCols;
        FRAME_ROWS = pFrameRows;
        delay = pDelay;
        playMode = pPlayMode;

        // Integer division: a sheet 512 pixels wide with 4 columns gives an actor 128 wide.
        setWidth(animationSheet.getWidth() / FRAME_COLS);
        setHeight(animationSheet.getHeight() / FRAME_ROWS);
        create();
    }

    public void create() {
        TextureRegion[][] tmp = TextureRegion.split(animationSheet, animationSheet.getWidth() / FRAME_COLS, animationSheet.getHeight() / FRAME_ROWS);
        animFrames = new TextureRegion[FRAME_COLS * FRAME_ROWS];
        int index = 0;
        for (int i = 0; i < FRAME_ROWS; i++) {
            for (int j = 0; j < FRAME_COLS; j++) {
                // Frames run row by row, left to right, so a frame's index is row * cols + col.
                animFrames[index++] = tmp[i][j];
            }
        }

        animation = new Animation(delay, animFrames);
        animation.setPlayMode(playMode);
        stateTime = 0f;
        // Does nothing yet, since isAnimated starts false.
        update();
    }

    public void init() {
        stateTime = 0f;
        setVisible(true);
    }

    public void startAnimation() {
        isAnimated = true;
        if (animationListener != null)
            animationListener.onAnimationStart();

    }

    public void stopAnimation() {
        // Keeps stateTime, so a later startAnimation resumes where it stopped; init rewinds it.
        isAnimated = false;

    }

    public void update() {
        if (isAnimated) {
            int prevIndex = animation.getKeyFrameIndex(stateTime);
            stateTime += Gdx.graphics.getDeltaTime();
            // A single run stops at its end and tells the listener once; a loop has no end and
            // plays on, its keyframe index wrapping round.
            if ((playMode == Animation.PlayMode.NORMAL || playMode == Animation.PlayMode.REVERSED)
                    && animation.isAnimationFinished(stateTime)) {
                isAnimated = false;
                onAnimationFinished();
            } else {
                // currentFrame is set only when the index changes, so it stays null, and nothing
                // is drawn, until the first frame has passed.
                if (prevIndex != animation.getKeyFrameIndex(stateTime)) {
                    currentFrame = animation.getKeyFrame(stateTime, true);
                    onChangedFrame();
                }
            }
        }
    }

    public void onChangedFrame() {

    }

    public void onAnimationFinished() {
        if (animationListener != null) {
            animationListener.onAnimationFinished();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (currentFrame != null) {
            batch.setColor(getColor());
            batch.draw(currentFrame,
                    getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(),
                    getRotation());
        }

        // The clock advances only while the actor is drawn, so a hidden sprite pauses.
        update();
    }

    @Override
    public void reset() {
        // Runs when the pool takes the sprite back; init makes it visible again.
        setPosition(0, 0);
        setVisible(false);
    }


    public void setAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    public interface AnimationListener {
        public void onAnimationFinished();

        public void onAnimationStart();
    }
}
