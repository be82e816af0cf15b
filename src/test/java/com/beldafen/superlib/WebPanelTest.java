/*
 * Checks that FunPackSdk and the KR, SEA and Th facades all show a URL in the same kind of web
 * panel over the game. The Facade table puts the four singletons behind one interface, so a single
 * test runs each in turn on a new activity. A second URL replaces the first panel, and the close
 * button removes it and calls back. Where a facade has onDestory, that call removes an open panel.
 */
package com.beldafen.superlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.beldafen.superlib.listener.IPackSdkListener;
import com.beldafen.superlib.widget.NativePanelClickEvent;
import com.torsatix.ark.appGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPanelTest {
    /**
     * Ignores every result; init is called only to put each facade in its initialised state.
     */
    private static final IPackSdkListener LISTENER = new IPackSdkListener() {
        public void onInitResult(int code, String msg, Object data) {
        }

        public void onAgreementResult(int code, String msg) {
        }
    };

    /** One facade's init, toUrl, toUrlWithCallback and onDestory (null: it has none). */
    private interface Facade {
        void init(appGame a);

        void toUrl(appGame a, String url);

        void toUrlWithCallback(appGame a, String url, NativePanelClickEvent callback);

        /**
         * Returns a Runnable instead of calling onDestory, so the test can both see whether a
         * facade has onDestory and run it later.
         */
        Runnable onDestory(appGame a);
    }

    private final Facade[] facades = {
            new Facade() {
                public void init(appGame a) { FunPackSdk.getInstance().init(a, LISTENER); }
                public void toUrl(appGame a, String url) { FunPackSdk.getInstance().toUrl(a, url); }
                public void toUrlWithCallback(appGame a, String url, NativePanelClickEvent cb) { FunPackSdk.getInstance().toUrlWithCallback(a, url, cb); }
                // FunPackSdk has no onDestory here, so the destroy step is skipped for it.
                public Runnable onDestory(appGame a) { return null; }
            },
            new Facade() {
                public void init(appGame a) { FunKRPackSdk.getInstance().init(a, LISTENER); }
                public void toUrl(appGame a, String url) { FunKRPackSdk.getInstance().toUrl(a, url); }
                public void toUrlWithCallback(appGame a, String url, NativePanelClickEvent cb) { FunKRPackSdk.getInstance().toUrlWithCallback(a, url, cb); }
                public Runnable onDestory(final appGame a) { return () -> FunKRPackSdk.getInstance().onDestory(a); }
            },
            new Facade() {
                public void init(appGame a) { FunSEAPackSdk.getInstance().init(a, LISTENER); }
                public void toUrl(appGame a, String url) { FunSEAPackSdk.getInstance().toUrl(a, url); }
                public void toUrlWithCallback(appGame a, String url, NativePanelClickEvent cb) { FunSEAPackSdk.getInstance().toUrlWithCallback(a, url, cb); }
                public Runnable onDestory(final appGame a) { return () -> FunSEAPackSdk.getInstance().onDestory(a); }
            },
            new Facade() {
                public void init(appGame a) { FunThPackSdk.getInstance().init(a, LISTENER); }
                public void toUrl(appGame a, String url) { FunThPackSdk.getInstance().toUrl(a, url); }
                public void toUrlWithCallback(appGame a, String url, NativePanelClickEvent cb) { FunThPackSdk.getInstance().toUrlWithCallback(a, url, cb); }
                public Runnable onDestory(final appGame a) { return () -> FunThPackSdk.getInstance().onDestory(a); }
            },
    };

    /** Whether this view is the web panel, holding the WebView and the close button. */
    private static boolean isPanel(View view) {
        // A panel is any ViewGroup whose first child is a WebView; the test treats its second
        // child as the close button.
        return view instanceof ViewGroup && ((ViewGroup) view).getChildAt(0) instanceof WebView;
    }

    /** The panel over the game: the content's last child, when it is the panel. */
    private static ViewGroup panel(appGame activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // On an empty content this is getChildAt(-1), which returns null, and isPanel(null) is
        // false, so the result is null, just as when no panel is on top.
        View last = content.getChildAt(content.getChildCount() - 1);
        return isPanel(last) ? (ViewGroup) last : null;
    }

    @Test
    public void eachFacadeShowsTheUrlAndItsCloseButtonCallsBack() {
        for (Facade facade : facades) {
            // A new activity per facade keeps one facade's panels out of the next facade's checks.
            appGame activity = Robolectric.buildActivity(appGame.class).setup().get();
            facade.init(activity);
            // A one-element array lets the lambda count clicks, which a local int captured by the
            // lambda could not do.
            final int[] clicks = {0};

            facade.toUrl(activity, "https://game.example/notice");
            facade.toUrlWithCallback(activity, "https://game.example/event", () -> clicks[0]++);
            ViewGroup panel = panel(activity);
            assertEquals("https://game.example/event", shadowOf((WebView) panel.getChildAt(0)).getLastLoadedUrl());
            ViewGroup content = activity.findViewById(android.R.id.content);
            assertSame(panel, content.getChildAt(content.getChildCount() - 1));
            // Only one panel is left in the content, so the first panel was removed when the
            // second opened rather than left under it.
            assertEquals(1, countPanels(content));

            // Child 1 is the close button: one click removes the panel and runs the callback once.
            panel.getChildAt(1).performClick();
            assertNull(panel(activity));
            assertEquals(1, clicks[0]);

            Runnable onDestory = facade.onDestory(activity);
            if (onDestory != null) {
                // A panel opened without a callback is left up so that onDestory has one to
                // remove.
                facade.toUrl(activity, "https://game.example/notice");
                onDestory.run();
                assertNull(panel(activity));
                // The count stays 1: onDestory removes the panel without running the earlier
                // callback.
                assertEquals(1, clicks[0]);
            }
        }
    }

    private static int countPanels(ViewGroup content) {
        // Counts panels among all of the content's children, not just the top one, so a panel left
        // underneath is still caught.
        int panels = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (isPanel(content.getChildAt(i))) {
                panels++;
            }
        }
        return panels;
    }
}
