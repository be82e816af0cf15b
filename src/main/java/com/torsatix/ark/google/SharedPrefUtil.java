/*
 * Static wrapper that stores, reads and removes string values in one private preferences file.
 */
package com.torsatix.ark.google;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file of the app, given its context by appGame.
 */
public class SharedPrefUtil {
    private static SharedPreferences preferences;

    /**
     * Must run before any other method here; otherwise their calls throw NullPointerException on
     * the unset field.
     */
    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("libArk", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // A missing key reads as the empty string, so an absent value and a stored empty one look
        // the same.
        return preferences.getString(key, "");
    }

    public static void put(String key, String value) {
        // apply writes to disk asynchronously, but getString sees the new value at once.
        preferences.edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
