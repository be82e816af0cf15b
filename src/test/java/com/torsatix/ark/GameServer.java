/*
 * The constructor clears both Google singletons and starts MockWebServer with a path-based
 * dispatcher. startGame launches the activity and settles until sign-in has started. next and
 * reported read requests in arrival order and consume those they skip. close tears down the
 * activity and then the server.
 */
package com.torsatix.ark;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torsatix.ark.google.GoogleBilling;
import com.torsatix.ark.google.GoogleLogin;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The game server of the tests, at FUN_GAME_AUTHURL, and appGame started against it. GoogleLogin
 * and GoogleBilling keep the first activity they are given, so each test starts them afresh.
 */
public class GameServer {
    /**
     * Fixed rather than chosen by MockWebServer, because the game reaches the server at a set
     * address.
     */
    public static final int PORT = 18087;
    /** The body that game/pay/google/notify answers; every other path answers "ok". */
    public volatile String notifyAnswer = "success";
    public final MockWebServer server = new MockWebServer();
    private ActivityController<appGame> controller;

    public GameServer() throws Exception {
        // Releases whatever activity GoogleLogin kept from an earlier test.
        GoogleLogin.getInstance().onDestroy();
        // GoogleBilling's constructor is private, so reflection builds a new instance and stores
        // it in the static field instance, replacing the old singleton.
        Constructor<GoogleBilling> constructor = GoogleBilling.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field instance = GoogleBilling.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, constructor.newInstance());
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Matching on the path prefix means requests to notify that carry a query string
                // still get notifyAnswer.
                boolean notify = request.getPath().startsWith("/game/pay/google/notify");
                return new MockResponse().setBody(notify ? notifyAnswer : "ok");
            }
        });
        server.start(PORT);
    }

    public appGame startGame() throws InterruptedException {
        controller = Robolectric.buildActivity(appGame.class).setup();
        // Waits until appGame has started an activity for result. settle gives up after about 3 s,
        // and the activity is returned either way.
        settle(() -> shadowOf(controller.get()).peekNextStartedActivityForResult() != null);
        return controller.get();
    }

    /** The next request to a path that starts with this one, skipping others; null after 3 s. */
    public RecordedRequest next(String path) throws InterruptedException {
        // One deadline covers the whole search, so skipped requests do not extend the 3 s. Each
        // skipped request is consumed and no later call sees it.
        long end = System.currentTimeMillis() + 3000;
        for (RecordedRequest request; (request = server.takeRequest(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (request.getPath().startsWith(path)) {
                return request;
            }
        }
        return null;
    }

    /** Whether an error report with this message reaches the server within 3 s. */
    public boolean reported(String message) throws Exception {
        // Each call to next has its own 3 s window, so non-matching error reports keep the search
        // going; the result is false once next finds no more reports.
        for (RecordedRequest request; (request = next("/game/error?data=")) != null; ) {
            // The message arrives URL-encoded in the query, so the path is decoded before the
            // search.
            if (URLDecoder.decode(request.getPath(), "UTF-8").contains(message)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds, as answers come back from other threads. */
    public static void settle(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(30);
            // Idling delivers callbacks that other threads posted to the main looper. The 100
            // rounds of 30 ms bound the wait to about 3 s, after which settle returns without
            // failing.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public void close() throws Exception {
        if (controller != null) {
            // Destroying the activity runs appGame.onDestroy, which releases GoogleLogin and
            // GoogleBilling before the server stops.
            controller.pause().stop().destroy();
        }
        server.shutdown();
    }
}
