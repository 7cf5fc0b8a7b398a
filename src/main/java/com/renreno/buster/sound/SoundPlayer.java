package com.renreno.buster.sound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.renreno.buster.Settings;

/**
 * Short sound effects, one file each under sounds/. Screens dispose more than once, so dispose and
 * a later play do nothing once the sound is gone.
 */
public enum SoundPlayer {
    TICK,
    BLOB,
    LIGHT_BULB,
    SLAP,
    BOOM,
    POWER_UP;

    private Sound sound;

    public void load() {
        if (sound == null) {
            sound = Gdx.audio.newSound(Gdx.files.internal("sounds/" + name().toLowerCase() + ".wav"));
        }
    }

    public void play() {
        if (sound != null) {
            sound.play(Settings.GLOBAL_VOLUME);
        }
    }

    public void dispose() {
        if (sound != null) {
            sound.dispose();
            sound = null;
        }
    }
}
