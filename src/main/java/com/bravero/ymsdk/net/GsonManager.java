/*
 * Keeps one Gson with default settings, made once at class load, which HttpManager uses to parse
 * every answer.
 */
package com.bravero.ymsdk.net;

import com.google.gson.Gson;

/**
 * The one Gson of the app: JSON keys are the Java field names as they stand.
 */
public class GsonManager {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
