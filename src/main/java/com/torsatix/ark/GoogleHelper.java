/*
 * Connects appGame to the Google sign-in and billing singletons. It keeps the activity for toasts,
 * starts automatic or interactive sign-in, and either keys billing to a player's uid or clears
 * billing and signs in again.
 */
package com.torsatix.ark;

import android.widget.Toast;

import com.beldafen.superlib.common.LoginResult;
import com.torsatix.ark.google.GoogleBilling;
import com.torsatix.ark.google.GoogleLogin;

/**
 * Joins Google sign-in to Play billing for appGame.
 */
public class GoogleHelper {
    /**
     * Request code for the sign-in activity; appGame.onActivityResult forwards only results that
     * carry this code to GoogleLogin.
     */
    public static int RC_SIGN_IN = 9001;
    private final appGame This;

    public GoogleHelper(appGame activity) {
        This = activity;
    }

    public boolean isStringEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public void showToast(String msg) {
        Toast.makeText(This, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * auto: the cached account or a silent sign-in first; else the interactive sign-in.
     */
    public void TryLogin(boolean auto) {
        if (auto) {
            GoogleLogin.getInstance().autoLogin();
        } else {
            GoogleLogin.getInstance().startLogin();
        }
    }

    /**
     * Billing is keyed to the player, and the purchases not yet delivered are sent again.
     */
    public void onGoogleLogined(LoginResult result, String uid) {
        // The uid is set before afterEnterGame runs, so that call already sees this player's
        // identity.
        GoogleBilling.getInstance().setLoginIdentify(uid);
        GoogleBilling.getInstance().afterEnterGame();
    }

    public void onSwitchAccountResult(boolean success) {
        // Billing's session and identity are cleared first, and then the interactive sign-in
        // always starts, whatever success holds.
        GoogleBilling.getInstance().logout();
        GoogleBilling.getInstance().setLoginIdentify(null);
        TryLogin(false);
    }
}
