package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play Games, which no registry here serves. Scores and achievements are
 * logged under the tag "Games"; the intents name the screen that Play Games would show.
 */
public final class Games {

    public static final class Leaderboards {

        public static void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
            Log.i("Games", "submitScore " + leaderboardId + " " + score);
        }

        public static Intent getLeaderboardIntent(GoogleApiClient apiClient, String leaderboardId) {
            return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
        }
    }

    public static final class Achievements {

        public static void unlock(GoogleApiClient apiClient, String achievementId) {
            Log.i("Games", "unlock " + achievementId);
        }

        public static Intent getAchievementsIntent(GoogleApiClient apiClient) {
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        }
    }
}
