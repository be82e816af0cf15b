package com.torsatix.ark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AppGameStartTest {
    private MockWebServer server;
    private ActivityController<appGame> controller;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
    }

    @After
    public void tearDown() throws Exception {
        GameServer.stop(controller, server);
    }

    @Test
    public void startSignsThePlayerIn() throws Exception {
        controller = Robolectric.buildActivity(appGame.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult signIn = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertNotNull(signIn);
        assertEquals(GoogleHelper.RC_SIGN_IN, signIn.requestCode);
        RecordedRequest error = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull(error);
        assertTrue(error.getPath().startsWith("/game/error?data="));
    }
}
