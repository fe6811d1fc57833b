/*
 * Drives PushReceiver with the same broadcasts the Baidu push service sends. A bind broadcast must
 * make the app register its push channel with the server under the current buyer's id. A bargain
 * message broadcast must post a notification whose pending intent opens BargainTalkActivity for
 * that bargain. Each test first builds a seller, products and a buyer through Talks on the
 * server's store. The second test posts two pushes with the same cmd, to check that each
 * notification keeps its own product.
 */
package com.bravero.ymctoc.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.bravero.ymctoc.Products;
import com.bravero.ymctoc.Talks;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.BargainApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.model.BargainMessage;
import com.bravero.ymctoc.ui.activity.BargainTalkActivity;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    /**
     * The push service binds (the ids go to the server), then delivers a bargain message: a
     * notification shows it, and its intent opens that bargain talk.
     */
    @Test
    public void bargainPushShowsNotificationThatOpensTheTalk() {
        // Setup: a seller, a product priced 30 and a buyer who offers 25. This gives the talk
        // opened at the end a real bargain to show, and the wait ensures the server accepted the
        // offer before any push arrives.
        TestSupport.server();
        String sellerId = Talks.user("13840010041");
        Map<String, Object> product = Talks.product(sellerId, "台灯", 30.0);
        String buyerId = Talks.user("13840010042");
        final boolean[] offered = new boolean[1];
        BargainApis.offerPrice((String) product.get("id"), "25", "", buyerId, sellerId, 1, new ResponseCallbackImpl<BaseResponse>(BaseResponse.class) {
            @Override
            public void onSuccess(BaseResponse result) {
                offered[0] = result.isSucceeded();
            }
        });
        TestSupport.waitFor("the offer", () -> offered[0]);

        Application app = RuntimeEnvironment.getApplication();
        // An error code of 0 marks the bind as successful. The receiver must then send the channel
        // id to the server, where it is stored under the buyer's id.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_BIND).setClass(app, PushReceiver.class)
                .putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0).putExtra(PushMessageReceiver.EXTRA_APP_ID, "app1")
                .putExtra(PushMessageReceiver.EXTRA_USER_ID, "push-user-1").putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, "channel-1"));
        // The upload happens asynchronously, so the test polls the store before reading the
        // record.
        TestSupport.waitFor("the push id on the server", () -> TestSupport.server().store.get("push_ids", buyerId) != null);
        assertEquals("channel-1", TestSupport.server().store.get("push_ids", buyerId).get("channelId"));

        // The message JSON uses cmd 5 and carries the content text in "c". It also carries the
        // message id plus the seller, product and buyer ids, which are the same ones created
        // above.
        String message = "{\"c\":\"卖家回复了你的出价\",\"cmd\":5,\"id\":\"p1\",\"sId\":\"" + sellerId + "\",\"pId\":\""
                + product.get("id") + "\",\"bId\":\"" + buyerId + "\",\"unRead\":{\"trade\":1,\"bargain\":1}}";
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setClass(app, PushReceiver.class)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted asynchronously; exactly one is expected because this test
        // sends one message.
        TestSupport.waitFor("the notification", () -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("卖家回复了你的出价", shadowOf(notification).getContentText().toString());
        assertEquals("新消息", shadowOf(notification).getContentTitle().toString());

        // getSavedIntent unwraps the Intent held inside the notification's PendingIntent, which is
        // what a tap would start.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BargainTalkActivity.class.getName(), open.getComponent().getClassName());
        Activity talk = Robolectric.buildActivity(BargainTalkActivity.class, open).setup().get();
        // The talk loads its rows from the server, so the 25 offer made in setup appearing proves
        // the intent carried the right bargain.
        Products.waitForText(talk, "出价¥25.0");
        assertNotNull(Talks.find(talk.getWindow().getDecorView(), "台灯"));
    }

    /** Two bargain pushes for two products: the older notification still opens the talk of its own product. */
    @Test
    public void eachBargainNotificationOpensItsOwnTalk() {
        TestSupport.server();
        String sellerId = Talks.user("13840010043");
        String lamp = (String) Talks.product(sellerId, "落地灯", 60.0).get("id");
        String desk = (String) Talks.product(sellerId, "书桌", 90.0).get("id");
        String buyerId = Talks.user("13840010044");

        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each push has its own message id, "lamp" or "desk", and its own product id.
        String[][] pushes = {{"lamp", lamp}, {"desk", desk}};
        for (int i = 0; i < pushes.length; i++) {
            String message = "{\"c\":\"卖家回复了你的出价\",\"cmd\":5,\"id\":\"" + pushes[i][0] + "\",\"sId\":\"" + sellerId
                    + "\",\"pId\":\"" + pushes[i][1] + "\",\"bId\":\"" + buyerId + "\"}";
            app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setClass(app, PushReceiver.class)
                    .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
            // The loop index is copied into an effectively final local for the lambda. Waiting
            // after each push means the two notifications are counted one at a time, in order.
            int count = i + 1;
            TestSupport.waitFor("the notification", () -> shadowOf(manager).size() == count);
        }

        // The lookup by tag "lamp" and id 5 finds the first notification. Both pushes share cmd 5,
        // so the count of two reached above shows the second did not replace the first.
        Intent older = shadowOf(shadowOf(manager).getNotification("lamp", 5).contentIntent).getSavedIntent();
        // The first notification's intent must still carry the lamp product. The second push must
        // not have overwritten the first pending intent's extras with the desk product.
        assertEquals(lamp, ((BargainMessage) older.getSerializableExtra("bargain_list_obj")).bargainProduct.id);
    }
}
