/*
 * Robolectric tests that drive MessageActivity against the test server from TestSupport.server(),
 * after seeding users, private messages or trade reminders through the app's own APIs or straight
 * into the server store. Each test seeds data first, logs a user in, then builds the activity and
 * waits for a known text before asserting, so checks run only after the list has shown the seeded
 * data. The send helper and the follow step block on a one-element flag that their callbacks set,
 * so later steps see the server's state. Activities started by the screen are captured from the
 * shadow and then built by hand from the captured intent.
 */
package com.bravero.ymctoc.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.Products;
import com.bravero.ymctoc.Talks;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.PrivateMessageApis;
import com.bravero.ymctoc.net.http.response.IdResult;
import com.bravero.ymctoc.net.model.BaseUser;
import com.bravero.ymctoc.net.model.CTOCMessage;
import com.bravero.ymctoc.ui.activity.MessageActivity;
import com.bravero.ymctoc.liequnet.api.FriendApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.ui.activity.PrivateMsgTalkingActivity;
import com.bravero.ymctoc.ui.activity.PrivateSelectFriendActivity;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import backend.Call;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagesFragmentTest {

    /** Another user's message arrives: the session lists with its unread count, and is deleted. */
    @Test
    public void listsSessionsWithUnreadCountsAndDeletesOne() {
        TestSupport.server();
        // reader is the recipient; the session is expected to carry the other user's name,
        // user0002, as asserted below.
        String reader = Talks.user("13840010001");
        Talks.user("13840010002");
        send(reader, "明天下午有空吗");
        Talks.login("13840010001");

        Activity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        Products.waitForText(screen, "明天下午有空吗");
        TextView badge = (TextView) screen.findViewById(R.id.btn_new_private_msg);
        // One message sent gives an unread badge of exactly "1".
        assertEquals("1", badge.getText().toString());
        assertTrue(Products.texts(screen).contains("user0002"));

        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) screen.findViewById(R.id.lv_messages)).getRefreshableView();
        // Calls the long-click listener directly with position 1 and id 1 for the only session
        // row; the view argument is null, so only the position and id reach the listener.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        // Confirms the delete question that the long click raised.
        Talks.clickDialogButton("确定");
        // Waits for the message text to leave the screen, then checks that the sender's name went
        // with it.
        TestSupport.waitFor("the session to go", () -> !Products.texts(screen).contains("明天下午有空吗"));
        assertFalse(Products.texts(screen).contains("user0002"));
    }

    /** A trade reminder on the trade tab is deleted after its question is confirmed. */
    @Test
    public void deletesATradeReminder() {
        TestSupport.server();
        String userId = Talks.user("13840010007");
        // Writes the reminder straight into the server's trade_reminds table as an unread
        // MSG_TRADE_SYS notice for this user, with no API call.
        TestSupport.server().store.insert("trade_reminds", Call.ok("userId", userId, "tradMsgType", "MSG_TRADE_SYS",
                "content", "平台公告", "tradeTime", System.currentTimeMillis(), "unRead", true));
        Talks.login("13840010007");

        Activity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // The reminder only shows under the trade tab, so the tab is switched before waiting for
        // its text.
        screen.findViewById(R.id.trade_tab).performClick();
        Products.waitForText(screen, "平台公告");
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) screen.findViewById(R.id.lv_messages)).getRefreshableView();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        Talks.clickDialogButton("确定");
        TestSupport.waitFor("the reminder to go", () -> !Products.texts(screen).contains("平台公告"));
        // Checks the server store as well as the screen, so the delete must have reached the
        // server.
        assertFalse(TestSupport.server().store.all("trade_reminds").toString().contains("平台公告"));
    }

    /** Opening a session reads it: the next list shows no unread count for it. */
    @Test
    public void readingTheChatClearsItsUnreadCount() {
        TestSupport.server();
        String reader = Talks.user("13840010003");
        Talks.user("13840010004");
        // Two messages from the same sender form one session whose unread count is 2.
        send(reader, "还在吗");
        send(reader, "便宜点卖吗");
        Talks.login("13840010003");

        Activity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        Products.waitForText(screen, "便宜点卖吗");
        assertEquals("2", ((TextView) screen.findViewById(R.id.btn_new_private_msg)).getText().toString());
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) screen.findViewById(R.id.lv_messages)).getRefreshableView();
        // Clicks child 1 at position 1, matching the row index used for the long click in the
        // first test.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The session is opened for a result, so the intent is read from the for-result queue.
        Intent chat = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Robolectric records but does not launch started activities, so the chat is built from
        // the captured intent.
        Activity talking = Robolectric.buildActivity(PrivateMsgTalkingActivity.class, chat).setup().get();
        // Waiting for the first message makes sure the chat has loaded and read the session before
        // the list is opened again.
        Products.waitForText(talking, "还在吗");

        // A fresh MessageActivity reloads the sessions; the badge must be hidden with GONE, not
        // show "0".
        Activity again = Robolectric.buildActivity(MessageActivity.class).setup().get();
        Products.waitForText(again, "便宜点卖吗");
        assertEquals(View.GONE, again.findViewById(R.id.btn_new_private_msg).getVisibility());
    }

    /** The private messages tab starts a new chat with someone the user follows. */
    @Test
    public void startsAChatWithSomeoneFollowed() {
        TestSupport.server();
        String friendId = Talks.user("13840010005");
        Talks.user("13840010006");
        // One-element array, because the anonymous callback and the lambda can only capture
        // effectively final locals.
        final boolean[] followed = new boolean[1];
        FriendApis.addFriend(friendId, new ResponseCallbackImpl<BaseResponse>(BaseResponse.class) {
            @Override
            public void onSuccess(BaseResponse result) {
                // The flag turns true only on a successful result; otherwise waitFor below keeps
                // waiting for it.
                followed[0] = result.isSucceeded();
            }
        });
        TestSupport.waitFor("the follow", () -> followed[0]);

        Activity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ((YmTitleBar) screen.findViewById(R.id.title_bar)).getRightButton().performClick();
        Intent select = shadowOf(screen).getNextStartedActivity();
        Activity friends = Robolectric.buildActivity(PrivateSelectFriendActivity.class, select).setup().get();
        Products.waitForText(friends, "user0005");
        // Talks.find gives the view showing the name; its parent is clicked to reach the row's
        // click handler.
        View row = Talks.find(friends.getWindow().getDecorView(), "user0005");
        ((View) row.getParent()).performClick();
        Intent chat = shadowOf(friends).getNextStartedActivity();
        assertEquals(PrivateMsgTalkingActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent must carry the followed user, serialized under the "user" extra, with
        // friendId as its id.
        assertEquals(friendId, ((BaseUser) chat.getSerializableExtra("user")).id);
    }

    /**
     * Sends a private message that has only a receiver id and content, passing empty strings and
     * nulls for the other arguments, and returns once the server reports success.
     */
    static void send(String to, String text) {
        CTOCMessage message = new CTOCMessage();
        message.receiver = new BaseUser();
        message.receiver.id = to;
        message.content = text;
        final boolean[] sent = new boolean[1];
        PrivateMessageApis.sendMessage(message, "", "", "", null, null, new ResponseCallbackImpl<IdResult>(IdResult.class) {
            @Override
            public void onSuccess(IdResult result) {
                sent[0] = result.isSucceeded();
            }

        });
        TestSupport.waitFor("the message", () -> sent[0]);
    }
}
