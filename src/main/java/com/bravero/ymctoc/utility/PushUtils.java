/*
 * Persists the push service's app, channel and user ids in the config store and tracks when the
 * current channel-and-user pair was first bound. savePushConfig compares the new ids with the
 * stored ones before overwriting them, so the reads must come first. getBindStartTime reads the
 * stored start back as epoch milliseconds.
 */
package com.bravero.ymctoc.utility;

import android.text.TextUtils;

import com.bravero.ymsdk.utility.ConfigUtils;

/**
 * Keeps the ids of the push binding and the time the current binding started.
 */
public class PushUtils {

    public static final String KEY_PUSH_APP_ID = "push_app_id";
    public static final String KEY_PUSH_CHANNEL_ID = "push_channel_id";
    public static final String KEY_PUSH_USER_ID = "push_user_id";
    public static final String KEY_PUSH_BIND_START_TIME = "push_bind_start_time";

    /**
     * Stores the ids of a successful bind. The bind start time is set when there is none yet or
     * when the channel or user id changed, so a repeated bind of the same ids keeps its start.
     */
    public static void savePushConfig(String appId, String channelId, String userId) {
        String oldChannelId = ConfigUtils.getString(KEY_PUSH_CHANNEL_ID);
        String oldUserId = ConfigUtils.getString(KEY_PUSH_USER_ID);
        // TextUtils.equals treats two nulls as equal. The app id is left out of the comparison, so
        // a change of app id alone keeps the start time.
        boolean sameBinding = TextUtils.equals(oldChannelId, channelId) && TextUtils.equals(oldUserId, userId);
        // The same channel with a new user id restarts the time; the same pair with a time already
        // stored keeps it.
        if (!sameBinding || TextUtils.isEmpty(ConfigUtils.getString(KEY_PUSH_BIND_START_TIME))) {
            ConfigUtils.putString(KEY_PUSH_BIND_START_TIME, String.valueOf(System.currentTimeMillis()));
        }
        // Written only after the comparison, which needs the old values.
        ConfigUtils.putString(KEY_PUSH_APP_ID, appId);
        ConfigUtils.putString(KEY_PUSH_CHANNEL_ID, channelId);
        ConfigUtils.putString(KEY_PUSH_USER_ID, userId);
    }

    /**
     * When the current binding started, in epoch milliseconds; now when none was saved.
     */
    public static long getBindStartTime() {
        String time = ConfigUtils.getString(KEY_PUSH_BIND_START_TIME);
        if (!TextUtils.isEmpty(time)) {
            try {
                return Long.parseLong(time);
            } catch (NumberFormatException e) {
                // a broken value counts as none
            }
        }
        // Without a usable stored value, the answer moves with the clock: each call returns the
        // current time.
        return System.currentTimeMillis();
    }
}
