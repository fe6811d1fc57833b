/*
 * Returns the start URL that ChannelConstants picks for the given intent.
 */
package com.minofen.finance.common;

import android.content.Intent;

public class ChannelEnterModel {

    public static String getUrl(Intent intent) {
        String domain = ChannelConstants.a(intent);
        return domain;
    }
}
