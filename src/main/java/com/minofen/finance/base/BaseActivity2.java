/*
 * Base activity for the app's screens: it drops the window title, reuses a single Toast, hides the
 * soft keyboard on destroy and turns a failed activity launch into a toast instead of a crash.
 */
package com.minofen.finance.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class BaseActivity2 extends Activity {
    /**
     * Made on first use and then reused, so a new message replaces the text being shown rather
     * than queueing another toast.
     */
    Toast toast;
    protected int counter = 0;

    protected boolean destroyed;

    protected void hideKeyboard() {
        // The first child of the content frame supplies the window token; before any content view
        // is set it is null and nothing happens.
        View view = ((ViewGroup) findViewById(android.R.id.content))
                .getChildAt(0);
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showToast(String msg) {

        // Drops null or empty text; the two-argument overload below does no such check.
        if (!TextUtils.isEmpty(msg)) {

            showToast(msg, Toast.LENGTH_LONG);
        }
    }

    protected void showToast(String msg, int duration) {

        if (toast == null) {
            toast = Toast.makeText(this, msg, duration);
        } else {
            toast.setText(msg);
            toast.setDuration(duration);
        }
        toast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, so subclasses set their
        // layout only after calling super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
        hideKeyboard();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void startActivity(Intent intent) {
        try {
            super.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast("打开页面出错");
        }
    }
}
