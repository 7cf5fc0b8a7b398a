/*
 * Robolectric tests that build MainActivity through its lifecycle and reach the resolver held by
 * its BlockBuster listener. They check four things: the resolver writes to the activity's private
 * preferences; a second activity reads that progress back; only the best score per level is kept
 * while their sum is submitted; and the Play Games screens sign in before opening. Messages logged
 * under the "Games" tag stand for what reaches Play Games.
 */
package com.renreno.buster.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.renreno.buster.BlockBuster;
import com.renreno.buster.gameservices.ActionResolver;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity start() {
        // setup drives the activity through create, start and resume, so onCreate has run and the
        // listener is installed before get returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ActionResolver resolver(MainActivity activity) {
        return ((BlockBuster) activity.getApplicationListener()).actionResolver;
    }

    private static List<String> gamesLog() {
        // Collects, in order, just the messages logged under the "Games" tag.
        return ShadowLog.getLogsForTag("Games").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void handsBlockBusterWithItsResolverToLibgdx() {
        MainActivity activity = start();
        assertTrue(activity.getApplicationListener() instanceof BlockBuster);
        ActionResolver resolver = resolver(activity);
        assertTrue(resolver instanceof AndroidActionResolver);
        resolver.setDifficulty(3);
        // The value is readable straight after the setter, under the key BB_DIFFICULTY, with no
        // further call from the test.
        assertEquals(3, activity.getPreferences(Context.MODE_PRIVATE).getInt("BB_DIFFICULTY", 0));
    }

    @Test
    public void progressSurvivesRestart() {
        ActionResolver first = resolver(start());
        // A new activity starts at difficulty 2 with world 2 locked.
        assertEquals(2, first.getDifficulty());
        assertFalse(first.isWorldUnlocked(2));
        first.setDifficulty(3);
        first.unlockWorld(2);
        // The first argument is the difficulty. Completing level 1 at 3 is expected to count at
        // difficulty 1 too, while level 2 completed at 1 does not count at 2.
        first.levelCompleted(3, 2, 1);
        first.levelCompleted(1, 2, 2);
        first.setScore(2, 1, 450);
        first.setTime(2, 1, 61);

        // A second activity has its own resolver, so everything below must come back from the
        // stored preferences.
        ActionResolver again = resolver(start());
        assertEquals(3, again.getDifficulty());
        // World 1 is open without ever being unlocked.
        assertTrue(again.isWorldUnlocked(1));
        assertTrue(again.isWorldUnlocked(2));
        assertFalse(again.isWorldUnlocked(3));
        assertTrue(again.isLevelCompleted(1, 2, 1));
        assertFalse(again.isLevelCompleted(2, 2, 2));
        assertEquals(1, again.countLevelsCompleted(3, 2));
        assertEquals(2, again.countLevelsCompleted(1, 2));
        // With 2 levels of world 2 completed, levels up to 5 are enabled and level 6 is not; world
        // 3 is still locked, so its level 1 is not.
        assertTrue(again.isLevelEnabled(1, 2, 5));
        assertFalse(again.isLevelEnabled(1, 2, 6));
        assertFalse(again.isLevelEnabled(1, 3, 1));
        assertEquals(450, again.getScore(2, 1));
        assertEquals(61, again.getTime(2, 1));
    }

    @Test
    public void keepsBestScorePerLevelAndSubmitsTheirSum() {
        MainActivity activity = start();
        ActionResolver resolver = resolver(activity);
        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        // Stores 300 and then 700, so the total is 1000.
        resolver.submitScoreGPGS(1, 1, 300);
        resolver.submitScoreGPGS(1, 2, 700);

        // A lower score leaves the stored 300 and the total 1000 unchanged. The later 500 replaces
        // it: 500 + 700 = 1200.
        resolver.submitScoreGPGS(1, 1, 200);
        assertEquals(300, prefs.getLong("WORLD_1_LEVEL_1", 0));
        assertEquals(1000, prefs.getLong("TOTAL_SCORE", 0));

        resolver.submitScoreGPGS(1, 1, 500);
        assertEquals(500, prefs.getLong("WORLD_1_LEVEL_1", 0));
        assertEquals(700, prefs.getLong("WORLD_1_LEVEL_2", 0));
        assertEquals(1200, prefs.getLong("TOTAL_SCORE", 0));
        // Each submission logs the running total, not the level's score, even when nothing
        // improved.
        assertEquals(List.of("submitScore YOUR_LEADERBOARD_ID 300", "submitScore YOUR_LEADERBOARD_ID 1000",
                "submitScore YOUR_LEADERBOARD_ID 1000", "submitScore YOUR_LEADERBOARD_ID 1200"), gamesLog());
    }

    @Test
    public void playGamesScreensSignInFirstThenStartForResult() throws Exception {
        MainActivity activity = start();
        ActionResolver resolver = resolver(activity);
        // Called off the main thread, the request is posted to the main looper. So it has not
        // signed in when the thread ends, only once the looper idles.
        Thread gameThread = new Thread(resolver::getLeaderboardGPGS);
        gameThread.start();
        gameThread.join();
        assertFalse(resolver.getSignedInGPGS());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(resolver.getSignedInGPGS());
        // The first call only signs in; no screen is started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Once signed in, each call starts its screen at once: request code 100 for the
        // leaderboard, 101 for achievements.
        resolver.getLeaderboardGPGS();
        IntentForResult leaderboard = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARD", leaderboard.intent.getAction());
        assertEquals(100, leaderboard.requestCode);
        resolver.getAchievementsGPGS();
        IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", achievements.intent.getAction());
        assertEquals(101, achievements.requestCode);

        // A new activity's resolver starts signed out. Its call signs in but again starts nothing.
        MainActivity second = start();
        ActionResolver signedOut = resolver(second);
        signedOut.getAchievementsGPGS();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(signedOut.getSignedInGPGS());
        assertNull(shadowOf(second).getNextStartedActivityForResult());

        resolver.unlockAchievementGPGS("achievement_first_world");
        // The other Play Games calls in this test logged nothing under the tag.
        assertEquals(List.of("unlock achievement_first_world"), gamesLog());
    }
}
