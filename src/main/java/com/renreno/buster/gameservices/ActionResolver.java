/*
 * Abstract base whose subclasses provide game-service sign-in, score submission, achievements and
 * leaderboards. The base itself keeps unlocks and completions as keys in a string set, and scores
 * and times in one map, all held in this object. World 1 is always open and other worlds need
 * unlockWorld. A level is enabled when its world is open and its number is at most three plus the
 * count of completed levels at that difficulty.
 */
package com.renreno.buster.gameservices;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class ActionResolver {

    private static int FREE_LEVELS_PER_WORLD = 3;

    /**
     * Difficulty defaults to 2 until setDifficulty is called.
     */
    private int diff = 2;
    private Set<String> enabledLevels = new HashSet<>();

    public abstract boolean getSignedInGPGS();
    public abstract void loginGPGS();
    public abstract void submitScoreGPGS(int world, int level, int score);
    public abstract void unlockAchievementGPGS(String achievementId);
    public abstract void getLeaderboardGPGS();
    public abstract void getAchievementsGPGS();
    /**
     * Scores and times share this map, told apart by their key prefixes.
     */
    private Map<String, Integer> scores = new HashMap<>();


    public boolean isWorldUnlocked(int world) {
        boolean result = true;
        if (world != 1) {
            String unlockedStr = "world_" + world + "_unlocked";
            result = enabledLevels.contains(unlockedStr);
        }
        return result;
    }

    public void unlockWorld(int world) {
        String unlockedStr = "world_" + world + "_unlocked";
        enabledLevels.add(unlockedStr);
    }

    public void levelCompleted(int difficulty, int world, int level) {
        // Completing at one difficulty also marks every lower one, e.g. difficulty 3 adds keys for
        // 3, 2 and 1; zero or a negative value adds nothing.
        for(;difficulty>0;difficulty--) {
            String levelStr = "diff_" + difficulty + "_world_" + world + "_level_" + level;
            enabledLevels.add(levelStr);
        }
    }

    public boolean isLevelCompleted(int difficulty, int world, int level) {
        String levelStr = "diff_"+difficulty+"_world_" + world + "_level_" + level;
        return enabledLevels.contains(levelStr);
    }

    public boolean isLevelEnabled(int difficulty, int world, int level) {
        boolean result = false;
        if (isWorldUnlocked(world)) {
            int completed = countLevelsCompleted(difficulty, world);
            // Counts completed levels, not which ones, so two completions enable levels 1 to 5
            // even if the completed ones were 4 and 5.
            result = level <= FREE_LEVELS_PER_WORLD + completed;
        }
        return result;
    }

    public int countLevelsCompleted(int difficulty, int world) {
        int result = 0;
        // Only levels 1 to 24 are counted.
        for (int i=1;i<=24;i++) {
            if (isLevelCompleted(difficulty, world, i)) {
                result++;
            }
        }
        return result;
    }

    public void setDifficulty(int diff) {
        this.diff = diff;
    }

    public int getDifficulty() {
        return diff;
    }

    public void setScore(int world, int level, int score) {
        scores.put("score_world_" + world + "_level_" +level, score);
    }

    public int getScore(int world, int level) {
        Integer result = scores.get("score_world_" + world + "_level_" +level);
        // A level with no stored score reads as 0.
        if (result == null) {
            result = 0;
        }
        return result;
    }

    public void setTime(int world, int level, int time) {
        scores.put("time_world_" + world + "_level_" +level, time);
    }

    public int getTime(int world, int level) {
        Integer result = scores.get("time_world_" + world + "_level_" +level);
        if (result == null) {
            result = 0;
        }
        return result;
    }

    public int getMaxLevel() {
        return 100;
    }
}
