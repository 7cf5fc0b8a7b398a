/*
 * Maps key releases on the menu to page turns and to leaving for the splash screen; every other
 * key falls through to InputAdapter's default, which reports it unhandled.
 */
package com.renreno.buster.menu;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.renreno.buster.BlockBuster;
import com.renreno.buster.splash.Splash;

public class MenuInputAdapter extends InputAdapter {
    private BlockBuster game;
    private Menu menuScreen;

    public MenuInputAdapter(BlockBuster game, Menu menuScreen) {
        this.game = game;
        this.menuScreen = menuScreen;
    }

    @Override
    public boolean keyUp(int keycode) {
        switch (keycode) {
            case Input.Keys.DPAD_LEFT:
                menuScreen.previousLevelSet();
                return true;
            case Input.Keys.DPAD_RIGHT:
                menuScreen.nextLevelSet();
                return true;
            case Input.Keys.ESCAPE:
                // Menu resources are released before the splash screen takes over, as the Back tap
                // does.
                menuScreen.dispose();
                game.setScreen(new Splash(game));
                return true;
            default:
                return super.keyUp(keycode);
        }
    }
}
