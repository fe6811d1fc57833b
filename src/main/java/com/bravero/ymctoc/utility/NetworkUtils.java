/*
 * Answers two connectivity questions from the active network that the connectivity service
 * reports. The service is read through the application instance, so no activity is needed.
 */
package com.bravero.ymctoc.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bravero.ymctoc.YmApp;

/**
 * The app's network state, read from the application context.
 */
public class NetworkUtils {

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) YmApp.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both give null, and both checks read that as not
        // connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWIfi() {
        NetworkInfo info = getActiveNetworkInfo();
        // Counts as Wi-Fi only when that network is also connected; a Wi-Fi network still
        // connecting answers false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
