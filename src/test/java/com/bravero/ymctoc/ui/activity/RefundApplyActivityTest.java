/*
 * Exercises refunds between a paid order's buyer and seller. askRefund walks the buyer from the
 * order detail through the refund-type dialog to the application screen and returns the stored
 * refund. refunds opens the refund list on a given tab and waits for a text. The tests have the
 * seller reject or agree from the refund detail, then check both the stored state and what each
 * side's list shows. A further test checks the cut of a pasted description. Which user is logged
 * in decides whose list and which actions appear.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.bravero.ymctoc.Deals;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.net.model.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RefundApplyActivityTest {

    /** The buyer asks from the order's detail a refund only of the line, for this reason; returns the refund. */
    static Map<String, Object> askRefund(Order order, String reason) {
        OrderDetailActivity detail = OrderModifyPriceActivityTest.detail(order, "退款");
        Deals.withText(detail.getWindow().getDecorView(), "退款").performClick();
        Deals.dialogClick(R.id.refund_money_layout);
        Intent applyIntent = shadowOf(detail).getNextStartedActivity();
        // Asserting the target first makes a wrong screen fail here, with a clear message, instead
        // of later inside buildActivity.
        assertEquals(RefundApplyActivity.class.getName(), applyIntent.getComponent().getClassName());
        RefundApplyActivity apply = Robolectric.buildActivity(RefundApplyActivity.class, applyIntent).setup().get();
        // The screen fills itself asynchronously; a non-empty quota field is the sign that its
        // data arrived, and the next line checks the value it was filled with for this order.
        TestSupport.waitFor("the reasons", () -> {
            Deals.settle();
            return apply.findViewById(R.id.commit) != null && ((EditText) apply.findViewById(R.id.refund_apply_quoat_edit)).length() > 0;
        });
        assertEquals("88", ((EditText) apply.findViewById(R.id.refund_apply_quoat_edit)).getText().toString());
        apply.findViewById(R.id.refund_reason_layout).performClick();
        Deals.dialogItem(reason);
        apply.findViewById(R.id.commit).performClick();
        TestSupport.waitFor("the refund request", apply::isFinishing);
        // The loop keeps the last refund whose orderId matches, so with several requests on one
        // order the last in store order wins; it returns null when none matches.
        Map<String, Object> refund = null;
        for (Map<String, Object> each : Deals.store().all("refunds")) {
            if (order.id.equals(each.get("orderId"))) {
                refund = each;
            }
        }
        return refund;
    }

    /**
     * Opens the refund list, switches to the tab at that index and waits until the content area
     * shows waitFor; the same text serves as the wait's label.
     */
    private static RefundListActivity refunds(int tab, String waitFor) {
        RefundListActivity list = Robolectric.buildActivity(RefundListActivity.class).setup().get();
        Deals.later();
        // The tabs are the radio buttons of the group (separators stand between them).
        RadioGroup tabs = list.findViewById(R.id.tab_radiogroup);
        // seen counts only radio buttons: with children [button, separator, button], tab 1 clicks
        // child 2. Because of the short-circuit &&, seen++ runs only for radio buttons.
        for (int i = 0, seen = 0; i < tabs.getChildCount(); i++) {
            if (tabs.getChildAt(i) instanceof android.widget.RadioButton && seen++ == tab) {
                tabs.getChildAt(i).performClick();
            }
        }
        try {
            TestSupport.waitFor(waitFor, () -> {
                Deals.settle();
                return Deals.texts(list.findViewById(R.id.content_layout)).contains(waitFor);
            });
        } catch (AssertionError e) {
            throw new AssertionError(Deals.texts(list.getWindow().getDecorView()), e);
        }
        return list;
    }

    @Test
    public void aRefundAskedAndRejectedShowsItsStateInBothLists() {
        Order order = WriteLogisticActivityTest.paidOrder("13830010091", "13830010092", "电饭煲");
        Deals.loginAs("13830010092");
        Map<String, Object> refund = askRefund(order, "卖家缺货");
        assertEquals("WAIT_SELLER_DEAL", refund.get("state"));
        assertEquals("卖家缺货", refund.get("refundReason"));

        Deals.loginAs("13830010091");
        // Tab 1 is used for the seller; the buyer's check at the end uses tab 0 and expects the
        // same rejected text.
        RefundListActivity sellerList = refunds(1, "等待卖家处理");
        RefundDetailActivity detail = Robolectric.buildActivity(RefundDetailActivity.class,
                new Intent().putExtra("refundId", (String) refund.get("id"))).setup().get();
        TestSupport.waitFor("the refund", () -> {
            Deals.settle();
            return Deals.texts(detail.getWindow().getDecorView()).contains("拒绝");
        });
        Deals.withText(detail.getWindow().getDecorView(), "拒绝").performClick();
        Intent rejectIntent = shadowOf(detail).getNextStartedActivity();
        RefundRejectActivity reject = Robolectric.buildActivity(RefundRejectActivity.class, rejectIntent).setup().get();
        ((EditText) reject.findViewById(R.id.edit_reject_reason)).setText("商品已打包待发");
        reject.findViewById(R.id.ymtitlebar_right_btn_layout).performClick();
        TestSupport.waitFor("the rejection", reject::isFinishing);
        // The map returned by askRefund is read again, so the test expects that map to reflect the
        // rejection without a new lookup.
        assertEquals("REJECT", refund.get("state"));
        assertTrue(Deals.texts(refunds(1, "卖家已拒绝").getWindow().getDecorView()).contains("电饭煲"));

        Deals.loginAs("13830010092");
        refunds(0, "卖家已拒绝");
    }

    @Test
    public void theSellerAgreesARefundOnlyAndTheOrderCloses() {
        Order order = WriteLogisticActivityTest.paidOrder("13830010093", "13830010094", "电水壶");
        Deals.loginAs("13830010094");
        Map<String, Object> refund = askRefund(order, "不想要了");

        Deals.loginAs("13830010093");
        RefundDetailActivity detail = Robolectric.buildActivity(RefundDetailActivity.class,
                new Intent().putExtra("refundId", (String) refund.get("id"))).setup().get();
        TestSupport.waitFor("the refund", () -> {
            Deals.settle();
            return Deals.texts(detail.getWindow().getDecorView()).contains("同意退款");
        });
        Deals.withText(detail.getWindow().getDecorView(), "同意退款").performClick();
        // Agreement goes through a confirmation dialog, tapped here, before the detail can show
        // the success text.
        Deals.dialogButton("确认");
        TestSupport.waitFor("the refunded state", () -> {
            Deals.settle();
            return Deals.texts(detail.getWindow().getDecorView()).contains("退款成功");
        });
        assertEquals("SUCCESS", refund.get("state"));
        // Agreeing to a refund-only request must also cancel the order in the store.
        assertEquals("ORDER_CANCELED", Deals.store().get("orders", order.id).get("state"));
    }

    @Test
    public void aLongPastedDescriptionIsCutTo200WithTheCaretAfterIt() {
        Order order = WriteLogisticActivityTest.paidOrder("13830010095", "13830010096", "电风扇");
        Deals.loginAs("13830010096");
        OrderDetailActivity detail = OrderModifyPriceActivityTest.detail(order, "退款");
        Deals.withText(detail.getWindow().getDecorView(), "退款").performClick();
        Deals.dialogClick(R.id.refund_money_layout);
        RefundApplyActivity apply = Robolectric.buildActivity(RefundApplyActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        EditText description = apply.findViewById(R.id.refund_des_edit);
        ClipboardManager clipboard = (ClipboardManager) apply.getSystemService(Context.CLIPBOARD_SERVICE);
        // Four characters repeated 55 times make 220, which is 20 over the limit. The field keeps
        // the first 200 characters, and the caret lands at 200 rather than past the end.
        clipboard.setPrimaryClip(ClipData.newPlainText("description", "风扇不转".repeat(55)));
        // The paste goes through the context-menu path, as a user's paste would, so the field's
        // own input handling applies instead of setText.
        description.onTextContextMenuItem(android.R.id.paste);
        assertEquals(200, description.length());
        assertEquals(200, description.getSelectionStart());
    }
}
