package com.google.android.gms.games;

/** Stand-in for the Play Games sign-in's answer (see PlayGames): whether the player is authenticated. */
public class AuthenticationResult {
    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
