/*
 * Tests the GoogleLogin sign-in flow in the game activity that GameServer starts. setUp expects
 * the silent sign-in at startup to fail and an interactive sign-in to be started for result under
 * GoogleHelper.RC_SIGN_IN. The tests hand results back through the shadow activity, call
 * autoLogin, bindAccount and logout, and check whether another sign-in is launched. The signed-in
 * player is observed through GoogleBilling.pay. Without a player it shows the player-not-init
 * toast. With one it reaches the Play connection and shows the cannot-connect toast.
 */
package com.torsatix.ark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Status;
import com.torsatix.ark.google.GoogleBilling;
import com.torsatix.ark.google.GoogleLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {
    private GameServer game;
    private appGame activity;
    private Intent signInIntent;

    @Before
    public void setUp() throws Exception {
        game = new GameServer();
        activity = game.startGame();
        // The start: the silent sign-in failed and the interactive one was started.
        signInIntent = assertSignInStarted();
        assertTrue(game.reported("google sign in failed code: 17"));
    }

    @After
    public void tearDown() throws Exception {
        game.close();
    }

    private Intent assertSignInStarted() {
        // getNextStartedActivityForResult consumes the recorded start, so a later call sees only
        // newer launches; the asserts fail when nothing was started or the request code differs.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(signIn);
        assertEquals(GoogleHelper.RC_SIGN_IN, signIn.requestCode);
        return signIn.intent;
    }

    /** What the sign-in activity hands back for this account. */
    public static Intent signInResult(String playerId) {
        // Pairs an account with the larger expiry and a success status, which the login code
        // treats as a completed sign-in.
        return new Intent().putExtra("googleSignInAccount", account(playerId, 4102444800L)).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    /**
     * The player id is passed twice, and expirationSeconds decides whether autoLogin accepts the
     * cached account.
     */
    private static GoogleSignInAccount account(String playerId, long expirationSeconds) {
        return GoogleSignInAccount.zaa(playerId, "id-token", "player@game.example",
                null, null, null, null, expirationSeconds, playerId, new HashSet<>());
    }

    private void signIn(String playerId) {
        shadowOf(activity).receiveResult(signInIntent, Activity.RESULT_OK, signInResult(playerId));
        // Running the looper's pending tasks makes the player id take effect before the test's
        // next call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String payToast() {
        GoogleBilling.getInstance().pay("gem_60", "order-1", false);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void failedResultIsReportedAndSignInStartsAgain() throws Exception {
        // A canceled result carrying an empty intent counts as a failure: its code is reported and
        // sign-in is launched again.
        shadowOf(activity).receiveResult(signInIntent, Activity.RESULT_CANCELED, new Intent());

        assertTrue(game.reported("google sign in failed code: 8"));
        assertSignInStarted();
    }

    @Test
    public void signedInPlayerKeysBilling() throws Exception {
        assertEquals(activity.getStringResourceByName("str_fun_sdk_player_id_not_init"), payToast());
        signIn("player-1");

        // A successful sign-in launches no further sign-in, and pay now has a player.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(activity.getStringResourceByName("str_fun_sdk_pay_cannot_connect_google"), payToast());
    }

    @Test
    public void autoLoginTakesTheCachedAccountOnlyWhileItsTokenIsValid() throws Exception {
        // zbn is GMS's sign-in cache, which getLastSignedInAccount reads.
        zbn cache = zbn.zbc(activity);
        try {
            // An account with expiry 1 is rejected, so autoLogin falls back to the interactive
            // sign-in, which starts only after queued work runs; hence settle.
            cache.zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account("player-1", 1L));
            GoogleLogin.getInstance().autoLogin();
            GameServer.settle(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
            assertSignInStarted();

            // With the larger expiry the cached account is taken directly: nothing is launched,
            // and the player id is set for billing.
            cache.zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account("player-1", 4102444800L));
            GoogleLogin.getInstance().autoLogin();
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
            assertEquals(activity.getStringResourceByName("str_fun_sdk_pay_cannot_connect_google"), payToast());
        } finally {
            cache.zbd();
        }
    }

    @Test
    public void bindAccountFallsBackToTheInteractiveSignIn() throws Exception {
        GoogleLogin.getInstance().bindAccount();
        // bindAccount does not start the sign-in synchronously; it appears only after settle lets
        // queued work run.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        GameServer.settle(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertSignInStarted();
    }

    @Test
    public void logoutSwitchesAccount() throws Exception {
        signIn("player-1");
        // Logout clears the player and starts a fresh sign-in, so pay falls back to the
        // player-not-init toast.
        GoogleLogin.getInstance().logout();
        GameServer.settle(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        assertSignInStarted();
        assertEquals(activity.getStringResourceByName("str_fun_sdk_player_id_not_init"), payToast());
    }
}
