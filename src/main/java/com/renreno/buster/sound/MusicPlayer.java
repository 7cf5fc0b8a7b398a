package com.renreno.buster.sound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.renreno.buster.Settings;

/**
 * Looping tunes, one file each under music/. Play loads the tune when needed; dispose stops and
 * frees it, and is safe to call again.
 */
public enum MusicPlayer {
    GAME_RAGTIME,
    MENU_RAGTIME,
    BONGOBIRDS;

    private Music music;

    public void load() {
        if (music == null) {
            music = Gdx.audio.newMusic(Gdx.files.internal("music/" + name().toLowerCase() + ".ogg"));
            music.setLooping(true);
        }
    }

    public void play() {
        load();
        music.setVolume(Settings.GLOBAL_VOLUME);
        music.play();
    }

    public void dispose() {
        if (music != null) {
            music.stop();
            music.dispose();
            music = null;
        }
    }
}
