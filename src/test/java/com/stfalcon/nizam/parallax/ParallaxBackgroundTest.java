/*
 * Renders a one-layer ParallaxBackground in a headless app where Gdx.gl20 is a Mockito mock. It
 * counts the indices passed to glDrawElements to check how many tiles one render draws after the
 * layer has scrolled.
 */
package com.stfalcon.nizam.parallax;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.stfalcon.nizam.HeadlessTest;

import org.junit.Test;

import java.nio.Buffer;

public class ParallaxBackgroundTest extends HeadlessTest {

    @Test
    public void renderScrollsAndTilesEachLayerOverTheView() {
        TextureRegion region = new TextureRegion(mock(Texture.class), 0, 0, 100, 50);
        // A region 100 wide over a view 200 wide needs three tiles once it is offset by 30,
        // covering x from -30 to 270.
        ParallaxBackground background = new ParallaxBackground(new ParallaxLayer[]{
                new ParallaxLayer(region, new Vector2(1, 0), new Vector2(0, 0), new Vector2(0, 50))
        }, 200, 100, new Vector2(30, 0));

        background.render(1);

        // Scrolled 30: tiles at x -30, 70 and 170; the padding leaves one row. Six indices a tile,
        // drawn by its own batch within render.
        verify(Gdx.gl20).glDrawElements(eq(GL20.GL_TRIANGLES), eq(18), anyInt(), any(Buffer.class));
    }
}
