/*
 * Tests HttpService's static calls against a local MockWebServer. Each call gets the server's base
 * URL and a callback that completes a CompletableFuture, and the test waits at most five seconds
 * for it. It checks the recorded request line, method, query parameters and JSON body fields. It
 * also checks which answers make the callback report success.
 */
package com.torsatix.ark.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {
    private final MockWebServer server = new MockWebServer();
    private String base;

    @Before
    public void setUp() throws Exception {
        server.start();
        base = server.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Queues exactly one answer and then blocks on the callback. HttpService appends the notify
     * path to the given base, so the request lands under /game/pay/google/notify.
     */
    private Boolean payNotify(String url, MockResponse answer) throws Exception {
        server.enqueue(answer);
        final CompletableFuture<Boolean> result = new CompletableFuture<>();
        HttpService.payNotify(url, "{\"productId\":\"gem_60\"}", "sig", "order-1", result::complete);
        return result.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void payNotifyIsTrueOnlyOn200Success() throws Exception {
        assertEquals(true, payNotify(base, new MockResponse().setBody("success")));
        RecordedRequest request = server.takeRequest();
        assertEquals("POST /game/pay/google/notify HTTP/1.1", request.getRequestLine());
        JSONObject body = JSON.parseObject(request.getBody().readUtf8());
        assertEquals("sig", body.getString("signature"));
        assertEquals("{\"productId\":\"gem_60\"}", body.getString("responseData"));
        assertEquals("order-1", body.getString("orderId"));

        // A trailing space, status 201, or an empty URL each give false. The empty URL sends
        // nothing, so the server sees three requests, not four.
        assertEquals(false, payNotify(base, new MockResponse().setBody("success ")));
        assertEquals(false, payNotify(base, new MockResponse().setResponseCode(201).setBody("success")));
        assertEquals(false, payNotify("", new MockResponse()));
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void payPurchasedNotifyPostsToTheHostsPurchasedPath() throws Exception {
        server.enqueue(new MockResponse().setBody("success"));
        final CompletableFuture<Boolean> result = new CompletableFuture<>();
        // A base with an extra api/v2/ path still posts to /game/pay/google/purchased, so the path
        // is resolved from the host rather than appended to the given path.
        HttpService.payPurchasedNotify(base + "api/v2/", "{}", "sig", "player-1", result::complete);

        assertEquals(true, result.get(5, TimeUnit.SECONDS));
        RecordedRequest request = server.takeRequest();
        assertEquals("POST /game/pay/google/purchased HTTP/1.1", request.getRequestLine());
        assertEquals("player-1", JSON.parseObject(request.getBody().readUtf8()).getString("playerId"));
    }

    @Test
    public void loginNotifyHandsOnTheBodyOrNull() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        final CompletableFuture<String> result = new CompletableFuture<>();
        HttpService.loginNotify(base, "t0k", result::complete);

        assertEquals("{\"code\":0}", result.get(5, TimeUnit.SECONDS));
        RecordedRequest request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        assertEquals("t0k", request.getRequestUrl().queryParameter("token"));
        assertEquals("/game/account/tlogin", request.getRequestUrl().encodedPath());

        // Once the server is shut down the request fails, and the callback receives null instead
        // of a body.
        server.shutdown();
        final CompletableFuture<String> failed = new CompletableFuture<>();
        HttpService.loginNotify(base, "t0k", failed::complete);
        assertNull(failed.get(5, TimeUnit.SECONDS));
    }
}
