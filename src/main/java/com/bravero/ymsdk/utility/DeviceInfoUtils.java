/*
 * Reads display metrics, package data and ids from Android system services. Metrics fall back to
 * the system resources when no context is given. getDeviceId keeps its fallback id in its own
 * preferences file, apart from ConfigUtils, so it works before initPreferences.
 */
package com.bravero.ymsdk.utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.UUID;

/**
 * Facts of the device: display metrics, the app's package and version, and ids.
 */
public class DeviceInfoUtils {

    /**
     * The separate preferences file and key that hold the fallback id.
     */
    private static final String PREFS_NAME = "ymsdk_device";
    private static final String KEY_INSTALL_ID = "install_id";

    /** The display's metrics; without a context (a field set up before attach), the system's. */
    private static DisplayMetrics metrics(Context context) {
        return (context == null ? Resources.getSystem() : context.getResources()).getDisplayMetrics();
    }

    /** Converts dip to pixels, rounded: 4dip at density 2 gives 8. */
    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before truncating rounds half up for positive values: 1.3dip at density 3 is
        // 3.9, which gives 4.
        return (int) (dip * metrics(context).density + 0.5f);
    }

    /** Screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    /** Screen height in pixels. */
    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static float getScreenDensity(Context context) {
        return metrics(context).density;
    }

    public static int getScreenDensityDpi(Context context) {
        return metrics(context).densityDpi;
    }

    public static float getScreenScaledDensity(Context context) {
        return metrics(context).scaledDensity;
    }

    /** Height of the status bar in pixels: the top of the window's visible frame, else the system dimension. */
    public static int getStatusHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // top is 0 before the window is laid out or when it covers the status bar, so the system
        // dimension is used instead.
        if (frame.top > 0) {
            return frame.top;
        }
        // getIdentifier returns 0 when no such resource exists, so the result is then 0.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // 0 when the package cannot be looked up.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // "" when the package cannot be looked up.
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The device's Android id; where there is none, an id made once for this installation and
     * kept from then on.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // android.text.TextUtils here, not the net.utils one; both treat null and "" as empty.
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        // Only reached when the system gives no Android id.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        id = prefs.getString(KEY_INSTALL_ID, null);
        if (TextUtils.isEmpty(id)) {
            // A random UUID without dashes: 32 hex digits. It is kept on first use, so later calls
            // return the same value until app data is cleared.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_INSTALL_ID, id).apply();
        }
        return id;
    }

    /** MAC address of the Wi-Fi interface, or "" where it cannot be read. */
    public static String getLocalMacAddress(Context context) {
        try {
            // The application context is used for the Wi-Fi service.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (RuntimeException e) {
            return "";
        }
    }
}
