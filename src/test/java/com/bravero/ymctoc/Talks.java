/*
 * Helpers for the message and topic tests. Users register and log in through the app's requests
 * with one shared password, and products go straight into the server's products table. Dialogs are
 * driven by the visible text of their buttons and rows, and find's skipping of hidden subtrees
 * lets the dialog helpers ignore the parts a dialog hides. waitWhileTimePasses and later move time
 * forward, so delayed posts run and double-click guards let clicks through, whereas
 * TestSupport.waitFor only runs what is already due.
 */
package com.bravero.ymctoc;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;

import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

/** What the message and topic tests share: users who log in and out, products, screen texts. */
public final class Talks {
    /**
     * Every test user shares this password, so logging in needs only the phone.
     */
    static final String PASSWORD = "secret1";

    private Talks() {
    }

    /** Registers a new user (who is then logged in); returns their id. */
    public static String user(String phone) {
        TestSupport.registerAndLogin(phone, PASSWORD);
        // Waiting for the mobile to match guards against an earlier user's session still being the
        // current one.
        TestSupport.waitFor("the log-in of " + phone, () -> phone.equals(LoginUserManager.getInstance().getCurrentUser().mobile));
        return LoginUserManager.getInstance().getCurrentUser().id;
    }

    /** Logs in as the user of this phone, through the app's salt and log-in requests. */
    public static void login(final String phone) {
        TestSupport.login(phone, PASSWORD);
    }

    /** A product on sale in the shared table, with one picture. */
    public static Map<String, Object> product(String sellerId, String title, double price) {
        backend.BackendServer server = TestSupport.server();
        // The record is built by hand and inserted directly, without going through
        // ProductCommands.
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("sellerId", sellerId);
        record.put("title", title);
        record.put("name", title);
        record.put("price", price);
        record.put("oriPrice", 0.0);
        record.put("productState", "ON_SELL");
        record.put("stockCount", 1);
        Map<String, Object> image = new LinkedHashMap<>();
        // The picture url is named from the title, so products with the same title share it, and
        // the thumbnail uses the same url.
        image.put("url", server.fileUrl("p" + title));
        image.put("thumb_url", server.fileUrl("p" + title));
        record.put("mainImage", image);
        record.put("images", java.util.Collections.singletonList(image));
        record.put("createdAt", System.currentTimeMillis());
        record.put("refreshedAt", System.currentTimeMillis());
        return server.store.insert("products", record);
    }

    /** Clicks the button of the dialog in front that reads text. */
    public static void clickDialogButton(String text) {
        // Dialogs are searched in the order Robolectric recorded them, and the first showing one
        // with a visible match wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View button = dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
            if (button != null) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" in a dialog");
    }

    /** Picks the row that reads text in the list dialog in front. */
    public static void clickDialogItem(String text) {
        android.widget.ListView list = null;
        // The loop keeps the last showing dialog with a visible list, so the newest list dialog
        // wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View found = dialog.isShowing() ? dialog.findViewById(R.id.ymdialog_listview) : null;
            if (found != null && found.getVisibility() == View.VISIBLE) {
                list = (android.widget.ListView) found;
            }
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // A row view built by the adapter is passed together with the position, which also
                // serves as the id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" in the list dialog");
    }

    /** The shown view whose text is this text, or null. */
    public static View find(View view, String text) {
        // A hidden view ends the search for its whole subtree, unlike Products.find, which accepts
        // detached views.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper, letting the clock go on by steps of 100 ms, until the condition holds. */
    public static void waitWhileTimePasses(String what, java.util.concurrent.Callable<Boolean> condition) {
        // Fifteen seconds of wall-clock time bound the loop. Each round moves the looper clock 100
        // ms, running delayed posts that fall due, and then sleeps 10 ms so that server threads
        // can answer.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            // Timeouts and assertions from the condition pass through unchanged, while other
            // exceptions are wrapped.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets a NoDoubleClickListener take the next click. */
    public static void later() {
        // Moves the clock 1100 ms past uptime, beyond the one-second guard, without clicking.
        android.os.SystemClock.setCurrentTimeMillis(android.os.SystemClock.uptimeMillis() + 1100);
    }
}
