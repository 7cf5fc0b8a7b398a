/*
 * Plays real levels through GameHarness at 1/60 s a frame. Each level is opened from a Menu, then
 * driven with taps, held keys and key releases. Private fields are read by reflection, and the
 * font or batch is spied to see what is drawn. The cases cover rising, bouncing, scoring and
 * scrolling; poison and speedups; animated tiles; deaths by tnt, fire, falling and time; finishing
 * with stars and records; and the way back to the menu.
 */
package com.renreno.buster.game;

import static com.renreno.buster.GameHarness.clearColor;
import static com.renreno.buster.GameHarness.field;
import static com.renreno.buster.GameHarness.frames;
import static com.renreno.buster.GameHarness.framesUntil;
import static com.renreno.buster.GameHarness.keyUp;
import static com.renreno.buster.GameHarness.keysPressed;
import static com.renreno.buster.GameHarness.spyOn;
import static com.renreno.buster.GameHarness.start;
import static com.renreno.buster.GameHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.matches;
import static org.mockito.ArgumentMatchers.startsWith;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.renreno.buster.BlockBuster;
import com.renreno.buster.GameHarness;
import com.renreno.buster.font.Font;
import com.renreno.buster.menu.Menu;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameScreenTest {

    /**
     * Opens a level from the menu, as a tap on its tile does, and lets the player rise to the
     * start row.
     */
    private static GameScreen play(BlockBuster game, int world, int level) {
        // The menu is made the screen and disposed, then passed to the level as its way back.
        Menu menu = new Menu(game);
        game.setScreen(menu);
        menu.dispose();
        game.setScreen(new GameScreen(game, menu, world, level));
        // Ten frames, a sixth of a second, after which the player is expected at y 0.4.
        frames(game, 10);
        return (GameScreen) game.getScreen();
    }

    private static Player playUntilDead(BlockBuster game, GameScreen level) throws Exception {
        Player player = field(level, "player");
        tap(game, 0.5f, 0.5f);
        // At most 3000 frames, 50 seconds of game time.
        framesUntil(game, 3000, () -> player.isDead());
        assertTrue(player.isDead());
        return player;
    }

    @Test
    public void tapsAndSpaceRaiseThePlayerWhoBouncesOffWallsCollectsPointsAndScrollsTheView() throws Exception {
        BlockBuster game = start();
        GameScreen level = play(game, 1, 1);
        Font font = spyOn(level, "font");
        Player player = field(level, "player");
        frames(game, 1);
        verify(font).drawCenteredAndScaled("Tap to play!", 0.5f, 0.5f);
        // The sky starts at red 0x87 / 255 and darkens as the view climbs.
        assertEquals(0x87 / 255f, clearColor[0], 0.001f);
        assertEquals(0.4f, player.y, 0.001f);

        // The first tap starts the level's music and raises the target one row of 0.2, from 0.4 to
        // 0.6.
        tap(game, 0.5f, 0.5f);
        assertEquals(0.6f, player.targetY, 0.001f);
        verify(GameHarness.music.get("music/bongobirds.ogg")).play();
        // Space held for one frame raises it another row, to 0.8, which the player reaches within
        // 60 frames.
        keysPressed.add(Input.Keys.SPACE);
        frames(game, 1);
        keysPressed.clear();
        frames(game, 60);
        assertEquals(0.8f, player.y, 0.001f);
        assertTrue((int) field(level, "playerScore") >= 100);
        verify(font, atLeastOnce()).drawCenteredAndScaled(eq("+100"), anyFloat(), anyFloat());

        float dx = player.dx;
        // Waits up to 2 seconds for a wall bounce, which must flip the sign of dx exactly.
        framesUntil(game, 120, () -> player.dx != dx);
        assertEquals(-dx, player.dx, 0f);
        assertTrue(player.x >= 0.2f && player.x <= 1.6f);
        assertTrue((float) field(level, "playfieldY") > 0.3f);
        assertTrue(clearColor[0] < 0x87 / 255f);
        // With no record yet, the top line shows HIGH: 0 and BEST: 0.0; the line below it shows
        // the live score and time.
        verify(font, atLeastOnce()).drawLeftAndScaled("HIGH: 0", 0.02f, 0.98f);
        verify(font, atLeastOnce()).drawRightAndScaled("BEST: 0.0", 0.98f, 0.98f);
        verify(font, atLeastOnce()).drawLeftAndScaled(matches("Score: [1-9][0-9]{2}"), eq(0.02f), eq(0.95f));
        verify(font, atLeastOnce()).drawRightAndScaled(startsWith("Time: 2"), eq(0.98f), eq(0.95f));

        float clock = field(level, "clock");
        // With left shift held for 10 frames the clock may move by only 0.016 in all, against
        // about 0.167 for ten plain frames.
        keysPressed.add(Input.Keys.SHIFT_LEFT);
        frames(game, 10);
        keysPressed.clear();
        assertEquals(clock + 0.016f, (float) field(level, "clock"), 0.0001f);
    }

    @Test
    public void poisonFreezesTheTapsAndShakes() throws Exception {
        BlockBuster game = start();
        GameScreen level = play(game, 1, 2);
        Font font = spyOn(level, "font");
        Player player = field(level, "player");
        tap(game, 0.5f, 0.5f);
        // The field name is used as it stands. Poison starts the shaking and shows a -50.
        framesUntil(game, 120, () -> (float) field(level, "poisened") > 0f);
        assertTrue((float) field(level, "shaking") > 1.5f);
        verify(font, atLeastOnce()).drawCenteredAndScaled(eq("-50"), anyFloat(), anyFloat());
        // While poisoned a tap is ignored, so the target stays at 0.6 from the first tap.
        tap(game, 0.5f, 0.5f);
        assertEquals(0.6f, player.targetY, 0.001f);

        // Once the poison has worn off, the same tap lifts the target to 0.8.
        framesUntil(game, 400, () -> (float) field(level, "poisened") == 0f);
        tap(game, 0.5f, 0.5f);
        assertEquals(0.8f, player.targetY, 0.001f);
    }

    @Test
    public void aSpeedupLiftsThePlayerOneRowOnce() throws Exception {
        BlockBuster game = start();
        GameScreen level = play(game, 1, 5);
        Player player = field(level, "player");
        tap(game, 0.5f, 0.5f);
        // One tap gives 0.6. The speedup adds a single row to reach 0.8, and after 2 seconds it
        // has not added another.
        frames(game, 120);
        assertEquals(0.8f, player.targetY, 0.001f);
    }

    @Test
    public void animatedTilesChangeFrameAfterTheirDelay() throws Exception {
        BlockBuster game = start();
        // Keeps the corner of the tile sheet that each drawn tile comes from.
        List<String> drawn = new ArrayList<String>();
        game.batch = spy(game.batch);
        // Records u and v of each quad's first corner, times 4 and rounded, to tell tile-sheet
        // frames apart.
        doAnswer(i -> {
            float[] vertices = i.getArgument(1);
            drawn.add(Math.round(vertices[3] * 4) + "," + Math.round(vertices[4] * 4));
            return i.callRealMethod();
        }).when(game.batch).draw(any(Texture.class), any(float[].class), anyInt(), anyInt());
        GameScreen level = play(game, 1, 3);
        Map<TiledMapTile, TiledMapTile> replacements = field(level, "replacements");
        TiledMapTile fire = replacements.keySet().iterator().next();
        assertEquals("fire", fire.getProperties().get("type"));
        // At first the fire shows the frame at 3,2 and never the one at 0,3.
        assertTrue(drawn.contains("3,2") && !drawn.contains("0,3"));
        // After 17 frames the replacement has moved on to the next tile id. The new frame shows in
        // the draw one frame later.
        frames(game, 17);
        assertEquals(fire.getId() + 1, replacements.get(fire).getId());
        drawn.clear();
        frames(game, 1);
        assertTrue(drawn.contains("0,3") && !drawn.contains("3,2"));
        // After 16 more frames the replacement is the fire tile itself again.
        frames(game, 16);
        assertSame(fire, replacements.get(fire));
    }

    @Test
    public void tntBlowsUpWithTheBlockAndTryAgainReloadsTheLevel() throws Exception {
        BlockBuster game = start();
        GameScreen level = play(game, 1, 3);
        Font font = spyOn(level, "font");
        TiledMapTileLayer tnt = field(level, "tnt");
        Player player = playUntilDead(game, level);
        // The tnt cells of the 2x2 block at columns 1 to 2 and rows 3 to 4 are emptied when the
        // player dies.
        for (int[] cell : new int[][] {{1, 3}, {2, 3}, {1, 4}, {2, 4}}) {
            assertNull(tnt.getCell(cell[0], cell[1]).getTile());
        }
        frames(game, 70);
        // 70 frames later the player's animation is past frame 16, and the game-over text and the
        // Try again button are shown.
        assertTrue((int) field(player, "currentFrame") > 16);
        verify(font, atLeastOnce()).drawCenteredAndScaled("GAME OVER", 0.5f, 0.5f);
        verify(font, atLeastOnce()).drawCenteredAndScaled("Try again", 0.5f, 0.2f);

        // Tapping Try again opens a new screen on the same map, number 3.
        tap(game, 0.5f, 0.2f);
        assertNotSame(level, game.getScreen());
        assertEquals(3, (int) field(game.getScreen(), "mapNumber"));
    }

    @Test
    public void fireKillsAndBackReturnsToTheMenu() throws Exception {
        BlockBuster game = start();
        GameScreen level = play(game, 1, 4);
        Player player = playUntilDead(game, level);
        // On level 1-4 the explosion is at x 0.2. A tap at y 0.1 goes back to the menu.
        assertEquals(0.2f, (float) field(player, "explosionX"), 0.001f);
        frames(game, 70);
        tap(game, 0.5f, 0.1f);
        assertTrue(game.getScreen() instanceof Menu);
    }

    @Test
    public void fallingOutOfTheViewOrRunningOutOfTimeEndsTheGame() throws Exception {
        BlockBuster game = start();
        GameScreen level = play(game, 1, 5);
        Player player = playUntilDead(game, level);
        // On level 1-5 the player dies more than 0.2 below the bottom of the view.
        assertTrue(player.y - (float) field(level, "playfieldY") < -0.2f);

        level = play(game, 1, 1);
        playUntilDead(game, level);
        // On level 1-1 a single tap leaves the player to die when the time left reaches exactly 0.
        assertEquals(0f, (float) field(level, "timeLeft"), 0f);
    }

    @Test
    public void finishingCountsTheTimeInAwardsStarsAndKeepsTheBestScoreAndTime() throws Exception {
        BlockBuster game = start();
        game.batch = spy(game.batch);
        GameScreen level = play(game, 1, 1);
        Font font = spyOn(level, "font");
        // The touch is held on every other frame, for up to 400 frames, until finished is set.
        // justTouched stays false here.
        for (int i = 0; i < 400 && (long) field(level, "finished") == 0; i++) {
            GameHarness.touched = i % 2 == 0;
            frames(game, 1);
        }
        GameHarness.touched = false;
        // At the top the sky has blended into the level's end colour.
        assertEquals(0x1A / 255f, clearColor[0], 0.01f);
        int score = game.actionResolver.getScore(1, 1);
        int time = game.actionResolver.getTime(1, 1);
        float timeLeft = field(level, "timeLeft");
        assertTrue(game.actionResolver.isLevelCompleted(2, 1, 1));
        // The time is kept in tenths: 12.34 seconds left gives 12 * 10 + (int) (123.4 % 10) = 123.
        assertEquals((int) timeLeft * 10 + (int) (timeLeft * 10 % 10), time);
        // The score has to exceed 150 points for each second left.
        assertTrue(score > timeLeft * 150);

        // Frames alternate with 10 ms sleeps for up to 7 seconds, so wall-clock time passes as
        // well as frame time before the menu is expected.
        long end = System.currentTimeMillis() + 7000;
        while (game.getScreen() == level && System.currentTimeMillis() < end) {
            frames(game, 1);
            Thread.sleep(10);
        }
        assertTrue(game.getScreen() instanceof Menu);
        verify(font, atLeastOnce()).drawCenteredAndScaled("YOU MADE IT!", 0.5f, 0.3f);
        verify(font, atLeastOnce()).drawCenteredAndScaled("SCORE: " + score, 0.5f, 0.5f);
        Texture gold = field(level, "star_gold");
        Texture grey = field(level, "star_grey");
        SpriteBatch batch = game.batch;
        // A gold star is drawn at x 0.675 and a grey one at 1.075, each 0.25 square.
        verify(batch, atLeastOnce()).draw(eq(gold), eq(0.675f), anyFloat(), eq(0.25f), eq(0.25f));
        verify(batch, atLeastOnce()).draw(eq(grey), eq(1.075f), anyFloat(), eq(0.25f), eq(0.25f));

        // Replaying the level shows the new record. A stored time of 123 shows as BEST: 12.3.
        level = play(game, 1, 1);
        font = spyOn(level, "font");
        frames(game, 1);
        verify(font).drawLeftAndScaled("HIGH: " + score, 0.02f, 0.98f);
        verify(font).drawRightAndScaled("BEST: " + time / 10 + "." + time % 10, 0.98f, 0.98f);
    }

    @Test
    public void escapeReturnsToTheMenu() {
        BlockBuster game = start();
        play(game, 1, 1);
        // Releases Escape to the input processor the level set, which must switch to the menu.
        keyUp(Input.Keys.ESCAPE);
        assertTrue(game.getScreen() instanceof Menu);
    }
}
