/*
 * Exercises product comments on ProductDetailActivity through the dialog that Products.dialog
 * returns, and the full list in GoodsCommentActivity, checking the test server's comments store. A
 * buyer asks a question, the seller logs back in and replies to it, and the question is then
 * deleted from the full list. A second test shows that an empty text is refused on the spot.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.bravero.ymctoc.Products;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.LoginApis;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Comments on the product page: sent, answered and deleted there, listed in GoodsCommentActivity. */
@RunWith(RobolectricTestRunner.class)
public class GoodsCommentActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
        LoginApis.clearUser();
    }

    /**
     * Types into the dialog's talking_edit and taps its send button; the screen argument is not
     * read here.
     */
    private static void send(ProductDetailActivity screen, String text) {
        ((EditText) Products.dialog().findViewById(R.id.talking_edit)).setText(text);
        Products.dialog().findViewById(R.id.send_button).performClick();
    }

    @Test
    public void aCommentIsSentAnsweredListedAndDeleted() {
        // The seller's phone owns the product; a second phone's user is then set up to write the
        // question.
        String seller = Products.user("13820010011");
        Map<String, Object> product = Products.product(seller, "留言的电饭煲", 99);
        Products.user("13820010012");
        ProductDetailActivity screen = Products.openDetail(product);
        screen.findViewById(R.id.comment_send_btn).performClick();
        send(screen, "还有货吗");
        Products.waitForText(screen, "还有货吗");

        // Switching back to the seller before reopening the page, so that tapping the first
        // comment offers 回复.
        Products.login("13820010011");
        screen = Products.openDetail(product);
        ((android.view.ViewGroup) screen.findViewById(R.id.comment_list)).getChildAt(0).performClick();
        Products.choose("回复");
        send(screen, "有的");
        // The reply is shown with the asker's name, user0012, which matches the phone ending in
        // 0012.
        Products.waitForText(screen, "回复了user0012:有的");

        screen.findViewById(R.id.see_comment_list_tv).performClick();
        GoodsCommentActivity all = Products.next(screen, GoodsCommentActivity.class);
        Products.waitForText(all, "还有货吗");
        android.widget.ListView list = all.findViewById(R.id.goods_comment_list);
        // With the question and its reply listed, position 1 is the question, as the store check
        // after the deletion bears out.
        list.performItemClick(null, 1, 1);
        Products.choose("删除");
        Products.press(all.getString(R.string.ok));
        // The adapter's count falls from 2 to 1 once the deletion is done.
        TestSupport.waitFor("the deletion", () -> list.getAdapter().getCount() == 1);
        assertTrue(TestSupport.server().store.all("comments").stream().noneMatch(c -> "还有货吗".equals(c.get("content"))));
    }

    @Test
    public void anEmptyCommentIsNotSent() {
        String seller = Products.user("13820010013");
        Map<String, Object> product = Products.product(seller, "没人留言的锅", 30);
        Products.user("13820010014");
        ProductDetailActivity screen = Products.openDetail(product);
        screen.findViewById(R.id.comment_send_btn).performClick();
        send(screen, "");
        // The toast is read at once, without a wait, and the store must hold no comment for this
        // product.
        assertEquals("留言不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.server().store.all("comments").stream().noneMatch(c -> c.get("productId").equals(product.get("id"))));
    }
}
