/*
 * Builds the intent for an in-app push message by reusing PushReceiver.makeIntent and tagging it
 * with the calling screen.
 */
package com.bravero.ymctoc.receiver;

import android.content.Intent;

import com.bravero.ymctoc.net.model.PushMsg;

/**
 * Opens the screen of a push message that is shown inside the app (for example in a list) rather
 * than as a notification.
 */
public class PushProcess {
    /** Extra naming the screen the message was opened from. */
    public static final String INTENT_KEY_FROM = "from";

    private PushProcess() {
    }

    /**
     * The same screen as a tap on the message's notification (see PushReceiver.makeIntent), with
     * the caller's name in the "from" extra. Null when the message leads nowhere.
     */
    public static Intent makeIntent(String from, PushMsg msg) {
        Intent intent = PushReceiver.makeIntent(msg);
        // A null from PushReceiver.makeIntent is passed back unchanged, so callers must check it
        // before starting an activity.
        if (intent != null) {
            intent.putExtra(INTENT_KEY_FROM, from);
        }
        return intent;
    }
}
