/*
 * Robolectric tests for FunPackSdk and its KR, SEA and Th variants running on the demo channel.
 * fresh resets each facade to an uninitialised singleton, and the test tries its calls both before
 * and after init. Forwarding is detected by counting DemoImpl's log lines. Init outcomes are
 * collected in codes through the shared listener.
 */
package com.beldafen.superlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.beldafen.superlib.common.PackSdkCode;
import com.beldafen.superlib.component.ComponentFactory;
import com.beldafen.superlib.demo.DemoImpl;
import com.beldafen.superlib.listener.IPackSdkListener;
import com.torsatix.ark.appGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    /**
     * Every init result code the shared listener hears, in order; assertInitialised expects
     * exactly one success.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final IPackSdkListener listener = new IPackSdkListener() {
        public void onInitResult(int code, String msg, Object data) {
            codes.add(code);
        }

        public void onAgreementResult(int code, String msg) {
        }
    };
    private appGame activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(appGame.class).setup().get();
    }

    /** The facades are singletons: each test starts from one that was never initialised. */
    private static <T> T fresh(T facade) throws Exception {
        // Both fields are nulled so the singleton behaves as it did before init. getDeclaredField
        // searches only the facade's own class, not its superclasses, and throws
        // NoSuchFieldException if either field is absent there.
        for (String name : new String[]{"channelSdk", "channelConfigData"}) {
            Field field = facade.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(facade, null);
        }
        return facade;
    }

    /** How many times the demo channel heard this call. */
    private static long heard(String call) {
        // Matching on the call name plus "[" stops one call from counting another that shares its
        // prefix: heard("login") counts "login[...]" lines but not "login2[...]".
        return ShadowLog.getLogsForTag("DemoImpl").stream().filter(l -> l.msg.startsWith(call + "[")).count();
    }

    private void assertInitialised(String channelName) {
        // The listener must have heard exactly one code, INIT_SUCCESS; a second report or a
        // failure would change the list's text.
        assertEquals("[" + PackSdkCode.INIT_SUCCESS + "]", codes.toString());
        assertEquals("demo", channelName);
    }

    @Test
    public void componentFactoryFallsBackToTheDemoChannel() {
        ComponentFactory.getInstance().init(activity);
        // In this test setup the factory's component is DemoImpl, and its config names the demo
        // channel.
        assertTrue(ComponentFactory.getInstance().initComponent() instanceof DemoImpl);
        assertEquals("demo", ComponentFactory.getInstance().getChannelConfigData().getChannel());
    }

    @Test
    public void funPackSdkForwardsOnlyOnceInitialised() throws Exception {
        FunPackSdk sdk = fresh(FunPackSdk.getInstance());
        // Before init, login and exit return without error and reach nothing: DemoImpl logs no
        // line, and the channel name reads as the empty string.
        sdk.login(activity);
        sdk.exit(activity);
        assertEquals("", sdk.getChannelName());
        assertEquals(0, heard("login") + heard("exit"));

        sdk.init(activity, listener);
        assertInitialised(sdk.getChannelName());
        assertEquals("demo", sdk.getChannelConfig().getChannel());
        sdk.login(activity);
        sdk.exit(activity);
        // After init each call is forwarded once: one login line plus one exit line makes 2.
        assertEquals(2, heard("login") + heard("exit"));
    }

    @Test
    public void krForwardsOnlyOnceInitialised() throws Exception {
        FunKRPackSdk sdk = fresh(FunKRPackSdk.getInstance());
        String[] permissions = {Manifest.permission.INTERNET};
        // Before init, openPush does nothing and the push status reads false. hasPermissions
        // answers true without checking grants, even though INTERNET is not yet granted here.
        sdk.openPush(activity, true);
        assertFalse(sdk.getPushServiceStatus(activity));
        assertTrue(sdk.hasPermissions(activity, permissions));
        assertEquals("", sdk.getChannelName());

        sdk.init(activity, listener);
        assertInitialised(sdk.getChannelName());
        sdk.openPush(activity, true);
        assertTrue(sdk.getPushServiceStatus(activity));
        // After init, hasPermissions checks the real grant state: it is false until Robolectric's
        // shadow grants INTERNET, then true.
        assertFalse(sdk.hasPermissions(activity, permissions));
        Shadows.shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        assertTrue(sdk.hasPermissions(activity, permissions));
        sdk.trackAdbrixCohort(2, "tutorial");
        // The cohort call is forwarded once to DemoImpl, which logs it.
        assertEquals(1, heard("trackAdbrixCohort"));
    }

    @Test
    public void krInitReportsFailureOnAnyError() throws Exception {
        FunKRPackSdk sdk = fresh(FunKRPackSdk.getInstance());
        // This listener throws when told of success, to check that init catches an error raised
        // inside its own success report.
        sdk.init(activity, new IPackSdkListener() {
            public void onInitResult(int code, String msg, Object data) {
                codes.add(code);
                if (code == PackSdkCode.INIT_SUCCESS) {
                    throw new IllegalStateException("game failed to start");
                }
            }

            public void onAgreementResult(int code, String msg) {
            }
        });
        // Init reports success, catches the listener's exception and reports INIT_FAILURE through
        // the same listener; the exception never escapes to the test.
        assertEquals("[" + PackSdkCode.INIT_SUCCESS + ", " + PackSdkCode.INIT_FAILURE + "]", codes.toString());
    }

    @Test
    public void seaForwardsOnlyOnceInitialised() throws Exception {
        FunSEAPackSdk sdk = fresh(FunSEAPackSdk.getInstance());
        sdk.bindPhone(activity);
        assertEquals("", sdk.getChannelName());

        sdk.init(activity, listener);
        assertInitialised(sdk.getChannelName());
        sdk.bindPhone(activity);
        assertEquals(1, heard("bindPhone"));
    }

    @Test
    public void thForwardsOnlyOnceInitialised() throws Exception {
        FunThPackSdk sdk = fresh(FunThPackSdk.getInstance());
        sdk.thirdPay(activity, null);
        assertEquals("", sdk.getChannelName());

        sdk.init(activity, listener);
        assertInitialised(sdk.getChannelName());
        sdk.thirdPay(activity, null);
        assertEquals(1, heard("thirdPay"));
    }

    @Test
    public void uncaughtExceptionsStillReachTheEarlierHandler() {
        Thread main = Looper.getMainLooper().getThread();
        Thread.UncaughtExceptionHandler earlier = main.getUncaughtExceptionHandler();
        List<Throwable> heard = new ArrayList<>();
        try {
            // The test's own handler is installed first, so each facade's init finds it as the
            // earlier handler.
            main.setUncaughtExceptionHandler((thread, e) -> heard.add(e));
            FunKRPackSdk.getInstance().init(activity, listener);
            FunSEAPackSdk.getInstance().init(activity, listener);
            FunThPackSdk.getInstance().init(activity, listener);
            Throwable crash = new IllegalStateException("crash");
            // Calling the current handler directly must reach the test's handler exactly once with
            // the same throwable. A wrapper that skipped its predecessor would leave heard empty,
            // and one that called it twice would list crash twice.
            main.getUncaughtExceptionHandler().uncaughtException(main, crash);
            assertEquals(Collections.singletonList(crash), heard);
        } finally {
            // Restores the thread's handler so later tests start from the handler they expect.
            main.setUncaughtExceptionHandler(earlier);
        }
    }
}
