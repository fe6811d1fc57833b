/*
 * Checks mobile numbers against a pattern and passes screen measurements through to
 * DeviceInfoUtils.
 */
package com.bravero.ymsdk.utility;

import android.app.Activity;

import java.util.regex.Pattern;

public class Utils {

    /** Eleven digits starting with 1 and a second digit from 3 to 9. */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /** Whether the text is a mainland mobile number. */
    public static boolean verifyPhone(String phone) {
        // The whole text must match, so "13812345678" passes while "12012345678" or a number with
        // spaces fails; null is false.
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static int getStatusBarHeight(Activity activity) {
        return DeviceInfoUtils.getStatusHeight(activity);
    }

    public static int getScreenHeight(Activity activity) {
        return DeviceInfoUtils.getScreenHeight(activity);
    }
}
