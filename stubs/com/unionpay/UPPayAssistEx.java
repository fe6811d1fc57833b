package com.unionpay;

import android.content.Context;

/**
 * Stand-in for the bank-card payment SDK: this device has no payment plugin, so nothing is paid
 * and no result comes back to the activity; the order stays unpaid.
 */
public final class UPPayAssistEx {

    /** Returned by startPay: the payment plugin is not installed. */
    public static final int PLUGIN_NOT_FOUND = -1;

    private UPPayAssistEx() {
    }

    public static int startPay(Context context, String spId, String sysProvider, String tradeNumber,
                               String mode) {
        // Every call gets this value, with its arguments ignored and nothing checked or started,
        // whereas the real SDK looks for its payment plugin and starts it when it is there.
        return PLUGIN_NOT_FOUND;
    }
}
