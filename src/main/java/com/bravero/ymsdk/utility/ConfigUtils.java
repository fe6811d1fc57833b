/*
 * Static wrappers around one SharedPreferences file, shared by the whole app. Every write goes
 * through apply(), so it returns before the value reaches disk, while reads through this class see
 * it at once.
 */
package com.bravero.ymsdk.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file. {@link #initPreferences} must run first;
 * before it, reads give their defaults and writes are dropped.
 */
public class ConfigUtils {

    /**
     * Replaced on each initPreferences call, so a second call with another name switches every
     * later read and write to that file.
     */
    private static SharedPreferences preferences;

    public static void initPreferences(Context context, String name) {
        // The application context keeps this static field from holding an activity.
        preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return preferences == null ? defValue : preferences.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }

    public static int getInt(String key, int defValue) {
        return preferences == null ? defValue : preferences.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        if (preferences != null) {
            preferences.edit().putInt(key, value).apply();
        }
    }

    public static boolean getBoolean(String key) {
        // A missing key, like an uninitialised store, reads as false.
        return preferences != null && preferences.getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        if (preferences != null) {
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    public static void remove(String key) {
        if (preferences != null) {
            preferences.edit().remove(key).apply();
        }
    }

    public static void clear() {
        if (preferences != null) {
            // Clears every key in the current file, not only the ones set through this class.
            preferences.edit().clear().apply();
        }
    }
}
