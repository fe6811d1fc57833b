/*
 * Hides the soft keyboard through the system input method service.
 */
package com.bravero.ymsdk.utility;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtils {

    /** Hides the soft keyboard of the window that the token belongs to. */
    public static void hideSoftInputMethod(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without the service or a window token the call is skipped, and nothing is reported.
        if (imm != null && windowToken != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }
}
