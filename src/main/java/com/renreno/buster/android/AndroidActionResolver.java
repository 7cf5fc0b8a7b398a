/*
 * Android side of ActionResolver: it keeps player progress in the activity's private
 * SharedPreferences and passes sign-in, leaderboard and achievement calls to Google Play Games
 * through GameHelper. Each method fetches the preferences from the activity again instead of
 * caching them, and every write goes through an editor committed with apply(). Keys are built from
 * world, level and difficulty numbers, so any two methods that share data must build the same key
 * string. The upper-case WORLD_x_LEVEL_y keys hold best scores, while the score_/time_ keys hold
 * plain last values.
 */
package com.renreno.buster.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;
import com.renreno.buster.gameservices.ActionResolver;

public class AndroidActionResolver extends ActionResolver {

    private MainActivity main;
    private GameHelper gameHelper;

    public AndroidActionResolver (MainActivity main, GameHelper gh) {
        this.main = main;
        this.gameHelper = gh;
    }

    @Override
    public boolean getSignedInGPGS() {
        return gameHelper.isSignedIn();
    }

    @Override
    public void loginGPGS() {
        try {
            // Sign-in is posted to the activity's UI thread, so the try only covers posting the
            // Runnable; an exception thrown later inside run() is not caught here.
            main.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gameHelper.beginUserInitiatedSignIn();
                }
            });
        } catch (Exception e) {
            Log.e ("ERR", e.getMessage(), e);
        }
    }

    @Override
    public void submitScoreGPGS(int world, int level, int score) {

        /* Keep track of best score per level. */

        SharedPreferences prefs = main.getPreferences (Context.MODE_PRIVATE);
        String keyName = "WORLD_" + world + "_LEVEL_" + level;
        String totalKeyName = "TOTAL_SCORE";
        // Missing keys read as 0, so the first score for a level always counts in full.
        long prevScore = prefs.getLong (keyName, 0);
        long prevTotal = prefs.getLong (totalKeyName, 0);

        SharedPreferences.Editor editor = prefs.edit();

        // Grab score and high score, raise the high score if new one is higher.
        long highScore = prevScore;
        long newTotal = prevTotal;
        if (prevScore < score) {
            highScore = score;
            // The total is kept as the sum of each level's best score by swapping the old best for
            // the new one; e.g. prevTotal 500, prevScore 120, score 200 gives highScore 200 and
            // newTotal 580. If score is not higher, both values are written back unchanged.
            newTotal = prevTotal - prevScore + highScore;
        }
        editor.putLong (keyName, highScore);
        editor.putLong (totalKeyName, newTotal);
        // The leaderboard receives the running total rather than this level's score, and it uses
        // the locally computed value, so it does not wait for the asynchronous apply().
        editor.apply();

        // Submit score to Google leaderboard.
        Games.Leaderboards.submitScore (gameHelper.getApiClient(), "YOUR_LEADERBOARD_ID", newTotal );
    }

    @Override
    public void unlockAchievementGPGS(String achievementId) {
        Games.Achievements.unlock(gameHelper.getApiClient(), achievementId);
    }

    @Override
    public void getLeaderboardGPGS() {
        // The leaderboard UI opens only when signed in; otherwise sign-in starts unless one is
        // already connecting, so repeated taps do not start overlapping attempts.
        if (gameHelper.isSignedIn()) {
            main.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(gameHelper.getApiClient(), "YOUR_LEADERBOARD_ID"), 100);
        }
        else if (!gameHelper.isConnecting()) {
            loginGPGS();
        }
    }

    @Override
    public void getAchievementsGPGS() {
        if (gameHelper.isSignedIn()) {
            main.startActivityForResult(Games.Achievements.getAchievementsIntent(gameHelper.getApiClient()), 101);
        } else if (!gameHelper.isConnecting()) {
            loginGPGS();
        }
    }

    @Override
    public boolean isWorldUnlocked (int world) {

        // World 1 is open without any stored key; every other world reads false until unlockWorld
        // has written its flag.
        if (world == 1) {
            return true;
        }

        String keyName = "world_" + world + "_unlocked";

        SharedPreferences prefs = main.getPreferences (Context.MODE_PRIVATE);
        return prefs.getBoolean (keyName, false);
    }

    @Override
    public void unlockWorld (int world) {

        // This key must match the one built in isWorldUnlocked exactly, or the unlock is never
        // seen.
        String keyName = "world_" + world + "_unlocked";

        SharedPreferences prefs = main.getPreferences (Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean (keyName, true);
        editor.apply();
    }

    @Override
    public void levelCompleted (int difficulty, int world, int level) {

        SharedPreferences prefs = main.getPreferences (Context.MODE_PRIVATE);
        // The ad flag and all completion keys share one editor, so the single apply() below
        // commits them together.
        SharedPreferences.Editor editor = prefs.edit();

        // Disable ads once a level is completed.
        editor.putBoolean ("BB_DISABLE_ADDS", true);

        // Mark this level completed on this and every easier difficulty.
        for (int d = difficulty; d > 0; d--) {
            // For difficulty 3 this writes the diff_3, diff_2 and diff_1 keys; a difficulty of 0
            // or less writes no completion key, and only the ad flag is set.
            String keyName = "diff_" + d + "_world_" + world + "_level_" + level;
            editor.putBoolean (keyName, true);
        }

        editor.apply();
    }

    @Override
    public boolean isLevelCompleted (int difficulty, int world, int level) {

        // Only the exact difficulty key is read, so a level finished on a harder setting also
        // reads as completed here because levelCompleted filled in the lower keys.
        String keyName = "diff_" + difficulty + "_world_" + world + "_level_" + level;

        SharedPreferences prefs = main.getPreferences (Context.MODE_PRIVATE);
        return prefs.getBoolean (keyName, false);
    }

    @Override
    public void setDifficulty(int diff) {

        SharedPreferences prefs = main.getPreferences (Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt ("BB_DIFFICULTY", diff);

        editor.apply();

    }

    @Override
    public int getDifficulty() {
        SharedPreferences prefs = main.getPreferences (Context.MODE_PRIVATE);
        // When no difficulty has been saved yet, this returns 2.
        return prefs.getInt ("BB_DIFFICULTY", 2);
    }

    @Override
    public void setScore (int world, int level, int score) {
        SharedPreferences prefs = main.getPreferences (Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // This overwrites the value with no comparison and is stored apart from the best score
        // that submitScoreGPGS keeps.
        editor.putInt ("score_world_" + world + "_level_" + level, score);
        editor.apply();
    }

    @Override
    public int getScore (int world, int level) {
        SharedPreferences prefs = main.getPreferences (Context.MODE_PRIVATE);
        return prefs.getInt ("score_world_" + world + "_level_" + level, 0);
    }

    @Override
    public void setTime (int world, int level, int time) {
        SharedPreferences prefs = main.getPreferences (Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt ("time_world_" + world + "_level_" + level, time);
        editor.apply();
    }

    @Override
    public int getTime (int world, int level) {
        SharedPreferences prefs = main.getPreferences (Context.MODE_PRIVATE);
        return prefs.getInt ("time_world_" + world + "_level_" + level, 0);
    }
}
