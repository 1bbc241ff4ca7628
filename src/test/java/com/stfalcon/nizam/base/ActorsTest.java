/*
 * Unit tests of the base actors on the headless setup. Each actor draws into a mocked Batch, and
 * the test checks the exact colour and geometry passed to it. The particle test also checks pooled
 * freeing from inside an action, and the sprite test drives animation time through a mocked
 * Gdx.graphics.
 */
package com.stfalcon.nizam.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.stfalcon.nizam.HeadlessTest;

import org.junit.Test;

public class ActorsTest extends HeadlessTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with a fresh mock and its own
     * verify counts.
     */
    private final Batch batch = mock(Batch.class);

    @Test
    public void particleEffectFollowsTheActorAndIsDroppedWhenFreedByItsOwnAction() {
        final EffectPool pool = new EffectPool();
        final ParticleEffectActor actor = pool.obtain();
        ParticleEffect effect = mock(ParticleEffect.class);
        actor.init(effect, 3, 4);
        Group parent = new Group();
        parent.addActor(actor);

        // moveTo with no duration completes on the first act, so after one act the actor is at 10,
        // 20.
        actor.addAction(Actions.moveTo(10, 20));
        parent.act(1);
        actor.draw(batch, 1);
        verify(effect).setPosition(10, 20);
        verify(effect).draw(eq(batch), anyFloat());

        // As Scroll and Field do at the end of a flight.
        actor.addAction(Actions.forever(Actions.moveBy(1, 1)));
        actor.addAction(Actions.run(() -> pool.free(actor)));
        // During this act the run action frees the actor, and its reset has to clear the forever
        // action that is still running and detach the actor.
        parent.act(1);

        assertNull(actor.getEffect());
        assertNull(actor.getParent());
        assertEquals(0, actor.getActions().size);
    }

    @Test
    public void regionAndRectangleDrawInTheirColourTimesParentAlpha() {
        ActorWithRegion glow = new ActorWithRegion(new TextureRegion(mock(Texture.class), 0, 0, 8, 6), 1, 2);
        glow.getColor().a = 0.5f;
        TextureRegion icon = new TextureRegion(mock(Texture.class), 0, 0, 4, 4);
        glow.setTextureRegion(icon);
        glow.draw(batch, 0.5f);
        // Actor alpha 0.5 times parent alpha 0.5 gives 0.25.
        verify(batch).setColor(1, 1, 1, 0.25f);
        // The 4 by 4 icon is drawn 8 by 6, the size of the region the actor was built with.
        verify(batch).draw(eq(icon), eq(1f), eq(2f), anyFloat(), anyFloat(), eq(8f), eq(6f), eq(1f), eq(1f), eq(0f));

        // A null stage is enough, because drawing never uses it.
        RectangleActor mask = new RectangleActor(5, 6, 70, 80, Color.BLACK, null);
        mask.draw(batch, 1);
        verify(batch).setColor(0, 0, 0, 1);
        verify(batch).draw(any(Texture.class), eq(5f), eq(6f), eq(70f), eq(80f));
    }

    @Test
    public void aLoopPlaysOnAndASingleRunTellsItsEndOnce() {
        Graphics graphics = Gdx.graphics;
        // Every update then advances by 0.07 s. The real graphics is put back in finally, so later
        // tests are untouched.
        Gdx.graphics = mock(Graphics.class);
        when(Gdx.graphics.getDeltaTime()).thenReturn(0.07f);
        try {
            Texture sheet = mock(Texture.class);
            when(sheet.getWidth()).thenReturn(4);
            when(sheet.getHeight()).thenReturn(2);
            AnimatedSprite loop = new AnimatedSprite(sheet, 2, 1, 0.1f, Animation.PlayMode.LOOP);
            AnimatedSprite once = new AnimatedSprite(sheet, 2, 1, 0.1f, Animation.PlayMode.NORMAL);
            AnimatedSprite.AnimationListener listener = mock(AnimatedSprite.AnimationListener.class);
            once.setAnimationListener(listener);
            loop.startAnimation();
            once.startAnimation();
            for (int i = 0; i < 6; i++) {
                loop.update();
                once.update();
            }
            // At 0.42 s the loop of two 0.1 s frames is on its first frame again.
            assertSame(loop.animFrames[0], loop.currentFrame);
            // verify with no count means exactly once, so a listener called again on each update
            // past the end would fail here.
            verify(listener).onAnimationFinished();
        } finally {
            Gdx.graphics = graphics;
        }
    }
}
