package com.baidu.mobstat;

/**
 * Stand-in for the analytics SDK: nothing is reported anywhere; the channel is only kept.
 */
public final class StatService {

    private static String appChannel;

    private StatService() {
    }

    public static void setAppChannel(String channel) {
        appChannel = channel;
    }
}
