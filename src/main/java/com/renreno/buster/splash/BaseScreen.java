/*
 * Sets up a shared sprite batch and font for screens, created in show and disposed in hide. On
 * resize it builds a camera whose world is 2 units wide, widening it with side margins when the
 * window is wider than Settings.MAX_ASPECT_RATIO.
 */
package com.renreno.buster.splash;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.renreno.buster.BlockBuster;
import com.renreno.buster.Settings;
import com.renreno.buster.font.Font;

public class BaseScreen extends ScreenAdapter {

    protected BlockBuster game;
    protected Font font;
    protected SpriteBatch batch;
    protected float width;
    protected float height;
    protected OrthographicCamera camera;
    /**
     * World units of margin on each side when the view is widened; subclasses shift the camera by
     * it.
     */
    protected float leftOffset = 0;

    public BaseScreen(BlockBuster game) {
        this.game = game;
    }

    @Override
    public void show() {
        this.batch = new SpriteBatch();
        this.font = new Font("showcard_gothic_32");
    }

    @Override
    public void hide() {
        this.font.dispose();
        this.batch.dispose();
    }

    @Override
    public void resize(int width, int height) {
        this.width = 2f;
        // Keeps the window's shape with a 2-unit width, e.g. 480x640 pixels gives a height of
        // about 2.67.
        this.height = this.width / width * height;
        // 4/3 is ideal

        this.leftOffset = 0;
        if ((float) width / height > Settings.MAX_ASPECT_RATIO) {
            this.height = 2f * 4f / 3f;
            float multiplier = (float) width / height / Settings.MAX_ASPECT_RATIO;
            this.width = 2f * multiplier;
            // Half of the extra width, e.g. a width of 2.5 gives 0.25 per side.
            this.leftOffset = (this.width - 2f) / 2f;
        }

        if (this.camera == null) {
            camera = new OrthographicCamera();
        }
        camera.setToOrtho(false, this.width, this.height);
    }
}
