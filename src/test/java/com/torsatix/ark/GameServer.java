package com.torsatix.ark;

import com.torsatix.ark.google.GoogleBilling;

import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import okhttp3.mockwebserver.MockWebServer;

/**
 * The game server of the tests, at FUN_GAME_AUTHURL, and a fresh GoogleBilling for each test:
 * its init keeps the first activity for the whole process.
 */
public class GameServer {
    public static final int PORT = 18087;

    public static MockWebServer start() throws Exception {
        Constructor<GoogleBilling> constructor = GoogleBilling.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field instance = GoogleBilling.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, constructor.newInstance());
        MockWebServer server = new MockWebServer();
        server.start(PORT);
        return server;
    }

    public static void stop(ActivityController<appGame> controller, MockWebServer server) throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.shutdown();
    }
}
