package com.renreno.buster;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.RETURNS_DEFAULTS;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.mockito.Mockito.withSettings;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.renreno.buster.desktop.DesktopActionResolver;
import com.renreno.buster.sound.MusicPlayer;

import org.mockito.ArgumentCaptor;

import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the real game on the test thread: libGDX's natives and files, with GL, graphics and input
 * mocked. The input reads the fields below, the last clear colour is kept, and the music last
 * loaded from each file can be checked.
 */
public class GameHarness {

    public static boolean touched;
    public static boolean justTouched;
    public static int touchX;
    public static int touchY;
    public static Set<Integer> keysPressed = new HashSet<Integer>();
    public static float[] clearColor = new float[4];
    public static Map<String, Music> music = new HashMap<String, Music>();

    private static final AtomicInteger ids = new AtomicInteger();

    static {
        GdxNativesLoader.load();
        Gdx.app = mock(Application.class);
        doAnswer(i -> { System.out.println(i.getArgument(0) + ": " + i.getArgument(1)); return null; }).when(Gdx.app).log(anyString(), anyString());
        doAnswer(i -> { System.err.println(i.getArgument(0) + ": " + i.getArgument(1)); return null; }).when(Gdx.app).error(anyString(), anyString());
        Gdx.files = new HeadlessFiles();
        Gdx.audio = mock(Audio.class);
        when(Gdx.audio.newSound(any())).thenAnswer(i -> mock(Sound.class));
        when(Gdx.audio.newMusic(any())).thenAnswer(i -> {
            Music tune = mock(Music.class);
            music.put(i.<FileHandle>getArgument(0).path(), tune);
            return tune;
        });
        Gdx.gl = Gdx.gl20 = mock(GL20.class, withSettings().stubOnly().defaultAnswer(i -> {
            switch (i.getMethod().getName()) {
                case "glCreateShader":
                case "glCreateProgram":
                case "glGenTexture":
                case "glGenBuffer":
                    return ids.incrementAndGet();
                case "glGetShaderiv":
                case "glGetProgramiv":
                    int status = i.getArgument(1);
                    i.<IntBuffer>getArgument(2).put(0, status == GL20.GL_COMPILE_STATUS || status == GL20.GL_LINK_STATUS ? 1 : 0);
                    return null;
                case "glGetIntegerv":
                    i.<IntBuffer>getArgument(1).put(0, i.<Integer>getArgument(0) == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : 0);
                    return null;
                case "glClearColor":
                    for (int c = 0; c < 4; c++) {
                        clearColor[c] = i.getArgument(c);
                    }
                    return null;
                default:
                    return RETURNS_DEFAULTS.answer(i);
            }
        }));
        Gdx.gl30 = null;
    }

    /**
     * A new game on a 480x640 screen at 60 frames a second, with nothing touched or pressed and,
     * as in a new process, no music loaded.
     */
    public static BlockBuster start() {
        for (MusicPlayer tune : MusicPlayer.values()) {
            tune.dispose();
        }
        music.clear();
        touched = false;
        justTouched = false;
        keysPressed.clear();
        Gdx.graphics = mock(Graphics.class);
        when(Gdx.graphics.getWidth()).thenReturn(480);
        when(Gdx.graphics.getHeight()).thenReturn(640);
        when(Gdx.graphics.getDeltaTime()).thenReturn(1 / 60f);
        Gdx.input = mock(Input.class);
        when(Gdx.input.isTouched()).thenAnswer(i -> touched);
        when(Gdx.input.justTouched()).thenAnswer(i -> justTouched);
        when(Gdx.input.getX()).thenAnswer(i -> touchX);
        when(Gdx.input.getY()).thenAnswer(i -> touchY);
        when(Gdx.input.isKeyPressed(anyInt())).thenAnswer(i -> keysPressed.contains(i.<Integer>getArgument(0)));
        BlockBuster game = new BlockBuster(new DesktopActionResolver());
        game.create();
        return game;
    }

    public static void frames(BlockBuster game, int count) {
        for (int i = 0; i < count; i++) {
            game.render();
        }
    }

    /**
     * Renders frames until the condition holds, at most the given number.
     */
    public static void framesUntil(BlockBuster game, int most, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < most && !done.call(); i++) {
            game.render();
        }
    }

    /**
     * Touches one frame at a point given as fractions of the screen, x from the left and y from
     * the bottom, then lets go for a frame.
     */
    public static void tap(BlockBuster game, float x, float y) {
        touchX = (int) (x * 480);
        touchY = (int) ((1f - y) * 640);
        touched = true;
        justTouched = true;
        game.render();
        touched = false;
        justTouched = false;
        game.render();
    }

    /**
     * Releases a key to the input processor that the current screen set.
     */
    public static void keyUp(int keycode) {
        ArgumentCaptor<InputProcessor> processor = ArgumentCaptor.forClass(InputProcessor.class);
        verify(Gdx.input, atLeastOnce()).setInputProcessor(processor.capture());
        processor.getValue().keyUp(keycode);
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        return (T) declared(owner, name).get(owner);
    }

    /**
     * Puts a spy in place of a screen's font or batch, so that what it draws can be checked.
     */
    public static <T> T spyOn(Object owner, String name) throws ReflectiveOperationException {
        T spied = spy(GameHarness.<T>field(owner, name));
        declared(owner, name).set(owner, spied);
        return spied;
    }

    private static Field declared(Object owner, String name) throws NoSuchFieldException {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        for (; type.getSuperclass() != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        throw new NoSuchFieldException(name);
    }
}
