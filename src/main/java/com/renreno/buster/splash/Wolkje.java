/*
 * One drifting cloud: it takes a random height, size and leftward speed, moves each frame, and
 * respawns past the right edge after leaving the left.
 */
package com.renreno.buster.splash;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.renreno.buster.texture.TextureHandler;

import java.util.Random;

public class Wolkje {

    private float x;
    private float y;

    private float dx;

    private float size;


    private String filename;
    private Texture wolkje;

    private static final Random random = new Random(System.currentTimeMillis());

    public Wolkje(String filename) {
        this.filename = filename;
        this.reset();
    }

    /**
     * Higher clouds are larger and faster: size is y/3, e.g. y of 3 gives a 0.4 by 0.2 sprite
     * moving up to 0.1 per second.
     */
    private void reset() {
        this.x = random.nextFloat() * 2f;
        this.y = random.nextFloat() * 3f + 1f;
        this.dx = -0.02f - random.nextFloat() * 0.08f;
        this.size = (this.y / 3f);
        this.dx *= this.size;
    }

    public void show() {
        this.wolkje = TextureHandler.getTexture(filename);
    }

    public void hide() {
        TextureHandler.dispose();
    }

    public void update(float delta) {
        this.x += this.dx * delta;
        if (this.x < -0.4f) {
            this.reset();
            // Maps the new x from 0–2 to 2–2.5 so the cloud reappears off the right side; e.g. 1.2
            // becomes 2.3.
            this.x = this.x/4f + 2f;
        }

    }

    public void render(SpriteBatch batch) {
        batch.draw(wolkje, this.x, this.y, this.size * 0.4f, this.size * 0.2f);
    }


}
