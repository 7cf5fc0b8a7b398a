/*
 * Title screen: clouds drift across a 2-unit-wide scene with the logo, a "Play" label and a
 * difficulty label, while credits cycle. The constructor installs an Escape key handler, builds
 * the clouds and loads the stored difficulty, and show loads textures and starts music. render
 * handles taps, advances clouds and credits, and draws everything. Tapping Play switches to Menu,
 * and tapping the difficulty label cycles it and updates Settings.BOUNCE_SPEED and the action
 * resolver. Black bars cover the margins on wide windows.
 */
package com.renreno.buster.splash;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.renreno.buster.BlockBuster;
import com.renreno.buster.Settings;
import com.renreno.buster.menu.Menu;
import com.renreno.buster.sound.MusicPlayer;
import com.renreno.buster.texture.TextureHandler;

public class Splash extends BaseScreen {

    private Texture blockBuster;
    private Texture blockBusterDark;
    private Texture background;
    private Texture black;
    private Wolkje[] wolkjes = new Wolkje[15];
    private Credits credits = new Credits();

    private int difficulty;

    public Splash(BlockBuster game) {
        super(game);

        // Escape quits on key release; other keys return false and stay unhandled.
        Gdx.input.setInputProcessor(new InputAdapter() {
            @Override
            public boolean keyUp (int keycode) {
                if (keycode == Keys.ESCAPE) {
                    Gdx.app.exit();
                    return true;
                }
                return false;
            }
        });
        
        this.wolkjes[0] = new Wolkje("splash/wolkje1.png");
        this.wolkjes[1] = new Wolkje("splash/wolkje2.png");
        this.wolkjes[2] = new Wolkje("splash/wolkje3.png");
        this.wolkjes[3] = new Wolkje("splash/wolkje4.png");
        this.wolkjes[4] = new Wolkje("splash/wolkje5.png");
        this.wolkjes[5] = new Wolkje("splash/wolkje1.png");
        this.wolkjes[6] = new Wolkje("splash/wolkje2.png");
        this.wolkjes[7] = new Wolkje("splash/wolkje3.png");
        this.wolkjes[8] = new Wolkje("splash/wolkje4.png");
        this.wolkjes[9] = new Wolkje("splash/wolkje5.png");
        this.wolkjes[10] = new Wolkje("splash/wolkje1.png");
        this.wolkjes[11] = new Wolkje("splash/wolkje2.png");
        this.wolkjes[12] = new Wolkje("splash/wolkje3.png");
        this.wolkjes[13] = new Wolkje("splash/wolkje4.png");
        this.wolkjes[14] = new Wolkje("splash/wolkje5.png");

        // The stored difficulty is applied to Settings at once, so the bounce speed matches the
        // label shown.
        this.difficulty = this.game.actionResolver.getDifficulty();
        this.updateDifficulty();
    }

    /**
     * Maps difficulty 1 to 4 to a bounce speed from 1 to 2.35; any other value falls back to 1,
     * the Easy speed.
     */
    private void updateDifficulty() {
        switch (this.difficulty) {
            case 1:
                Settings.BOUNCE_SPEED = 1f;
                break;
            case 2:
                Settings.BOUNCE_SPEED = 1.5f;
                break;
            case 3:
                Settings.BOUNCE_SPEED = 2f;
                break;
            case 4:
                Settings.BOUNCE_SPEED = 2.35f;
                break;
            default:
                Settings.BOUNCE_SPEED = 1f;
        }
    }


    @Override
    public void show() {
        super.show();
        this.blockBuster = TextureHandler.getTexture("splash/logo.png");
        this.blockBusterDark = TextureHandler.getTexture("splash/logo_dark.png");
        this.background = TextureHandler.getTexture("splash/background.png");
        this.black = TextureHandler.getTexture("images/black.png");

        for (Wolkje wolkje : wolkjes) {
            wolkje.show();
        }

        // Sets width, height, leftOffset and the camera from the current window before the first
        // render uses them.
        this.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        MusicPlayer.GAME_RAGTIME.play();
    }

    @Override
    public void hide() {
        TextureHandler.dispose();
        this.dispose();
        MusicPlayer.GAME_RAGTIME.dispose();
        super.hide();
    }

    @Override
    public void render(float delta) {
        if (Gdx.input.justTouched()) {
            // taps on the "Play" and difficulty labels
            float y = 1f - (float) Gdx.input.getY() / Gdx.graphics.getHeight();
            if (y > 0.5 && y < 0.6) {
                this.dispose();
                this.game.setScreen(new Menu(this.game));
                return;
            } else if (y > 0.4 && y < 0.5) {
                // Cycles 1→2→3→4→1, then reapplies the speed and stores the value.
                difficulty++;
                if (difficulty > 4) {
                    difficulty = 1;
                }
                this.updateDifficulty();
                this.game.actionResolver.setDifficulty(difficulty);
            }
        }

        for (Wolkje wolkje : wolkjes) {
            wolkje.update(delta);
        }

        Gdx.gl.glClearColor(0xA7 / 255f, 0xDC / 255f, 0xD7 / 255f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Resetting the camera each frame and shifting it by leftOffset makes the view run from
        // -leftOffset to 2 + leftOffset, centring the 2-unit scene.
        camera.setToOrtho(false, width, height);
        camera.translate(-this.leftOffset, 0f);
        camera.update();
        batch.setProjectionMatrix(camera.combined);


        batch.begin();

        for (Wolkje wolkje : wolkjes) {
            wolkje.render(batch);
        }

        // The dark copy is drawn first, 0.02 right and 0.01 lower, so the logo covers all but an
        // offset edge of it; both sit 1 unit below the top.
        batch.draw(blockBusterDark, 0.22f, this.height - 1.01f, 1.6f, 0.8f);
        batch.draw(blockBuster, 0.2f, this.height - 1f, 1.6f, 0.8f);

        batch.draw(background, 0f, 0f, 2f, 2f);

        if (this.leftOffset > 0) {
            // The bars fill exactly the margins: -leftOffset to 0, and 2 to 2 + leftOffset, e.g. 2
            // to 2.25 when width is 2.5.
            batch.draw(this.black, -this.leftOffset, 0f, this.leftOffset, this.height);
            batch.draw(this.black, this.width - this.leftOffset * 2f, 0f, this.leftOffset, this.height);

        }

        batch.end();


        // Labels go through the game's batch, not this screen's, at a font scale derived from the
        // world size.
        font.begin(this.game.batch, width * 200, height * 200);
        font.setColor(191f / 255f, 81f / 255f, 81f / 255f, 1f);
        font.drawCenteredAndScaled("Play", 0.5f, 0.55f);

        switch (difficulty) {
            case 1:
                font.setColor(115f / 255f, 192f / 255f, 81f / 255f, 1f);
                font.drawCenteredAndScaled("Easy", 0.5f, 0.45f);
                break;
            case 2:
                font.setColor(184f / 255f, 191f / 255f, 81f / 255f, 1f);
                font.drawCenteredAndScaled("Normal", 0.5f, 0.45f);
                break;
            case 3:
                font.setColor(191f / 255f, 81f / 255f, 81f / 255f, 1f);
                font.drawCenteredAndScaled("Hard", 0.5f, 0.45f);
                break;
            case 4:
                font.setColor(231f / 255f, 97f / 255f, 98f / 255f, 1f);
                font.drawCenteredAndScaled("Crazy", 0.5f, 0.45f);
                break;
            default:
                font.setColor(191f / 255f, 81f / 255f, 81f / 255f, 1f);
                font.drawCenteredAndScaled("????", 0.5f, 0.45f);
                break;
        }

        font.end();

        credits.update(delta);
        credits.render(font, this.game.batch, this.width, this.height);


        // The bars are drawn again so they lie over the labels and credits too.
        batch.begin();
        if (this.leftOffset > 0) {
            batch.draw(this.black, -this.leftOffset, 0f, this.leftOffset, this.height);
            batch.draw(this.black, this.width - this.leftOffset * 2f, 0f, this.leftOffset, this.height);

        }
        batch.end();
    }
}
