/*
 * Tests FunPackSdk's helpers in Robolectric. toUrl2 posts to a MockWebServer, and its failures are
 * only logged under the FunPackSdk tag. joinQQGroup launches the key's URI, or only logs when
 * nothing handles it. The dp/px conversions are checked at a fixed density.
 */
package com.beldafen.superlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;

import com.torsatix.ark.appGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class FunPackSdkToolsTest {

    @Test
    public void toUrl2PostsToTheUrlWithoutSpaces() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("ok"));
        server.start();
        try {
            appGame activity = Robolectric.buildActivity(appGame.class).setup().get();
            // The URL gets literal spaces in both path and query. server.url encodes the space as
            // %20, which is turned back into a space, and then "?id= 7" is added. The recorded
            // path "/stat/click?id=7" therefore shows that toUrl2 removed every space.
            String url = server.url("/stat/ click").toString().replace("%20", " ") + "?id= 7";
            FunPackSdk.getInstance().toUrl2(activity, url);

            // Waits up to 5 s for the request; a timeout gives null, and the next line then fails.
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("POST", request.getMethod());
            assertEquals("/stat/click?id=7", request.getPath());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void toUrl2FailureIsOnlyLogged() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(500));
        server.start();
        String url = server.url("/stat").toString();
        try {
            FunPackSdk.getInstance().toUrl2(Robolectric.buildActivity(appGame.class).setup().get(), url);
            // Polls the log up to 50 times at 100 ms, about 5 s, because the failure is logged
            // only after the server's 500 answer arrives.
            for (int i = 0; i < 50 && !logged("step1 error url:" + url); i++) {
                Thread.sleep(100);
            }
            // Only a log line is expected; toUrl2 threw nothing to the test.
            assertTrue(logged("step1 error url:" + url));
        } finally {
            server.shutdown();
        }
    }

    private static boolean logged(String message) {
        // Exact message match under the FunPackSdk tag, so a longer line with the same start does
        // not count.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FunPackSdk")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void joinQQGroupStartsTheKeysUriAndOnlyLogsWithoutAnApp() {
        appGame activity = Robolectric.buildActivity(appGame.class).setup().get();
        String key = "mqqopensdkapi://bizAgent/qm/qr?url=https%3A%2F%2Fqm.qq.com%2Fq%2Fabc";
        FunPackSdk.getInstance().joinQQGroup(activity, key);
        // joinQQGroup starts an Intent whose data is the key parsed as a URI.
        assertEquals(Uri.parse(key), shadowOf(activity).getNextStartedActivity().getData());

        // From here on, Robolectric's startActivity throws ActivityNotFoundException when no
        // activity resolves the Intent, as on a device where nothing handles the URI.
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        FunPackSdk.getInstance().joinQQGroup(activity, key);
        // The second call starts nothing and only logs, so the exception is caught inside
        // joinQQGroup.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(logged("joinQQGroup error"));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void dpAndPxRoundToTheNearestForTheDensity() {
        appGame activity = Robolectric.buildActivity(appGame.class).setup().get();
        // xxhdpi means density 3: 142 dp is 426 px, and 0.5 dp is 1.5 px, which rounds up to 2.
        assertEquals(426, FunPackSdk.dp2px(activity, 142));
        assertEquals(2, FunPackSdk.dp2px(activity, 0.5f));
        // In the other direction, 300 px is 100 dp. 302 px is 100.67 and rounds to 101, and 1 px
        // is 0.33 and rounds to 0, so conversions round to the nearest value rather than truncate.
        assertEquals(100, FunPackSdk.px2dp(activity, 300));
        assertEquals(101, FunPackSdk.px2dp(activity, 302));
        assertEquals(0, FunPackSdk.px2dp(activity, 1));
    }
}
