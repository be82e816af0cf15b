/*
 * Tests LogUtil's level methods through Robolectric's ShadowLog. Every call is logged with the
 * calling file's name as its tag, and its message is prefixed with the caller's method(File:line).
 */
package com.torsatix.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

    @Test
    public void eachLevelTagsTheCallersFileAndPrefixesItsPlace() {
        Throwable cause = new Exception("cause");
        // Records the line of the next statement, where the first six calls sit; the last six are
        // one line further down.
        int line = new Throwable().getStackTrace()[0].getLineNumber() + 1;
        LogUtil.v("v"); LogUtil.v("v", cause); LogUtil.d("d"); LogUtil.d("d", cause); LogUtil.i("i"); LogUtil.i("i", cause);
        LogUtil.w("w"); LogUtil.w("w", cause); LogUtil.e("e"); LogUtil.e("e", cause); LogUtil.wtf("f"); LogUtil.wtf("f", cause);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LogUtilTest.java");
        assertEquals(12, logs.size());
        String place = "eachLevelTagsTheCallersFileAndPrefixesItsPlace(LogUtilTest.java:";
        assertEquals(place + line + ")v", logs.get(0).msg);
        assertEquals(cause, logs.get(1).throwable);
        assertEquals(place + line + ")i", logs.get(4).msg);
        assertEquals(place + (line + 1) + ")f", logs.get(11).msg);
        String levels = "";
        for (ShadowLog.LogItem item : logs) {
            levels += item.type;
        }
        // The types are android.util.Log priorities VERBOSE(2) through ASSERT(7), two calls each,
        // so wtf logs at priority 7.
        assertEquals("223344556677", levels);
    }

    @Test
    public void concurrentCallersEachKeepTheirOwnPlace() throws Exception {
        Thread other = new Thread(() -> {
            for (int i = 0; i < 10000; i++) LogUtil.i("");
        });
        other.start();
        for (int i = 0; i < 10000; i++) LogUtil.i("");
        other.join();

        // Exactly two distinct messages means each thread's prefix names its own loop's call site,
        // with no mix-up between threads calling at the same time.
        assertEquals(2, ShadowLog.getLogsForTag("LogUtilTest.java").stream().map(l -> l.msg).distinct().count());
    }
}
