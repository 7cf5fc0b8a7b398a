/*
 * Game root that holds the shared SpriteBatch and the platform ActionResolver, builds the batch
 * once the app is created, then opens the Splash screen first.
 */
package com.renreno.buster;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.renreno.buster.gameservices.ActionResolver;
import com.renreno.buster.splash.Splash;

public class BlockBuster extends Game {

    public SpriteBatch batch;
    public ActionResolver actionResolver;

    public BlockBuster (ActionResolver ar) {
        this.actionResolver = ar;
    }

    @Override
    public void create() {
        batch = new SpriteBatch();

        this.setScreen (new Splash (this));
    }
}
