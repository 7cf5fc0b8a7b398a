package com.google.example.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play Games' GameHelper, which no registry here serves. There is no account
 * to sign in with: a sign-in asked for succeeds at once, and nothing is ever connecting.
 */
public class GameHelper {

    private final GoogleApiClient apiClient = new GoogleApiClient();
    private boolean signedIn = false;

    public GameHelper(Activity activity) {
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public boolean isConnecting() {
        return false;
    }

    public void beginUserInitiatedSignIn() {
        signedIn = true;
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }
}
