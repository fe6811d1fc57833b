/*
 * Shows a modal waiting dialog: the constructor fixes its theme and layout, setMessage fills or
 * hides the text under the spinner, and the static show builds, fills and opens one in a single
 * call, leaving dismissal to the caller.
 */
package com.bravero.ymsdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bravero.ymsdk.R;

/**
 * A small waiting dialog: a spinner and an optional message.
 */
public class YmProgressLoading extends Dialog {

    public YmProgressLoading(Context context) {
        super(context, R.style.YmProgressLoadingTheme);
        setContentView(R.layout.ymsdk_widget_progressloading);
        // A touch outside does not close it; the back key still can, since the dialog stays
        // cancelable.
        setCanceledOnTouchOutside(false);
    }

    /** Shows the message under the spinner; null or "" hides it. */
    public void setMessage(String message) {
        TextView textView = (TextView) findViewById(R.id.xg_progressloading_textView);
        textView.setText(message);
        textView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    /** Shows a waiting dialog at once and returns it; the caller dismisses it. */
    public static YmProgressLoading show(Context context, String message) {
        YmProgressLoading loading = new YmProgressLoading(context);
        loading.setMessage(message);
        loading.show();
        return loading;
    }
}
