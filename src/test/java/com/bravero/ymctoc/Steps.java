package com.bravero.ymctoc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** What a user does on a screen, in the tests of the "me" area. */
public final class Steps {
    private Steps() {
    }

    /** Taps a view a second after the last tap, so that the app's double-tap guards let it through. */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.performClick();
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
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for half a second, so that the answers on their way arrive. */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        TestSupport.waitFor("half a second", () -> System.currentTimeMillis() > end);
    }

    /** The text of the last toast shown. */
    public static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The SMS code that the server texted to the phone (kept in its table sms). */
    public static String smsCode(String phone) {
        TestSupport.waitFor("the SMS code for " + phone, () -> TestSupport.server().store.get("sms", phone) != null);
        return (String) TestSupport.server().store.get("sms", phone).get("code");
    }

    /** The user's record on the server. */
    public static Map<String, Object> serverUser(String userId) {
        return TestSupport.server().store.get("users", userId);
    }
}
