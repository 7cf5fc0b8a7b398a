package com.renreno.buster;

public class Settings {

	public static float GLOBAL_VOLUME = 1.0f;

    /**
     * Not final, so it can change at runtime; BASE_BOUNCE_SPEED keeps the fixed starting value of
     * 1.
     */
    public static float BOUNCE_SPEED = 1.0f;
    public static final float BASE_BOUNCE_SPEED = 1.0f;
    public static final boolean ALL_LEVELS_ALLOWED = false;
    public static final float BACKGROUND_SCROLL_SPEED = 0.0f;
    public static final float CHEVRON_MULTIPLIER = 1.6f;
    public static final float MOVE_UP_MULTIPLIER = 2.0f;
    /**
     * Also not final, so ads can be switched on at runtime.
     */
    public static boolean ADS_ENABLED = false;

    // Aspect ratio of screen (width / height).
    public static final float MAX_ASPECT_RATIO = .75f;

    // Y movement of ground when bumped, and initial move up of the ground.
    public static final float BUMPED_DELTA_Y = .4f;
    public static final float BUMPED_MOVE_UP_SPEED = 3f;

    // Minimum amount of y movement the ball must receive when bumped.
    public static final float MINIMUM_DELTA_Y = 0f;

}
