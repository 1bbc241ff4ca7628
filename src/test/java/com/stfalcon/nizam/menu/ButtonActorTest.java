/*
 * Checks three menu widgets with a mocked Texture and Batch, so nothing is drawn. A ButtonActor
 * clicks on a tap inside its bounds until touch is disabled. A VerticalScrollablePane of 100-pixel
 * pages moves one page per next or prev. An ImageWithActors takes its width from a region it is
 * given later.
 */
package com.stfalcon.nizam.menu;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.stfalcon.nizam.HeadlessTest;

import org.junit.Test;

public class ButtonActorTest extends HeadlessTest {
    private int clicks;

    @Test
    public void tapClicksUnlessTouchIsDisabled() {
        Stage stage = new Stage(new ScreenViewport(), mock(Batch.class));
        ButtonActor button = new ButtonActor(new TextureRegion(mock(Texture.class), 0, 0, 60, 40)) {
            @Override
            public void click() {
                clicks++;
            }
        };
        button.setPosition(100, 100);
        stage.addActor(button);

        // The point (150, 130) lies inside the 60 by 40 button placed at (100, 100), which spans x
        // 100 to 160 and y 100 to 140.
        tap(stage, 150, 130);
        button.setTouchable(Touchable.disabled);
        tap(stage, 150, 130);

        assertEquals(1, clicks);
    }

    /** Next and prev scroll the upgrade list's pane one page down or up, again and again. */
    @Test
    public void theVerticalPaneStepsOnePageAtATime() {
        VerticalScrollablePane pane = new VerticalScrollablePane();
        for (int i = 0; i < 3; i++) {
            Actor page = new Actor();
            page.setSize(100, 100);
            pane.addPage(page);
        }
        // The pane is one page high, so each step is 100 and three pages give scroll positions 0,
        // 100 and 200.
        pane.setSize(100, 100);
        pane.validate();
        boolean[] next = {true, true, false, true, false, false};
        // Traced: next to 100, next to 200, prev to 100, next to 200, then prev twice down to 0.
        float[] scrollY = {100, 200, 100, 200, 100, 0};
        for (int i = 0; i < next.length; i++) {
            if (next[i]) pane.nextPage(); else pane.prevPage();
            pane.act(.1f);
            assertEquals(scrollY[i], pane.getScrollY(), 0);
        }
    }

    @Test
    public void anImageMadeFromATextureTakesANewRegion() {
        ImageWithActors image = new ImageWithActors(mock(Texture.class));
        image.setRegion(new TextureRegion(mock(Texture.class), 0, 0, 30, 20));
        // The width of 30 comes from the new region, not from the mocked texture the image was
        // built with.
        assertEquals(30, image.getWidth(), 0);
    }
}
