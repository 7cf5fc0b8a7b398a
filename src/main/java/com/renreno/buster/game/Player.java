/*
 * Holds a player square of size 0.2, with position x, y and horizontal speed dx, which this class
 * reverses on bounces but does not advance. It also raises targetY on taps and draws the player
 * with an optional fading trail or, after death, an explosion. Each bounce method acts only while
 * the public bounced flag is clear and then sets it, so further bounces are ignored until a caller
 * clears it. Death is marked by a nonzero clock value, so a death at clock 0 still reads as alive.
 */
package com.renreno.buster.game;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.renreno.buster.Settings;
import com.renreno.buster.sound.SoundPlayer;
import com.renreno.buster.texture.TextureHandler;

import java.util.Random;

public class Player {

    private static final Random random = new Random(System.currentTimeMillis());

    private int currentFrame = 0;

    public boolean bounced;

    private long start = System.currentTimeMillis();

    private float death = 0;

    /**
     * Ring buffer of the last 256 (x, y) positions used by the trail; x starts at -5 so slots not
     * yet written are drawn there rather than at the origin.
     */
    private float[][] history = new float[256][2];
    private int historyIndex = 0;
    private DrawMode drawMode;

    public float x;
    public float y;
    public float dx;

    public float targetY = 0.4f;

    public boolean playerMoves;

    private Texture playerTexture;
    private Texture playerGoesUpTexture;
    private Texture playerGreen;
    private TextureRegion[][] frames1;
    private TextureRegion[][] frames2;

    public Player(DrawMode drawMode) {
        this.drawMode = drawMode;
        this.playerTexture = TextureHandler.getTexture("images/playerhappy.png");
        this.playerGoesUpTexture = TextureHandler.getTexture("images/playerup.png");
        this.playerGreen = TextureHandler.getTexture("images/playergreen.png");
        Texture explosion1 = TextureHandler.getTexture("images/explosion1.png");
        this.frames1 = TextureRegion.split(explosion1, 256, 256);
        Texture explosion2 = TextureHandler.getTexture("images/explosion2.png");
        this.frames2 = TextureRegion.split(explosion2, 256, 256);
        x = 1f;
        y = 0f;
        // Starts at the right side, x = 1, moving left.
        dx = -Settings.BOUNCE_SPEED;
        SoundPlayer.TICK.load();
        SoundPlayer.BLOB.load();
        SoundPlayer.LIGHT_BULB.load();
        for (int i = 0; i < history.length; i++) {
            history[i][0] = -5f;
        }
    }

    public void dispose() {
        SoundPlayer.TICK.dispose();
        SoundPlayer.BLOB.dispose();
        SoundPlayer.LIGHT_BULB.dispose();
        TextureHandler.dispose();
    }

    /**
     * Only a leftward move is reversed, snapping x to the cell's right edge; with BLOCK_128 cells
     * are 0.2 wide, so cell.x = 3 gives right = 2 * 0.3 + 0.2 = 0.8.
     */
    public void bounceRight(GameScreen.CellInfo cell) {
        if (!bounced) {
            bounced = true;
            float left = cell.x * 0.1f;
            float right = left + 0.1f;
            if (drawMode == DrawMode.BLOCK_128) {
                right = 2 * left + 0.2f;
            }
            if (dx < 0) {
                dx = -dx;
                x += right - x;
            }
            // The tick plays whenever the flag was clear, even if dx was already positive and
            // nothing changed.
            SoundPlayer.TICK.play();
        }
    }

    /**
     * Only a rightward move is reversed, placing the player's right edge (x + 0.2) on the cell's
     * left edge; cell.x = 3 under BLOCK_128 gives left = 0.6 and x = 0.4.
     */
    public void bounceLeft(GameScreen.CellInfo cell) {
        if (!bounced) {
            bounced = true;
            float left = cell.x * 0.1f;
            if (drawMode == DrawMode.BLOCK_128) {
                left = 2 * left;
            }
            if (dx > 0) {
                dx = -dx;
                x = x - (x + 0.2f - left);
            }
            SoundPlayer.TICK.play();
        }
    }

    /**
     * Reverses dx in either direction, snapping to the cell's left edge when moving right and to
     * its right edge when moving left.
     */
    public void bounce(GameScreen.CellInfo cell) {
        if (!bounced) {
            bounced = true;
            float left = cell.x * 0.1f;
            float right = left + 0.1f;
            if (drawMode == DrawMode.BLOCK_128) {
                left = 2 * left;
                right = left + 0.2f;
            }
            if (dx > 0) {
                dx = -dx;
                x = x - (x + 0.2f - left);
            } else {
                dx = -dx;
                x += right - x;
            }
            SoundPlayer.TICK.play();
        }
    }

    public boolean canTap() {
        return true;
    }

    public void tapped() {
        if (canTap()) {
            // Each tap raises the target by 0.2; nothing here caps it.
            targetY += 0.2f;
            SoundPlayer.BLOB.play();
            playerMoves = true;
        }
    }

    /**
     * The trail draws the 10 previously recorded positions at alpha 0.1 before storing the current
     * one, so the player's present spot is not part of its own trail.
     */
    public void render(SpriteBatch batch, boolean addPiTrail) {

        if (addPiTrail) {
            batch.setColor(1f, 1f, 1f, 0.1f);
            for (int i = 10; i > 0; i--) {
                int idx = historyIndex - i;
                // Wraps negative indexes into the buffer, e.g. historyIndex 3 with i = 10 gives -7
                // + 256 = 249.
                if (idx < 0) {
                    idx += 256;
                }
                batch.draw(playerGreen, history[idx][0], history[idx][1], 0.2f, 0.2f);
            }
            batch.setColor(1f, 1f, 1f, 1f);
            history[historyIndex][0] = x;
            history[historyIndex][1] = y;
            historyIndex++;
            // Masking with 255 wraps the index because the buffer length is 256.
            historyIndex = historyIndex & 255;

        }

        if (playerMoves && !isDead()) {
            batch.draw(playerGoesUpTexture, x,
                    y, 0.2f, 0.2f);
        } else {
            if (!isDead()) {
                batch.draw(playerTexture, x,
                        y, 0.2f, 0.2f);
            } else {
                // A frame of -1, set by the position-less playerDied, draws no explosion; after 32
                // frames nothing is drawn at all.
                if (currentFrame >= 0) {
                    if (currentFrame < 32) {
                        // the first 16 explosion frames come from the first sheet, the rest from the second
                        if (currentFrame < 16) {
                            // Each sheet is a 4x4 grid of 256-pixel tiles, so frame / 4 picks the
                            // row and frame % 4 the column; the 0.6 square offset by 0.2 is
                            // centred on a 0.2 player at that spot.
                            batch.draw(frames1[currentFrame / 4][currentFrame % 4], explosionX - 0.2f, explosionY - 0.2f, 0.6f, 0.6f);
                        } else {
                            int frame = currentFrame - 16;
                            // For example currentFrame 21 gives frame 5, drawn from frames2[1][1].
                            batch.draw(frames2[frame / 4][frame % 4], explosionX - 0.2f, explosionY - 0.2f, 0.6f, 0.6f);
                        }
                        // The animation advances one frame per render call, not per elapsed time.
                        currentFrame++;
                    }
                }
            }
        }
    }

    public boolean isShaking() {
        return false;
    }

    public float getY() {
        return y;
    }

    public float getX() {
        return x;
    }

    private float explosionX;
    private float explosionY;

    /**
     * Records the death time and starts the explosion from frame 0 at the given position, which
     * the render method uses in place of the player's own x and y.
     */
    public void playerDied(float clock, float x, float y) {
        death = clock;
        SoundPlayer.LIGHT_BULB.play();
        currentFrame = 0;
        explosionX = x;
        explosionY = y;
    }

    public void playerDied(float clock) {
        death = clock;
        SoundPlayer.LIGHT_BULB.play();
        currentFrame = -1;
    }

    public float getDeath() {
        return death;
    }

    /**
     * Any nonzero death clock counts as dead.
     */
    public boolean isDead() {
        return death != 0;
    }
}
