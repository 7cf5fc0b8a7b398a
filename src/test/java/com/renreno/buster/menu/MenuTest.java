/*
 * Drives the level-select menu through the shared GameHarness. Each test opens the menu by tapping
 * Play on the title screen, spies on the menu's font and sprite batch, steps frames, and then
 * checks the draws, the sky clear colour, fields and the current screen. The tests cover the tiles
 * and star overlays for each world, the star count that opens world 2, the timing of the swipe
 * hint, dragging and arrow keys between worlds, and the back, escape and level taps.
 */
package com.renreno.buster.menu;

import static com.renreno.buster.GameHarness.clearColor;
import static com.renreno.buster.GameHarness.field;
import static com.renreno.buster.GameHarness.frames;
import static com.renreno.buster.GameHarness.keyUp;
import static com.renreno.buster.GameHarness.spyOn;
import static com.renreno.buster.GameHarness.start;
import static com.renreno.buster.GameHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.renreno.buster.BlockBuster;
import com.renreno.buster.GameHarness;
import com.renreno.buster.font.Font;
import com.renreno.buster.game.GameScreen;
import com.renreno.buster.gameservices.ActionResolver;
import com.renreno.buster.splash.Splash;
import com.renreno.buster.texture.TextureHandler;

import org.junit.Test;
import org.mockito.ArgumentCaptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MenuTest {

    /**
     * These are the red, green and blue sky clear colours expected while world 1 and world 2 are
     * shown.
     */
    private static final float[] JUNGLE = {0.7294118f, 1f, 0.5372549f};
    private static final float[] ICE = {0.7176471f, 0.9490196f, 0.9254902f};

    private static Menu openMenu(BlockBuster game) {
        // A tap at the Play position on the title screen switches to the menu.
        tap(game, 0.5f, 0.55f);
        return (Menu) game.getScreen();
    }

    /**
     * The level tiles that one frame draws from a world's sheet: a level's open or locked tile,
     * each followed by its star overlay.
     */
    private static List<Integer> tilesDrawn(BlockBuster game, SpriteBatch batch, String sheet) {
        // Clearing first keeps only the draws made by the one frame stepped next.
        clearInvocations(batch);
        frames(game, 1);
        ArgumentCaptor<TextureRegion> regions = ArgumentCaptor.forClass(TextureRegion.class);
        verify(batch, atLeastOnce()).draw(regions.capture(), anyFloat(), anyFloat(), anyFloat(), anyFloat());
        List<Integer> tiles = new ArrayList<Integer>();
        for (TextureRegion region : regions.getAllValues()) {
            if (region.getTexture() == TextureHandler.getTexture("images/level_selectors/" + sheet + "_levels.png")) {
                // The sheets are cut into 128-pixel cells, eight to a row, so a region at x 256, y
                // 640 maps to tile 5 * 8 + 2 = 42.
                tiles.add(region.getRegionY() / 128 * 8 + region.getRegionX() / 128);
            }
        }
        return tiles;
    }

    private static void assertClearColor(float[] expected) {
        for (int c = 0; c < 3; c++) {
            // Alpha is not compared, and each colour channel may be off by up to 0.01.
            assertEquals(expected[c], clearColor[c], 0.01f);
        }
    }

    @Test
    public void menuShowsBothWorldsLevelsStarsNeededTheSwipeHintAndMusic() throws Exception {
        BlockBuster game = start();
        Menu menu = openMenu(game);
        Font font = spyOn(menu, "font");
        SpriteBatch batch = spyOn(menu, "batch");

        // With no progress, levels 1 to 3 show open tiles 0, 2 and 4, and levels 4 to 7 show
        // locked tiles 7, 9, 11 and 13. Level n therefore uses tile 2(n - 1) when open and 2(n -
        // 1) + 1 when locked, and each is followed by overlay 40.
        assertEquals(Arrays.asList(0, 40, 2, 40, 4, 40, 7, 40, 9, 40, 11, 40, 13, 40), tilesDrawn(game, batch, "jungle"));
        // World 2 is still locked, so only its level 1 appears, as locked tile 1.
        assertEquals(Arrays.asList(1, 40), tilesDrawn(game, batch, "ice"));
        for (String text : new String[] {"World 1", "'The Jungle'", "World 2", "'Cold as Ice'", "Need 25 more stars"}) {
            verify(font, atLeastOnce()).drawCenteredAndScaled(eq(text), anyFloat(), anyFloat());
        }
        verify(font, atLeastOnce()).drawCenteredAndScaled("Back", 0.5f, 0.1f);
        verify(GameHarness.music.get("music/menu_ragtime.ogg")).play();

        // The swipe hint is absent at first. Its first image shows within 150 frames and its
        // second 30 frames later. After 330 more frames, nothing is drawn at height 0.5 with a 0.3
        // by 0.3 size.
        verify(batch, never()).draw(eq(menu.gesture1), anyFloat(), anyFloat(), anyFloat(), anyFloat());
        frames(game, 150);
        verify(batch, atLeastOnce()).draw(eq(menu.gesture1), anyFloat(), anyFloat(), anyFloat(), anyFloat());
        frames(game, 30);
        verify(batch, atLeastOnce()).draw(eq(menu.gesture2), anyFloat(), anyFloat(), anyFloat(), anyFloat());
        frames(game, 330);
        clearInvocations(batch);
        frames(game, 1);
        verify(batch, never()).draw(any(Texture.class), anyFloat(), eq(0.5f), eq(0.3f), eq(0.3f));
    }

    @Test
    public void dragAndArrowKeysMoveBetweenWorlds() throws Exception {
        BlockBuster game = start();
        Menu menu = openMenu(game);
        // A press at x 400 followed by a move to x 160 drags the menu 240 pixels.
        GameHarness.touchY = 400;
        GameHarness.touchX = 400;
        GameHarness.touched = true;
        frames(game, 1);
        GameHarness.touchX = 160;
        frames(game, 5);
        // Halfway through the drag the sky is halfway between the two worlds' colours.
        assertEquals((JUNGLE[0] + ICE[0]) / 2f, clearColor[0], 0.002f);
        assertEquals((JUNGLE[2] + ICE[2]) / 2f, clearColor[2], 0.01f);
        GameHarness.touched = false;
        frames(game, 120);
        // currentWorld is read from the class rather than the instance, so it outlives this menu
        // object.
        assertEquals(2, (int) field(Menu.class, "currentWorld"));
        assertEquals(2f, (float) field(menu, "menuOffset"), 0.01f);
        assertClearColor(ICE);

        keyUp(Input.Keys.DPAD_LEFT);
        frames(game, 120);
        assertEquals(1, (int) field(Menu.class, "currentWorld"));
        assertEquals(0f, (float) field(menu, "menuOffset"), 0.01f);
        assertClearColor(JUNGLE);

        keyUp(Input.Keys.DPAD_RIGHT);
        frames(game, 120);
        assertEquals(2f, (float) field(menu, "menuOffset"), 0.01f);
        assertClearColor(ICE);
        keyUp(Input.Keys.DPAD_LEFT);
    }

    @Test
    public void backAndEscapeReturnToTheTitleScreen() {
        BlockBuster game = start();
        openMenu(game);
        tap(game, 0.5f, 0.1f);
        assertTrue(game.getScreen() instanceof Splash);

        openMenu(game);
        keyUp(Input.Keys.ESCAPE);
        assertTrue(game.getScreen() instanceof Splash);
    }

    @Test
    public void completedLevelsUnlockMoreShowTheirStarsAndOpenWorldTwoAtTwentyFiveStars() throws Exception {
        BlockBuster game = start();
        ActionResolver resolver = game.actionResolver;
        resolver.levelCompleted(2, 1, 1);
        resolver.levelCompleted(4, 1, 2);
        Menu menu = openMenu(game);
        SpriteBatch batch = spyOn(menu, "batch");
        // Level 1 done at difficulty 2 and level 2 done at difficulty 4 give overlays 42 and 44.
        // Both also count at difficulty 2, so 3 + 2 = 5 levels show open tiles 0 to 8, while
        // levels 6 and 7 stay locked as tiles 11 and 13.
        assertEquals(Arrays.asList(0, 42, 2, 44, 4, 40, 6, 40, 8, 40, 11, 40, 13, 40), tilesDrawn(game, batch, "jungle"));

        for (int level = 3; level <= 6; level++) {
            resolver.levelCompleted(4, 1, level);
        }
        // With levels 1 to 6 now done at difficulty 4, the total is 6 * 4 = 24 stars, one short of
        // the 25 that opens world 2.
        resolver.levelCompleted(4, 1, 1);
        // Going back and opening the menu again makes a new menu screen, so the spies are set up
        // again on it.
        tap(game, 0.5f, 0.1f);
        menu = openMenu(game);
        Font font = spyOn(menu, "font");
        frames(game, 1);
        verify(font).drawCenteredAndScaled(eq("Need one more star!"), anyFloat(), anyFloat());
        assertFalse(resolver.isWorldUnlocked(2));

        // Level 7 done at difficulty 1 adds one star, which brings the total to 25.
        resolver.levelCompleted(1, 1, 7);
        tap(game, 0.5f, 0.1f);
        menu = openMenu(game);
        font = spyOn(menu, "font");
        batch = spyOn(menu, "batch");
        assertTrue(resolver.isWorldUnlocked(2));
        assertEquals(Arrays.asList(0, 40), tilesDrawn(game, batch, "ice"));
        verify(font, never()).drawCenteredAndScaled(eq("Need one more star!"), anyFloat(), anyFloat());
    }

    @Test
    public void tappingAnOpenLevelStartsItAndALockedOneDoesNothing() throws Exception {
        BlockBuster game = start();
        openMenu(game);
        // The spot at x 0.8 on this row leaves the menu showing, while x 0.2 starts world 1 level
        // 1.
        tap(game, 0.8f, 0.556f);
        assertTrue(game.getScreen() instanceof Menu);

        tap(game, 0.2f, 0.556f);
        GameScreen level = (GameScreen) game.getScreen();
        assertEquals(1, (int) field(level, "mapSet"));
        assertEquals(1, (int) field(level, "mapNumber"));
    }
}
