package com.renreno.buster.desktop;

import com.renreno.buster.gameservices.ActionResolver;

/**
 * There is no Play Games on the desktop: nobody signs in and the game service calls do nothing.
 * Progress stays in ActionResolver's own maps for as long as the game runs.
 */
public class DesktopActionResolver extends ActionResolver {

    @Override
    public boolean getSignedInGPGS() {
        return false;
    }

    @Override
    public void loginGPGS() {
    }

    @Override
    public void submitScoreGPGS(int world, int level, int score) {
    }

    @Override
    public void unlockAchievementGPGS(String achievementId) {
    }

    @Override
    public void getLeaderboardGPGS() {
    }

    @Override
    public void getAchievementsGPGS() {
    }
}
