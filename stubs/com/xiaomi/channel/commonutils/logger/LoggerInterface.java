package com.xiaomi.channel.commonutils.logger;

/**
 * Stand-in for the push service SDK: where the SDK writes its log lines.
 */
public interface LoggerInterface {
    void setTag(String tag);

    void log(String message, Throwable throwable);

    void log(String message);
}
