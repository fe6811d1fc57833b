package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

/**
 * Stand-in for the push service SDK: holds the app's logger, which the SDK's log lines go to.
 */
public final class Logger {

    private static LoggerInterface logger;

    private Logger() {
    }

    public static void setLogger(Context context, LoggerInterface loggerInterface) {
        logger = loggerInterface;
        if (logger != null) {
            logger.setTag(context.getPackageName());
        }
    }

    static void log(String message) {
        if (logger != null) {
            logger.log(message);
        }
    }
}
