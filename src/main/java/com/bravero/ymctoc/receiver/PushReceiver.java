/*
 * Handles push-service callbacks for binding results and pass-through messages. A successful bind
 * stores the push ids and, when a user is logged in, passes them to UpdatePushIdApis with a start
 * time and the current time. Each message is parsed from JSON into a PushMsg. An unread count
 * updates the app-wide counter and is broadcast locally, and any command other than -1 is posted
 * as a system notification whose tap target makeIntent picks from the command. The remaining
 * callbacks do nothing.
 */
package com.bravero.ymctoc.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.api.UpdatePushIdApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.model.BargainMessage;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.BaseUser;
import com.bravero.ymctoc.net.model.PushMsg;
import com.bravero.ymctoc.ui.activity.BargainTalkActivity;
import com.bravero.ymctoc.ui.activity.MainActivity;
import com.bravero.ymctoc.ui.activity.PermuteTalkActivity;
import com.bravero.ymctoc.utility.PushUtils;
import com.bravero.ymsdk.net.GsonManager;
import com.bravero.ymsdk.utility.YmLog;
import com.bravero.ymsdk.utility.YmToastUtils;

import java.util.List;

public class PushReceiver extends PushMessageReceiver {
    public static final String TAG = PushReceiver.class.getSimpleName();

    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        YmLog.d(TAG, "responseString=" + responseString);

        // 绑定成功
        if (errorCode == 0) {
            // The ids are saved on every successful bind, even with no user logged in; only the
            // report below needs a login, and a non-zero errorCode skips both.
            PushUtils.savePushConfig(appid, channelId, userId);
            if (LoginUserManager.getInstance().isLogin()) {
                // endTime is the current epoch time in milliseconds; startTime comes from
                // PushUtils and is passed on unchanged.
                long startTime = PushUtils.getBindStartTime();
                long endTime = System.currentTimeMillis();
                UpdatePushIdApis.updatePushId(userId, channelId, startTime, endTime,requestId, new PushIdUpdateCallback(this));
            }
        }
    }


    /**
     * Only the message body is parsed; customContentString is ignored. Any exception from parsing,
     * broadcasting or posting is caught and printed, so a bad message is dropped and the receiver
     * carries on.
     */
    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
        YmLog.d(TAG, message);
        try {
            PushMsg msg = GsonManager.getGson().fromJson(message, PushMsg.class);
            if (msg != null) {
                // Only a message that carries an unread count updates the app's counter and sends
                // the unread and refresh broadcasts; the counter is set before either broadcast
                // goes out.
                if (msg.getUnRead() != null) {
                    YmApp.getInstance().setUnReadMsgCount(msg.getUnRead());
                    LocalBcManager.sendUnReadBroadcase(msg.getUnRead());

                    LocalBcManager.sendRefreshBroadcase(msg);
                }
                // A command of -1 posts no notification, so such a message can only update the
                // unread count; every other value, including ones makeIntent does not list, posts
                // one.
                if(msg.getCmd() != -1){
                    Intent intent = makeIntent(msg);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                            .setSmallIcon(2130837773)
                            .setContentTitle(context.getString(2131361815))
                            .setContentText(msg.getC())
                            .setAutoCancel(true)
                            .setTicker(msg.getC())
                            .setWhen(System.currentTimeMillis())
                            .setLargeIcon(BitmapFactory.decodeResource(YmApp.getInstance().getResources(), 2130837658));
                    // makeIntent returns null when a command's required ids are missing or, for
                    // command 3, when no user is logged in; the notification is still posted, just
                    // with no tap action.
                    if(intent != null){
                        // Each notification gets its own request code, so its PendingIntent keeps
                        // the extras of its own message.
                        PendingIntent pendingIntent =
                                PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        builder.setContentIntent(pendingIntent);
                    }
                    // Get an instance of the NotificationManager service
                    NotificationManager mNotifyMgr =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Build the notification and issues it with notification manager.
                    if (msg.getCmd() == 0) {
                        // NotificationManager keys a notification by tag plus id, and the id here
                        // is the command, so a newer notification with the same command and tag
                        // replaces the older one. Command 0 always uses the text as the tag, so
                        // two command-0 messages with identical text show only once.
                        mNotifyMgr.notify(msg.getC(), msg.getCmd(), builder.build());
                    } else {
                        // Other commands prefer the message id as the tag. For example, two
                        // command-4 messages with ids a and b both stay visible, while a second
                        // message with id a replaces the first. With an empty id the text becomes
                        // the tag, as for command 0.
                        String id = msg.getId();
                        if (!TextUtils.isEmpty(id)) {
                            mNotifyMgr.notify(id, msg.getCmd(), builder.build());
                        } else {
                            mNotifyMgr.notify(msg.getC(), msg.getCmd(), builder.build());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a message's command to the screen a tap should open, or returns null when none fits.
     * Commands 0, 1 and 2 open the main screen (1 and 2 with msgtype 0 and 2). Command 3 adds
     * msgtype 1, but only for a logged-in user. Commands 4 and 5 open a bargain chat built from
     * the message's ids, 7 opens a permute chat, and every other command, 6 included, opens the
     * main screen with no extra. A null message yields null.
     */
    public static Intent makeIntent(PushMsg msg) {
        Intent nIntent = null;
        if (msg != null) {
            switch (msg.getCmd()) {
                case 0:
                    nIntent = new Intent(YmApp.getInstance(), MainActivity.class);
                    // setFlags replaces any existing flags, leaving FLAG_ACTIVITY_CLEAR_TASK as
                    // the only one.
                    nIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    break;
                case 1:
                    nIntent = new Intent(YmApp.getInstance(), MainActivity.class);
                    nIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    nIntent.putExtra("msgtype", 0);
                    break;
                case 2:
                    nIntent = new Intent(YmApp.getInstance(), MainActivity.class);
                    nIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    nIntent.putExtra("msgtype", 2);
                    break;
                case 3:
                    // Without a login this case leaves the intent null, so the notification opens
                    // nothing.
                    if (LoginUserManager.getInstance().isLogin()) {
                        nIntent = new Intent(YmApp.getInstance(), MainActivity.class);
                        nIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        nIntent.putExtra("msgtype", 1);
                    }
                    break;
                case 4:
                    // Both the seller id and the product id are required. If either is empty, an
                    // error toast appears as soon as makeIntent runs (in onMessage, before
                    // posting, not on tap) and the intent stays null.
                    if (TextUtils.isEmpty(msg.getsId()) || TextUtils.isEmpty(msg.getpId())) {
                        YmToastUtils.showToast(YmApp.getInstance(), "Server error!!! \n sId or pId is null  " + msg.toString());
                    } else {
                        // The chat is seeded with ids only: a product holding just pId and a
                        // seller holding just sId, with user type 2. The whole BargainMessage
                        // travels as the bargain_list_obj extra.
                        BargainMessage mBMsg = new BargainMessage();
                        BaseProduct product = new BaseProduct();
                        product.setId(msg.getpId());
                        BaseUser suser = new BaseUser();
                        suser.setId(msg.getsId());
                        mBMsg.setSellerUser(suser);
                        mBMsg.setUserType(2);
                        mBMsg.setBargainProduct(product);
                        nIntent = new Intent(YmApp.getInstance(), BargainTalkActivity.class);
                        nIntent.putExtra("bargain_list_obj", mBMsg);
                    }
                    break;
                case 5:
                    // Case 5 also needs the buyer id. It sets both seller and buyer, uses user
                    // type 1 instead of 2, and handles a missing id the same way as case 4.
                    if (TextUtils.isEmpty(msg.getsId()) || TextUtils.isEmpty(msg.getpId()) || TextUtils.isEmpty(msg.getbId())) {
                        YmToastUtils.showToast(YmApp.getInstance(), "Server error!!! \n sId,pId or bId is null  " + msg.toString());
                    } else {
                        BargainMessage mBMsg = new BargainMessage();
                        BaseProduct product = new BaseProduct();
                        product.setId(msg.getpId());
                        BaseUser suser = new BaseUser();
                        suser.setId(msg.getsId());
                        BaseUser buser = new BaseUser();
                        buser.setId(msg.getbId());
                        mBMsg.setSellerUser(suser);
                        mBMsg.setBuyUser(buser);
                        mBMsg.setUserType(1);
                        mBMsg.setBargainProduct(product);
                        nIntent = new Intent(YmApp.getInstance(), BargainTalkActivity.class);
                        nIntent.putExtra("bargain_list_obj", mBMsg);
                    }
                    break;
                case 7:
                    // Only the product id is checked here, and it alone is passed on as the
                    // permuteId extra.
                    if (TextUtils.isEmpty(msg.getpId())) {
                        YmLog.e(TAG, "sId or pId is null  " + msg.toString());
                        YmToastUtils.showToast(YmApp.getInstance(), "Server error!!! \n sId or pId is null  " + msg.toString());
                    } else {
                        nIntent = new Intent(YmApp.getInstance(), PermuteTalkActivity.class);
                        nIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        nIntent.putExtra("permuteId", msg.getpId());
                    }
                    break;
                default:
                    nIntent = new Intent(YmApp.getInstance(), MainActivity.class);
                    nIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    break;
            }
        }
        return nIntent;
    }



    /**
     * The tag, unbind, notification-arrived and notification-clicked callbacks are overridden with
     * empty bodies, so those events are ignored.
     */
    @Override
    public void onSetTags(Context context, int errorCode, List<String> sucessTags,
                          List<String> failTags, String requestId) {
    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> sucessTags,
                          List<String> failTags, String requestId) {
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
    }

    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContentString) {
    }

    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
    }

}
