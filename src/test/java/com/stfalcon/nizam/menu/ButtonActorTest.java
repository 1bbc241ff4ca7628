package com.stfalcon.nizam.menu;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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

        tap(stage, 150, 130);
        button.setTouchable(Touchable.disabled);
        tap(stage, 150, 130);

        assertEquals(1, clicks);
    }
}
