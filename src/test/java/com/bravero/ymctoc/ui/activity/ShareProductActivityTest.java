/*
 * Follows a product from a private chat through ShareProductActivity and back. The chat's picture
 * button opens a dialog; its product item starts the picker for a result; the picker returns the
 * chosen product's id as "ids"; the chat, given that result, adds a message that carries the
 * product. Talks creates two users and a product on the test server. The result is passed on by
 * hand with receiveResult, because each activity is built on its own with Robolectric and nothing
 * carries the result between them.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.Products;
import com.bravero.ymctoc.Talks;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.net.model.BaseUser;
import com.bravero.ymctoc.net.model.CTOCMessage;
import com.bravero.ymctoc.ui.widget.TalkingInput;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareProductActivityTest {

    /** In a chat the user picks one of their products, which shows in the chat as a card. */
    @Test
    public void sendsAProductCardIntoTheChat() {
        TestSupport.server();
        String friendId = Talks.user("13840010111");
        String sellerId = Talks.user("13840010112");
        Map<String, Object> product = Talks.product(sellerId, "黑胶唱机", 420.0);
        BaseUser friend = new BaseUser();
        friend.id = friendId;
        Activity chat = Robolectric.buildActivity(PrivateMsgTalkingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PrivateMsgTalkingActivity.class).putExtra("user", friend)).setup().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ((TalkingInput) chat.findViewById(R.id.private_talking_input)).getmTalkingPic().performClick();
        Talks.clickDialogItem("商品");
        // The dialog item starts the picker after the click returns, so the test polls. peek
        // leaves the request for the next line to take.
        TestSupport.waitFor("the product list", () -> shadowOf(chat).peekNextStartedActivityForResult() != null);
        // The same intent is used both to build the picker and, later, to match the result in
        // receiveResult.
        Intent choose = shadowOf(chat).getNextStartedActivityForResult().intent;

        // Building the picker from the chat's own intent gives it whatever extras the chat put
        // there.
        Activity share = Robolectric.buildActivity(ShareProductActivity.class, choose).setup().get();
        Products.waitForText(share, "黑胶唱机");
        ListView list = ((PullToRefreshListView) share.findViewById(R.id.lv_products)).getRefreshableView();
        // Rows come after any header views, so the header count is the index of the first product
        // row. With one header, the row is index 1.
        int row = list.getHeaderViewsCount();
        list.getChildAt(row).performClick();
        share.findViewById(R.id.btn_sure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        // With a single product chosen, "ids" holds just that product's id as a plain string.
        assertEquals(product.get("id"), shadowOf(share).getResultIntent().getStringExtra("ids"));

        // The picker's result intent is handed back to the chat under the original request intent,
        // which is how the chat finds the chosen id.
        shadowOf(chat).receiveResult(choose, Activity.RESULT_OK, shadowOf(share).getResultIntent());
        ListView rows = ((PullToRefreshListView) chat.findViewById(R.id.talking_list)).getRefreshableView();
        // Scans the chat adapter on each poll until an item is a CTOCMessage with product set. The
        // text wait that follows checks that the card is also drawn.
        TestSupport.waitFor("the card", () -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                Object item = rows.getAdapter().getItem(i);
                if (item instanceof CTOCMessage && ((CTOCMessage) item).product != null) {
                    return true;
                }
            }
            return false;
        });
        Products.waitForText(chat, "黑胶唱机");
    }
}
