/*
 * Lets the Escape key, on release, dispose the screen given at construction and switch the game to
 * a new Menu. All other keys go to the default InputAdapter handling.
 */
package com.renreno.buster.game;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.ScreenAdapter;
import com.renreno.buster.BlockBuster;
import com.renreno.buster.menu.Menu;

public class PlayingInputAdapter extends InputAdapter {

    private BlockBuster game;
    private ScreenAdapter currentScreen;

    public PlayingInputAdapter(BlockBuster game, ScreenAdapter currentScreen) {
        this.game = game;
        this.currentScreen = currentScreen;
    }

    @Override
    public boolean keyUp(int keycode) {
        boolean result = false;
        switch (keycode) {
            case Input.Keys.ESCAPE:
                // The screen is disposed before the menu replaces it, so it must not be used
                // afterwards.
                currentScreen.dispose();
                game.setScreen(new Menu(game));
                result = true;
                break;
            default:
                result = super.keyUp(keycode);
        }
        return result;
    }
}
