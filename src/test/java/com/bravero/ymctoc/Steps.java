/*
 * Helpers for the tests of the "me" area that act as a user would. They tap late enough to pass
 * double-tap guards, pick dialog rows, open the next screen from the intent the previous one sent,
 * hand results back, and seed the server store with sales and withdraw accounts. next and returnTo
 * work as a pair through lastIntents, which keeps each opened screen's launch intent until its
 * result is returned. After each action the main looper is idled, so posted work is applied before
 * the test reads the screen.
 */
package com.bravero.ymctoc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** What a user does on a screen, in the tests of the "me" area. */
public final class Steps {
    private Steps() {
    }

    /** Taps a view a second after the last tap, so that the app's double-tap guards let it through. */
    public static void tap(View view) {
        // Advancing the looper clock by 1100 ms runs the delayed work due in that span and places
        // the tap more than a second after the one before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.performClick();
        // Idling runs what the click posted, such as dialogs or started requests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the right (true) or left button of the dialog on screen. */
    public static void tapDialogButton(boolean right) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(right ? R.id.ymdialog_right_button : R.id.ymdialog_left_button));
    }

    /** Picks a row of the list dialog on screen. */
    public static void pickDialogItem(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.ymdialog_listview);
        // The shadow list must create its item views before it can click a position.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for half a second, so that the answers on their way arrive. */
    public static void settle() {
        // The deadline is wall-clock time. waitFor idles the looper between checks and returns
        // once more than 500 ms have passed.
        long end = System.currentTimeMillis() + 500;
        TestSupport.waitFor("half a second", () -> System.currentTimeMillis() > end);
    }

    /** The adapter of a list, without the headers and footers that a pull-to-refresh list adds. */
    public static android.widget.ListAdapter rows(android.widget.AbsListView list) {
        android.widget.ListAdapter adapter = (android.widget.ListAdapter) list.getAdapter();
        // Unwrapping makes position 0 the first data row; with one header, the wrapping adapter
        // would put the header at position 0.
        return adapter instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The view of one row of a list, as the list would show it. */
    public static View row(android.widget.AbsListView list, int position) {
        // The view is built anew, with no recycled view and no attachment, so its texts follow the
        // adapter's current data rather than what the list drew.
        return rows(list).getView(position, null, list);
    }

    /** The list inside a pull-to-refresh list found by its id. */
    public static ListView pullList(Activity screen, int id) {
        return ((com.handmark.pulltorefresh.library.PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    /** The text of the last toast shown. */
    public static String toast() {
        // Idling first lets a toast that was posted to the main looper be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The SMS code that the server texted to the phone (kept in its table sms). */
    public static String smsCode(String phone) {
        // The code arrives from the server asynchronously, so the record is awaited before its
        // code field is read.
        TestSupport.waitFor("the SMS code for " + phone, () -> TestSupport.server().store.get("sms", phone) != null);
        return (String) TestSupport.server().store.get("sms", phone).get("code");
    }

    /** The user's record on the server. */
    public static Map<String, Object> serverUser(String userId) {
        return TestSupport.server().store.get("users", userId);
    }

    /** Opens the screen that the activity started last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(expected, intent).setup().get();
        // With the calling activity set, the screen's getCallingActivity names from, as it would
        // after startActivityForResult.
        shadowOf(screen).setCallingActivity(from.getComponentName());
        // The intent is kept so that returnTo can pass back this very object.
        lastIntents.put(screen, intent);
        return screen;
    }

    /** The finished screen's result goes back to the screen that started it. */
    public static void returnTo(Activity parent, Activity finished) {
        Intent started = lastIntents.remove(finished);
        // receiveResult matches the started intent to its request code, so it must be the intent
        // recorded in next.
        shadowOf(parent).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Weak keys let screens that are gone be collected without being removed here.
     */
    private static final Map<Activity, Intent> lastIntents = new java.util.WeakHashMap<>();

    /**
     * A seller whose products the buyer bought (through the app's checkout) and received: each
     * sale of these sums is a completed order, its product sold out. Returns the seller's id,
     * logged in.
     */
    public static String sellerWithSales(String sellerPhone, String buyerPhone, double... sums) {
        // The order matters: the seller is created first, then the buyer, who is given an address,
        // and the seller is logged in again only after all the orders exist.
        String seller = Deals.user(sellerPhone);
        Deals.user(buyerPhone);
        Deals.address("买家", buyerPhone);
        for (double sum : sums) {
            Map<String, Object> product = Deals.product(seller, "旧相机", sum, 1);
            // Each sum gets its own product and a single order, which is set straight to
            // completed; for example, sums 10 and 20 give two completed orders.
            Deals.setState(Deals.order(product, 1).getOrders().get(0).id, "ORDER_COMPLETE");
            // The product record is marked sold out only after its order is completed.
            product.put("productState", "SHORT_OF_STOCK");
        }
        Deals.loginAs(sellerPhone);
        return seller;
    }

    /** A withdraw account already on the user's record: type 0 Alipay, 1 a bank card. */
    public static Map<String, Object> boundAccount(String userId, int type, String holder, String account) {
        Map<String, Object> bound = new LinkedHashMap<>();
        bound.put("id", TestSupport.server().store.nextId());
        bound.put("type", type);
        bound.put("account", account);
        bound.put("accountName", holder);
        // Type 0 replaces the single Alipay entry. Every other type replaces the bank list with a
        // one-entry list, which drops any bank accounts bound before.
        if (type == 0) {
            serverUser(userId).put("alipayAccount", bound);
        } else {
            bound.put("bankName", "招商银行");
            List<Object> banks = new ArrayList<>();
            banks.add(bound);
            serverUser(userId).put("bankAccount", banks);
        }
        return bound;
    }
}
