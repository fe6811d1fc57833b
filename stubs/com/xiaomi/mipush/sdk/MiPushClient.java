package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for the push service SDK: there is no push service here, so registering only writes
 * a log line; no registration id and no message ever arrives.
 */
public final class MiPushClient {

    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
        Logger.log("registerPush " + context.getPackageName() + " appId=" + appId
                + ": no push service on this device, nothing registered");
    }
}
