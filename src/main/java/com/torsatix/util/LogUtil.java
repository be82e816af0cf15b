/*
 * Android logging wrapper that tags each message with the calling source file and prefixes it with
 * the caller's method, file and line. Each public level method first asks isDebuggable, then
 * captures a stack trace, and generateTag copies the caller's frame into the shared static fields.
 * createLog then formats those fields, and the android.util.Log call uses the file name as its
 * tag. The fields are written and read within one synchronized call, so generateTag and createLog
 * must run in that order inside the lock.
 */
package com.torsatix.util;

import android.util.Log;

public class LogUtil {

    // Shared by every caller: each log method holds the class lock from capture to use.
    static int mLineNumber;
    static String mFileName;
    static String mMethodName;

    /**
     * Index 0 is the log method that built the Throwable, and index 1 is the code that called it,
     * so this only works when called directly from a v/d/i/w/e/wtf method. Another wrapper in
     * between would report the wrong frame. getFileName can be null and getLineNumber negative
     * when debug info is missing.
     */
    private static void generateTag(StackTraceElement[] caller) {
        mFileName = caller[1].getFileName();
        mMethodName = caller[1].getMethodName();
        mLineNumber = caller[1].getLineNumber();
    }

    private static String createLog( String logMsg ) {

        StringBuffer buffer = new StringBuffer();
        buffer.append(mMethodName);
        buffer.append("(");
        buffer.append(mFileName);
        buffer.append(":");
        buffer.append(mLineNumber);
        buffer.append(")");
        buffer.append(logMsg);
        return buffer.toString();
    }

    public static synchronized void v(String message) {
        // The level check comes before the stack capture, so the costly Throwable is built only
        // when the level is enabled.
        if (isDebuggable(Log.VERBOSE)) {
            generateTag(new Throwable().getStackTrace());
            Log.v(mFileName, createLog(message));
        }
    }

    public static synchronized void v(String message, Throwable throwable) {
        if (isDebuggable(Log.VERBOSE)) {
            generateTag(new Throwable().getStackTrace());
            Log.v(mFileName, createLog(message), throwable);
        }
    }

    public static synchronized void d(String message) {
        if (isDebuggable(Log.DEBUG)) {
            generateTag(new Throwable().getStackTrace());
            Log.d(mFileName, createLog(message));
        }
    }

    public static synchronized void d(String message, Throwable throwable) {
        if (isDebuggable(Log.DEBUG)) {
            generateTag(new Throwable().getStackTrace());
            Log.d(mFileName, createLog(message), throwable);
        }
    }

    public static synchronized void i(String message) {
        if (isDebuggable(Log.INFO)) {
            generateTag(new Throwable().getStackTrace());
            Log.i(mFileName, createLog(message));
        }
    }

    public static synchronized void i(String message, Throwable throwable) {
        if (isDebuggable(Log.INFO)) {
            generateTag(new Throwable().getStackTrace());
            Log.i(mFileName, createLog(message), throwable);
        }
    }

    public static synchronized void w(String message) {
        if (isDebuggable(Log.WARN)) {
            generateTag(new Throwable().getStackTrace());
            Log.w(mFileName, createLog(message));
        }
    }

    public static synchronized void w(String message, Throwable throwable) {
        if (isDebuggable(Log.WARN)) {
            generateTag(new Throwable().getStackTrace());
            Log.w(mFileName, createLog(message), throwable);
        }
    }

    public static synchronized void e(String message) {
        if (isDebuggable(Log.ERROR)) {
            generateTag(new Throwable().getStackTrace());
            Log.e(mFileName, createLog(message));
        }
    }

    public static synchronized void e(String message, Throwable throwable) {
        if (isDebuggable(Log.ERROR)) {
            generateTag(new Throwable().getStackTrace());
            Log.e(mFileName, createLog(message), throwable);
        }
    }

    /**
     * wtf is gated on Log.ASSERT, the highest level.
     */
    public static synchronized void wtf(String message) {
        if (isDebuggable(Log.ASSERT)) {
            generateTag(new Throwable().getStackTrace());
            Log.wtf(mFileName, createLog(message));
        }
    }

    public static synchronized void wtf(String message, Throwable throwable) {
        if (isDebuggable(Log.ASSERT)) {
            generateTag(new Throwable().getStackTrace());
            Log.wtf(mFileName, createLog(message), throwable);
        }
    }

    // Logging is enabled for every level.
    public static boolean isDebuggable(int level) {
        // The level argument is ignored, so every call pays for the stack capture.
        return true;
    }
}
