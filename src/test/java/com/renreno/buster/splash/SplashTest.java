/*
 * Checks the title screen through GameHarness. It covers the first frame's sky colour, logo, Play
 * and difficulty labels, music and drifting clouds; the timed slide of the credits; the tap that
 * cycles the difficulty and stores it with its bounce speed; and that Escape exits the app. Fields
 * and spied drawing objects are reached through the harness helpers.
 */
package com.renreno.buster.splash;

import static com.renreno.buster.GameHarness.clearColor;
import static com.renreno.buster.GameHarness.field;
import static com.renreno.buster.GameHarness.frames;
import static com.renreno.buster.GameHarness.spyOn;
import static com.renreno.buster.GameHarness.start;
import static com.renreno.buster.GameHarness.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.renreno.buster.BlockBuster;
import com.renreno.buster.GameHarness;
import com.renreno.buster.Settings;
import com.renreno.buster.font.Font;

import org.junit.Test;

public class SplashTest {

    @Test
    public void titleScreenShowsSkyCloudsLogoPlayDifficultyAndCreditsInTurnWithMusic() throws Exception {
        BlockBuster game = start();
        Splash splash = (Splash) game.getScreen();
        Font font = spyOn(splash, "font");
        SpriteBatch batch = spyOn(splash, "batch");
        // The first cloud's x is taken before any frame, so the test can show that it has moved
        // left after one frame.
        Wolkje cloud = ((Wolkje[]) field(splash, "wolkjes"))[0];
        float cloudX = field(cloud, "x");

        frames(game, 1);
        assertArrayEquals(new float[] {0xA7 / 255f, 0xDC / 255f, 0xD7 / 255f, 1f}, clearColor, 0.001f);
        // The dark logo is drawn 0.02 to the right of the light one and 0.01 below it, at the same
        // size.
        verify(batch).draw((Texture) field(splash, "blockBusterDark"), 0.22f, splash.height - 1.01f, 1.6f, 0.8f);
        verify(batch).draw((Texture) field(splash, "blockBuster"), 0.2f, splash.height - 1f, 1.6f, 0.8f);
        verify(font).drawCenteredAndScaled("Play", 0.5f, 0.55f);
        verify(font).drawCenteredAndScaled("Normal", 0.5f, 0.45f);
        verify(GameHarness.music.get("music/game_ragtime.ogg")).play();
        assertTrue((float) field(cloud, "x") < cloudX);

        // The first credit slides in, holds at the centre, slides out, and the next one follows.
        verify(font).drawCenteredAndScaled(eq("Graphics"), eq(0.5f - 2f + 2f / 60f), anyFloat());
        // After one frame the first credit sits 2 left of centre, plus 2/60 of the way in. Within
        // 120 frames it reaches x 0.5, and the second credit has not yet appeared.
        frames(game, 120);
        verify(font, atLeastOnce()).drawCenteredAndScaled(eq("Graphics"), eq(0.5f), anyFloat());
        verify(font, never()).drawCenteredAndScaled(eq("Performance"), anyFloat(), anyFloat());
        frames(game, 360);
        verify(font, atLeastOnce()).drawCenteredAndScaled(eq("Performance"), anyFloat(), anyFloat());
    }

    @Test
    public void tappingUnderPlayCyclesTheDifficultyAndStoresIt() {
        BlockBuster game = start();
        // Each tap moves one step on from the starting Normal: Hard, Crazy, Easy, then back to
        // Normal. The stored difficulty and Settings.BOUNCE_SPEED are checked after each tap.
        String[] words = {"Hard", "Crazy", "Easy", "Normal"};
        float[] speeds = {2f, 2.35f, 1f, 1.5f};
        int[] difficulties = {3, 4, 1, 2};
        for (int i = 0; i < words.length; i++) {
            tap(game, 0.5f, 0.45f);
            assertEquals(difficulties[i], game.actionResolver.getDifficulty());
            // A tolerance of zero asks for the exact float that each difficulty sets.
            assertEquals(speeds[i], Settings.BOUNCE_SPEED, 0f);
        }
        assertTrue(game.getScreen() instanceof Splash);
    }

    @Test
    public void escapeQuits() {
        start();
        // Clearing earlier calls on the app mock lets the check below see only the exit caused by
        // the key.
        clearInvocations(Gdx.app);
        GameHarness.keyUp(Input.Keys.ESCAPE);
        verify(Gdx.app).exit();
    }
}
