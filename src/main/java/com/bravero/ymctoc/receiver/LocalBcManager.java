/*
 * Wraps a LocalBroadcastManager bound to the application in static methods. Screens register and
 * unregister receivers here. Senders put an UnReadMsgCount or a PushMsg into an intent whose
 * action is a fixed SysConstant value.
 */
package com.bravero.ymctoc.receiver;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.net.model.PushMsg;
import com.bravero.ymctoc.net.model.UnReadMsgCount;

/**
 * Broadcasts inside the app (never to other apps): the unread message counts and the pushes that
 * ask the message lists to refresh.
 */
public class LocalBcManager {
    /** Extra of the refresh broadcast holding the PushMsg that caused it. */
    public static final String INTENT_KEY_FOR_PUSH_MSG = "push_msg";

    private LocalBcManager() {
    }

    private static LocalBroadcastManager getManager() {
        // Uses the application instance rather than a screen's context, so every caller shares one
        // manager and it holds no activity.
        return LocalBroadcastManager.getInstance(YmApp.getInstance());
    }

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        getManager().registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        // A receiver registered here has to be unregistered here too before its owner goes away,
        // or the manager keeps a reference to it.
        getManager().unregisterReceiver(receiver);
    }

    /** The receivers read the counts from the "msg_count" extra. */
    public static void sendUnReadBroadcase(UnReadMsgCount count) {
        Intent intent = new Intent(SysConstant.INTENT_FILTER_FOR_MESSAGECOUNT_NAME);
        // The count travels in the intent as a Serializable.
        intent.putExtra(SysConstant.INTENT_KEY_FOR_MESSAGECOUNT_NAME, count);
        getManager().sendBroadcast(intent);
    }

    public static void sendRefreshBroadcase(PushMsg msg) {
        Intent intent = new Intent(SysConstant.INTENT_FILTER_FOR_REFRESH);
        intent.putExtra(INTENT_KEY_FOR_PUSH_MSG, msg);
        getManager().sendBroadcast(intent);
    }
}
