/*
 * Robolectric tests of the splash overlays shown by FunPackSdk and FunKRPackSdk. show checks that
 * the overlay is added to the content view, runs the paused main looper 7 s ahead, and checks that
 * the overlay is gone. Meanwhile the callback records each animation event with its whole-second
 * time and the overlay's state.
 */
package com.beldafen.superlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.beldafen.superlib.listener.ISplashCallback;
import com.torsatix.ark.appGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /** What the callback heard: the event, its time after the splash was shown, what the overlay showed. */
    private final List<String> heard = new ArrayList<>();
    private appGame activity;
    private ViewGroup content;
    private ViewGroup splash;
    private long shownAt;

    private final ISplashCallback callback = new ISplashCallback() {
        public void onAnimationStart(Animation animation) {
            // Children 0 and 1 are the image and the notice. Their visibility is recorded as
            // View's int constants, where 8 is GONE and 0 is VISIBLE.
            heard.add("start " + elapsed() + " image " + splash.getChildAt(0).getVisibility()
                    + " notice " + splash.getChildAt(1).getVisibility());
        }

        public void onAnimationEnd(Animation animation) {
            // Records whether the overlay still has a parent when the animation ends; false means
            // it was removed by then.
            heard.add("end " + elapsed() + " attached " + (splash.getParent() != null));
        }

        public void onAnimationRepeat(Animation animation) {
            heard.add("repeat");
        }
    };

    private long elapsed() {
        // Integer division truncates to whole seconds, so anything from 3.0 to 3.999 s reads 3.
        return (SystemClock.uptimeMillis() - shownAt) / 1000;
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(appGame.class).setup().get();
        content = activity.findViewById(android.R.id.content);
    }

    private void show(Runnable showSplash) {
        // The overlay is expected as the one new child, at the index just past the children the
        // content had before.
        int before = content.getChildCount();
        shownAt = SystemClock.uptimeMillis();
        showSplash.run();
        assertEquals(before + 1, content.getChildCount());
        splash = (ViewGroup) content.getChildAt(before);
        // The image must be visible and have a drawable as soon as the splash is shown, before any
        // time passes.
        assertEquals(View.VISIBLE, splash.getChildAt(0).getVisibility());
        assertNotNull(splash.getChildAt(0).getBackground());
        // Advancing the looper's clock 7 s runs every animation frame and posted removal; the
        // FunPackSdk splash needs 6 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // The child count is back to where it started: the overlay removes itself and leaves
        // nothing behind.
        assertEquals(before, content.getChildCount());
    }

    @Test
    public void funPackSplashShowsImageThenNoticeThenGoes() {
        show(new Runnable() {
            public void run() {
                FunPackSdk.getInstance().showSplash(activity, callback);
            }
        });
        // The notice's fade starts once the image's 3 s fade is over, and lasts 3 s more.
        assertEquals("[start 3 image 8 notice 0, end 6 attached false]", heard.toString());
    }

    @Test
    public void krSplashFadesInThenGoes() {
        show(new Runnable() {
            public void run() {
                FunKRPackSdk.getInstance().showSplash(activity, callback);
            }
        });
        // Only an end at 3 s is heard. The KR splash's callback gets no start event, and the
        // overlay is already detached when it ends.
        assertEquals("[end 3 attached false]", heard.toString());
    }
}
