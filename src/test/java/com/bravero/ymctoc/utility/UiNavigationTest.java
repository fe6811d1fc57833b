package com.bravero.ymctoc.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.Products;
import com.bravero.ymctoc.Talks;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.Topics;
import com.bravero.ymctoc.liequnet.api.BargainApis;
import com.bravero.ymctoc.liequnet.api.GoodsCommentApis;
import com.bravero.ymctoc.net.model.Banner;
import com.bravero.ymctoc.net.model.ShareInfo;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.IdResult;
import com.bravero.ymctoc.net.model.TopicComment;
import com.bravero.ymctoc.ui.activity.MainActivity;
import com.bravero.ymctoc.ui.activity.MessageRemindActivity;
import com.bravero.ymctoc.ui.activity.PrivateMsgTalkingActivity;
import com.bravero.ymctoc.ui.activity.ProductDetailActivity;
import com.bravero.ymctoc.ui.activity.WebViewActivity;
import com.bravero.ymctoc.ui.widget.YmTitleBar;

import com.bravero.ymsdk.net.GsonManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import backend.Call;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UiNavigationTest {

    /** A liequ:// link to a private chat opens the chat with that user, one to a product that product; a web link opens a web page. */
    @Test
    public void linksOpenTheirScreens() {
        TestSupport.server();
        String friendId = Talks.user("13840010051");
        Talks.user("13840010052");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();

        // As asserted, handlUri returns false for a private chat link and true for the product and
        // web links below.
        assertFalse(UiNavigation.handlUri(from, "liequ://private_message_session?id=" + friendId + "&name=user0051"));
        Intent chat = shadowOf(from).getNextStartedActivity();
        assertEquals(PrivateMsgTalkingActivity.class.getName(), chat.getComponent().getClassName());
        Activity talking = Robolectric.buildActivity(PrivateMsgTalkingActivity.class, chat).setup().get();
        // The chat's title comes from the link's name parameter.
        assertEquals("user0051", ((YmTitleBar) talking.findViewById(R.id.talking_titlebar)).getTitleTv().getText().toString());

        // Talks.product returns the stored product as a map whose "id" goes into the link.
        Map<String, Object> lamp = Talks.product(friendId, "落地灯", 120.0);
        assertTrue(UiNavigation.handlUri(from, "liequ://product_detail?id=" + lamp.get("id")));
        Intent product = shadowOf(from).getNextStartedActivity();
        Products.waitForText(Robolectric.buildActivity(ProductDetailActivity.class, product).setup().get(), "落地灯");

        assertTrue(UiNavigation.handlUri(from, "https://shop.example/help"));
        Intent web = shadowOf(from).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The web link reaches WebViewActivity unchanged in the "url" extra.
        assertEquals("https://shop.example/help", web.getStringExtra("url"));
    }

    /** While the app runs, a message_remind link opens the list it names: here the bargains. */
    @Test
    public void remindLinkOpensTheBargainReminders() {
        TestSupport.server();
        // The buyer offers "150" on a product priced 200.0, so the bargain list should show the
        // offer as ¥150.0.
        offerAndLogInTheSeller("13840010053", "13840010054", "咖啡机", 200.0, "150");

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The name parameter picks the list; bargainRemind gives the bargain reminders titled 侃价.
        UiNavigation.handlUri(main, "liequ://message_remind?name=bargainRemind");
        Intent remind = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageRemindActivity.class.getName(), remind.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(MessageRemindActivity.class, remind).setup().get();
        Products.waitForText(list, "对方出价¥150.0");
        assertEquals("侃价", ((YmTitleBar) list.findViewById(R.id.title_bar)).getTitleTv().getText().toString());
    }

    /** A system reminder that a pull-down brings to the top of the trade reminders shows no picture of the row before. */
    @Test
    public void aSystemReminderShowsNoPictureOfTheRowBefore() {
        TestSupport.server();
        String sellerId = offerAndLogInTheSeller("13840010057", "13840010058", "台灯", 90.0, "80");

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The same offer, seen through tradeRemind, appears in the trade reminders as ¥80.0.
        UiNavigation.handlUri(main, "liequ://message_remind?name=tradeRemind");
        Activity list = Robolectric.buildActivity(MessageRemindActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Products.waitForText(list, "对方出价¥80.0");
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lv_message)).getRefreshableView();
        // Checks that the offer's row shows a user picture before the system notice arrives.
        assertNotNull(((ImageView) row(rows, "对方出价¥80.0").findViewById(R.id.trade_user_logo)).getDrawable());

        // the platform's notice, as the server keeps it for the seller
        TestSupport.server().store.insert("trade_reminds", Call.ok("userId", sellerId, "tradMsgType", "MSG_TRADE_SYS",
                "content", "平台公告", "tradeTime", System.currentTimeMillis() + 60000, "unRead", true));
        // The notice's tradeTime is a minute later than now, making it the newest reminder for the
        // refresh to bring in.
        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.lv_message);
        long now = SystemClock.uptimeMillis();
        // A synthetic swipe at x=50 from y=10 down to y=400, with events 100 ms apart under one
        // down time, triggers the pull-to-refresh.
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 50, 400, 0));
        Products.waitForText(list, "平台公告");
        // ListView may hand the adapter a row view used before, so this checks that the system
        // notice's row has no logo carried over from the bargain row.
        assertNull(((ImageView) row(rows, "平台公告").findViewById(R.id.trade_user_logo)).getDrawable());
    }

    /** The buyer offers a price for the seller's new product, then the seller logs in; gives the seller's id. */
    private static String offerAndLogInTheSeller(String sellerPhone, String buyerPhone, String title, double price, String offer) {
        // Creates the seller and the product before the buyer, then sends the offer and waits
        // until the server accepts it.
        String sellerId = Talks.user(sellerPhone);
        Map<String, Object> product = Talks.product(sellerId, title, price);
        String buyerId = Talks.user(buyerPhone);
        final boolean[] offered = new boolean[1];
        BargainApis.offerPrice((String) product.get("id"), offer, "", buyerId, sellerId, 1, new ResponseCallbackImpl<BaseResponse>(BaseResponse.class) {
            @Override
            public void onSuccess(BaseResponse result) {
                offered[0] = result.isSucceeded();
            }
        });
        TestSupport.waitFor("the offer", () -> offered[0]);
        // Logs the seller in last, so the reminder lists that follow are the seller's.
        Talks.login(sellerPhone);
        return sellerId;
    }

    /** The row of the list that shows this text. */
    private static View row(ListView rows, String text) {
        // Scans only the rows currently laid out as children, not the whole adapter.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Products.texts(rows.getChildAt(i)).contains(text)) {
                return rows.getChildAt(i);
            }
        }
        // Failing to find the text fails the test with the text named.
        throw new AssertionError("no row shows " + text);
    }

    /** A notification link opens the notifications: a comment on a topic without pictures shows. */
    @Test
    public void notificationLinkListsACommentOnATextTopic() {
        TestSupport.server();
        Talks.user("13840010055");
        // The topic has text only, which the notifications list must still show alongside the
        // comment.
        Map<String, Object> topic = Topics.publish("周末有人去爬山吗", "闲聊");
        Talks.user("13840010056");
        TopicComment comment = new TopicComment();
        comment.contentTxt = "算我一个";
        comment.topicCommentType = 1;
        final boolean[] sent = new boolean[1];
        // The comment goes to the topic by its id, and the flag waits for the server's success.
        GoodsCommentApis.sendTopicComment(comment, (String) topic.get("id"), null, new ResponseCallbackImpl<IdResult>(IdResult.class) {
            @Override
            public void onSuccess(IdResult result) {
                sent[0] = result.isSucceeded();
            }
        });
        TestSupport.waitFor("the comment", () -> sent[0]);
        Talks.login("13840010055");

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // notification opens the notifications list in MessageRemindActivity.
        UiNavigation.handlUri(main, "liequ://message_remind?name=notification");
        Activity list = Robolectric.buildActivity(MessageRemindActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Products.waitForText(list, "算我一个");
        // The commented topic's text shows with the comment.
        assertTrue(Products.texts(list).contains("周末有人去爬山吗"));
    }

    /** A banner of an activity page hands the page its share info whole, a shared link with a fragment included. */
    @Test
    public void anActivityBannerKeepsItsShareLink() {
        // Needs no server: only the intent built from the banner is inspected.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Banner banner = new Banner();
        banner.setBannerType(4);
        banner.setH5Url("liequ://native_activity?id=act7&name=春季上新");
        ShareInfo share = new ShareInfo();
        share.title = "春季上新";
        // A URL whose fragment comes before its query string; the test checks that the whole
        // string survives.
        share.url = "https://shop.example/#/spring?from=banner";
        banner.setShareInfo(share);
        UiNavigation.startBannerTypeActivity(from, banner);
        Intent floor = shadowOf(from).getNextStartedActivity();
        // The share info reaches the page as JSON in the "share_info" extra and is parsed back
        // with the app's Gson.
        ShareInfo passed = GsonManager.getGson().fromJson(floor.getStringExtra("share_info"), ShareInfo.class);
        assertEquals("https://shop.example/#/spring?from=banner", passed.getUrl());
    }

    /** Order ids joined for one cancel keep an id that is part of a longer one before it, and drop only a repeat. */
    @Test
    public void joinedOrderIdsKeepAShorterIdInsideALongerOne() {
        // The input 1999, 999, 1999 gives "1999,999": the repeated 1999 is dropped, 999 stays
        // though it appears inside 1999, and first-seen order is kept with commas between.
        assertEquals("1999,999", CTOCUtils.arrayConcatenationString(java.util.Arrays.asList("1999", "999", "1999")));
    }
}
