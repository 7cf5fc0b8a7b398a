package com.renreno.buster.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.renreno.buster.BlockBuster;

public class DesktopLauncher {

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("BlockBuster");
        // A 3:4 portrait window, the aspect ratio the screens are laid out for.
        config.setWindowedMode(480, 640);
        new Lwjgl3Application(new BlockBuster(new DesktopActionResolver()), config);
    }
}
