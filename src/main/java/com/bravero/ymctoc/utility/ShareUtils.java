/*
 * Keeps a one-time flag in ConfigUtils under a fixed key. needShowDetailSharePop reads it negated,
 * setDetailShareShowFlag stores true, and nothing here clears it.
 */
package com.bravero.ymctoc.utility;

import com.bravero.ymsdk.utility.ConfigUtils;

/**
 * Remembers whether the product detail share prompt has been shown, so it shows only once.
 */
public class ShareUtils {

    private static final String KEY_DETAIL_SHARE_SHOWN = "detail_share_pop_shown";

    public static boolean needShowDetailSharePop() {
        return !ConfigUtils.getBoolean(KEY_DETAIL_SHARE_SHOWN);
    }

    public static void setDetailShareShowFlag() {
        ConfigUtils.putBoolean(KEY_DETAIL_SHARE_SHOWN, true);
    }
}
