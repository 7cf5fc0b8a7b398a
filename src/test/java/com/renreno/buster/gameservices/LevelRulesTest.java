/*
 * Checks the level and world rules of the desktop ActionResolver: how many levels open at each
 * difficulty, how one completion also counts at easier difficulties, how worlds unlock, and how
 * scores and times default and are stored. Each test calls the resolver and reads the result
 * straight back.
 */
package com.renreno.buster.gameservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renreno.buster.desktop.DesktopActionResolver;

import org.junit.Test;

public class LevelRulesTest {

    /**
     * JUnit makes a new test object for each test method, so each test gets its own resolver
     * instance.
     */
    private final ActionResolver resolver = new DesktopActionResolver();

    @Test
    public void levelsOpenThreeAtFirstAndOneMorePerLevelCompletedAtThatDifficulty() {
        assertTrue(resolver.isLevelEnabled(2, 1, 3));
        assertFalse(resolver.isLevelEnabled(2, 1, 4));

        resolver.levelCompleted(2, 1, 1);
        resolver.levelCompleted(2, 1, 2);
        assertEquals(2, resolver.countLevelsCompleted(2, 1));
        // Three levels are open at first, plus one for each level counted as completed at
        // difficulty 2: 3 + 2 = 5, so level 5 opens and level 6 stays shut.
        assertTrue(resolver.isLevelEnabled(2, 1, 5));
        assertFalse(resolver.isLevelEnabled(2, 1, 6));
        // A harder difficulty counts only what was completed at it.
        assertFalse(resolver.isLevelEnabled(3, 1, 4));
    }

    @Test
    public void completingALevelMarksEveryEasierDifficultyOnly() {
        resolver.levelCompleted(3, 1, 4);
        assertTrue(resolver.isLevelCompleted(3, 1, 4));
        assertTrue(resolver.isLevelCompleted(2, 1, 4));
        assertTrue(resolver.isLevelCompleted(1, 1, 4));
        // Completing level 4 at difficulty 3 marks difficulties 3, 2 and 1. It marks neither
        // difficulty 4 nor the same level number in world 2.
        assertFalse(resolver.isLevelCompleted(4, 1, 4));
        assertFalse(resolver.isLevelCompleted(3, 2, 4));
    }

    @Test
    public void worldOneIsAlwaysOpenAndAnotherOnlyOnceUnlocked() {
        assertTrue(resolver.isWorldUnlocked(1));
        assertFalse(resolver.isWorldUnlocked(2));
        assertFalse(resolver.isLevelEnabled(2, 2, 1));

        resolver.unlockWorld(2);
        assertTrue(resolver.isWorldUnlocked(2));
        assertTrue(resolver.isLevelEnabled(2, 2, 1));
    }

    @Test
    public void unrecordedScoresAndTimesReadZeroAndAreKeptApart() {
        assertEquals(0, resolver.getScore(1, 1));
        assertEquals(0, resolver.getTime(1, 1));

        resolver.setScore(1, 1, 1200);
        resolver.setTime(1, 1, 123);
        assertEquals(1200, resolver.getScore(1, 1));
        assertEquals(123, resolver.getTime(1, 1));
        assertEquals(0, resolver.getScore(1, 2));
    }
}
