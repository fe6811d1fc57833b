/*
 * Builds the loading dialog from its layout and keeps a handle on the message text, which
 * setMessage hides or shows. A tap outside the dialog never closes it.
 */
package com.bravero.ymctoc.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bravero.ymctoc.R;

/**
 * The app's loading dialog: a spinner with an optional message under it.
 */
public class LqProgressLoading extends Dialog {

    private final TextView messageView;

    public LqProgressLoading(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.progressloading);
        messageView = (TextView) findViewById(R.id.progressloading_textView);
        // An outside tap does not dismiss the dialog, so it stays up until code dismisses it.
        setCanceledOnTouchOutside(false);
        // Starts with the text hidden, so a dialog given no message shows only the spinner.
        setMessage(null);
    }

    /**
     * Shows the message under the spinner; an empty one hides the text.
     */
    public void setMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            // The text is cleared as well as hidden, so showing the view again later cannot bring
            // back an old message.
            messageView.setText("");
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
    }
}
