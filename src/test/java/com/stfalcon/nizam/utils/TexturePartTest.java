/*
 * TexturePart draws a rectangle of a TextureRegion chosen by percentages; the tests check the
 * exact sixteen-argument Batch.draw call it makes. Texture and Batch are mocks, so no graphics
 * context is needed and the texel and position arguments can be matched exactly.
 */
package com.stfalcon.nizam.utils;

import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import org.junit.Test;

public class TexturePartTest {
    private final Texture texture = mock(Texture.class);
    private final Batch batch = mock(Batch.class);

    private TexturePart part() {
        // TextureRegion reads the texture's size to compute its coordinates, so the mock must
        // report one.
        when(texture.getWidth()).thenReturn(256);
        when(texture.getHeight()).thenReturn(256);
        // A 100x50 region at (10, 20) of the texture, placed at (5, 7).
        return new TexturePart(new TextureRegion(texture, 10, 20, 100, 50), 5, 7);
    }

    private void verifyDrawn(float x, float y, int width, int height, int srcX, int srcY) {
        // The origin is left free; scale 1, rotation 0, no flipping, and the source rectangle is
        // in texels.
        verify(batch).draw(eq(texture), eq(x), eq(y), anyFloat(), anyFloat(), eq((float) width), eq((float) height),
                eq(1f), eq(1f), eq(0f), eq(srcX), eq(srcY), eq(width), eq(height), eq(false), eq(false));
    }

    @Test
    public void endPercentXKeepsTheLeftPart() {
        TexturePart part = part();
        // 40 % of the 100 px width keeps 40 px from the left edge, so the source x stays 10.
        part.setEndPercentX(40);
        part.draw(batch, 1);

        verifyDrawn(5, 7, 40, 50, 10, 20);
    }

    @Test
    public void percentsYCountFromTheTopAndKeepThePartInPlace() {
        TexturePart part = part();
        // 60 to 80 % of the 50 px height starts 30 rows down, so the source y is 20 + 30 = 50 and
        // the height 10.
        part.setStartPercentY(60);
        part.setEndPercentY(80);
        part.draw(batch, 1);

        // Rows 30..40 from the region's top, drawn 10 px (the 20 % below them) above its bottom.
        verifyDrawn(5, 17, 100, 10, 10, 50);
    }
}
