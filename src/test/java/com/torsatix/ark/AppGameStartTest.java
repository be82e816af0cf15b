/*
 * Starts appGame against the test GameServer. Start-up must launch the sign-in activity for result
 * under GoogleHelper.RC_SIGN_IN and report a sign-in failure with code 17 to the server's error
 * path.
 */
package com.torsatix.ark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppGameStartTest {
    private GameServer game;

    @Before
    public void setUp() throws Exception {
        // A new GameServer per test resets the Google singletons and is listening before the
        // activity starts.
        game = new GameServer();
    }

    @After
    public void tearDown() throws Exception {
        // Destroys the activity and frees the fixed port for the next test.
        game.close();
    }

    @Test
    public void startSignsThePlayerIn() throws Exception {
        appGame activity = game.startGame();

        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(signIn);
        assertEquals(GoogleHelper.RC_SIGN_IN, signIn.requestCode);
        assertTrue(game.reported("google sign in failed code: 17"));
    }
}
