/*
 * Starts the game on Android. onCreate builds a GameHelper, hands it with the activity to an
 * AndroidActionResolver, and gives libGDX's initialize a BlockBuster made on that resolver to run.
 */
package com.renreno.buster.android;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.example.games.basegameutils.GameHelper;
import com.renreno.buster.BlockBuster;

/**
 * The Android start: progress is kept by AndroidActionResolver in this activity's preferences.
 */
public class MainActivity extends AndroidApplication {

    private GameHelper gameHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires the superclass onCreate to be called, and it comes before anything else
        // here.
        super.onCreate(savedInstanceState);
        gameHelper = new GameHelper(this);
        AndroidActionResolver actionResolver = new AndroidActionResolver(this, gameHelper);
        BlockBuster game = new BlockBuster(actionResolver);
        initialize(game, new AndroidApplicationConfiguration());
    }
}
