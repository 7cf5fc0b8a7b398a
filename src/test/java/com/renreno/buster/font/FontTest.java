/*
 * Checks that Font.drawCentered centres text vertically on its point. It draws "HIGH" at (240,
 * 320) into a mocked SpriteBatch and captures every vertex array passed to draw. The lowest and
 * highest y of all glyph corners must lie either side of 320, with their midpoint within 3 units
 * of it.
 */
package com.renreno.buster.font;

import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.renreno.buster.GameHarness;

import org.junit.Test;
import org.mockito.ArgumentCaptor;

public class FontTest {

    @Test
    public void centredTextStraddlesThePointItIsCentredOn() {
        // Called for its side effects: the harness's files, GL and graphics that the font needs to
        // load.
        GameHarness.start();
        Font font = new Font("showcard_gothic_32");
        SpriteBatch batch = mock(SpriteBatch.class);
        font.begin(batch, 480, 640);
        font.drawCentered("HIGH", 240, 320);
        font.end();

        ArgumentCaptor<float[]> vertices = ArgumentCaptor.forClass(float[].class);
        verify(batch, atLeastOnce()).draw(any(Texture.class), vertices.capture(), anyInt(), anyInt());
        float top = Float.NEGATIVE_INFINITY;
        float bottom = Float.POSITIVE_INFINITY;
        for (float[] drawn : vertices.getAllValues()) {
            // Each corner is x, y, colour, u and v.
            for (int y = 1; y < drawn.length; y += 5) {
                top = Math.max(top, drawn[y]);
                bottom = Math.min(bottom, drawn[y]);
            }
        }
        assertTrue(bottom + " to " + top, bottom < 320 && top > 320 && Math.abs((top + bottom) / 2 - 320) < 3);
    }
}
