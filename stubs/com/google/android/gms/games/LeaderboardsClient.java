package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for the Play Games leaderboards client (see PlayGames): with no signed-in player a score
 * sent without an answer goes nowhere, and the answered calls fail with SIGN_IN_REQUIRED.
 */
public class LeaderboardsClient {
    LeaderboardsClient() {}

    public void submitScore(String leaderboardId, long score) {}

    public Task<Void> submitScoreImmediate(String leaderboardId, long score) {
        return PlayGames.signInRequired();
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return PlayGames.signInRequired();
    }
}
