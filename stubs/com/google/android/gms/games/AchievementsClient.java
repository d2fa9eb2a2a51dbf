package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for the Play Games achievements client (see PlayGames): with no signed-in player the
 * unanswered calls do nothing and the answered ones fail with SIGN_IN_REQUIRED.
 */
public class AchievementsClient {
    AchievementsClient() {}

    public void unlock(String id) {}

    public Task<Void> unlockImmediate(String id) {
        return PlayGames.signInRequired();
    }

    public void reveal(String id) {}

    public Task<Void> revealImmediate(String id) {
        return PlayGames.signInRequired();
    }

    public void increment(String id, int numSteps) {}

    public Task<Boolean> incrementImmediate(String id, int numSteps) {
        return PlayGames.signInRequired();
    }

    public Task<Intent> getAchievementsIntent() {
        return PlayGames.signInRequired();
    }
}
