/*
 * Wraps a platform Dialog in a builder-style helper that shows an image and one confirm button.
 * The constructor only stores the context. builder() must run before the other methods, because it
 * creates the dialog, sizes its window and binds the button and image views, and the setters use
 * those fields without a null check. The chained setters return this, so a caller builds,
 * configures and then calls show(). Tapping the confirm button closes the dialog through
 * dismiss().
 */
package com.bravero.ymctoc.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymsdk.widget.image.WebImageView;

public class AssureTransactionDialog implements DialogInterface.OnDismissListener, View.OnClickListener {
    private Button confirmButton;
    private Context context;
    /**
     * Null until builder() runs; show, dismiss and isShowing check for that, the three setters do
     * not.
     */
    private Dialog dialog;
    private WebImageView image;

    public AssureTransactionDialog(Context context) {
        this.context = context;
    }

    /**
     * Looks the views up in the window's decor view, so setContentView must already have run,
     * which builder() does just before calling this.
     */
    private void initViews(View dialogView) {
        this.confirmButton = (Button) dialogView.findViewById(R.id.confirm_button);
        this.image = (WebImageView) dialogView.findViewById(R.id.iv_assure_transaction);
        this.confirmButton.setOnClickListener(this);
        this.dialog.setOnDismissListener(this);
    }

    public AssureTransactionDialog builder() {
        this.dialog = new Dialog(this.context, R.style.dialog_translucent);
        this.dialog.setContentView(R.layout.dialog_only_text_and_button);
        Window dialogWindow = this.dialog.getWindow();
        dialogWindow.setGravity(80);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Stretches the dialog to the stored screen width; the changed attributes only apply once
        // handed back through setAttributes.
        lp.width = SysConstant.SCREENWIDTH;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.dialog_bottom_translucent);
        initViews(dialogWindow.getDecorView());
        return this;
    }

    public void dismiss() {
        // The guards let dismiss be called before builder() or twice in a row without effect.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    /**
     * Reports false when builder() has not created the dialog yet.
     */
    public boolean isShowing() {
        return this.dialog != null ? this.dialog.isShowing() : false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_button:
                dismiss();
            default:
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    public AssureTransactionDialog setCancelable(boolean flag) {
        this.dialog.setCancelable(flag);
        return this;
    }

    public AssureTransactionDialog setCanceledOnTouchOutside(boolean flag) {
        this.dialog.setCanceledOnTouchOutside(flag);
        return this;
    }

    public AssureTransactionDialog setImage(BaseImage baseImage) {
        // A null image leaves whatever the view already shows.
        if (baseImage != null) {
            this.image.setImageUrl(baseImage.getUrl());
        }
        return this;
    }

    public void show() {
        // A second show() while the dialog is visible does nothing.
        if (this.dialog != null && !this.dialog.isShowing()) {
            this.dialog.show();
        }
    }
}
