/*
 * Opens and closes the soft keyboard through the system input method service. Showing needs the
 * field itself, because it must hold focus first. Hiding needs only the token of the window the
 * keyboard serves, such as a view's window token.
 */
package com.bravero.ymctoc.utility;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputMethodUtils {

    /**
     * Focuses the field and opens the soft keyboard for it.
     */
    public static void showSoftInputMethod(Context context, EditText editText) {
        // Both flags are set before requestFocus, which does nothing for a field that cannot take
        // focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT is a soft request that the system may decline.
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Closes the soft keyboard of the window that owns the token.
     */
    public static void hideSoftInputMethod(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null token means there is no window to address, so nothing is done.
        if (imm != null && windowToken != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }
}
