/*
 * Wraps a plain Dialog that slides up from the bottom and shows one image and one button, set up
 * through chained calls. builder creates the dialog and binds its views, so it must run before any
 * setter. The static newInstanceAndShow helpers run builder, set the image and button text, show
 * the dialog and return the wrapper in one call. A button click dismisses the dialog and then
 * notifies the optional listener.
 */
package com.bravero.ymctoc.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymsdk.widget.image.WebImageView;

public class CommonBottomDialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    private Context context;
    private Dialog dialog;
    private WebImageView image;
    private Button bottomButton;

    private OnClickBottomButtonListener listener;

    public CommonBottomDialog(Context context) {
        this.context = context;
    }

    /**
     * Views are found through the window's decor view, which holds the content set in builder.
     */
    private void bindViews(View view) {
        bottomButton = (Button) view.findViewById(R.id.btn_bottom);
        image = (WebImageView) view.findViewById(R.id.iv_main_image);
        bottomButton.setOnClickListener(this);
        dialog.setOnDismissListener(this);
    }

    public static CommonBottomDialog newInstanceAndShow(Context context, @DrawableRes int mainImage) {
        return newInstanceAndShow(context, mainImage, 0);
    }

    public static CommonBottomDialog newInstanceAndShow(Context context, @DrawableRes int mainImage,
                                                        @StringRes int bottomButtonText) {
        // Passing 0 as the text leaves the layout's own button label in place.
        CommonBottomDialog dialog = new CommonBottomDialog(context).builder()
                .setImage(mainImage).setBottomButtonText(bottomButtonText);
        dialog.show();
        return dialog;
    }

    public static CommonBottomDialog newInstanceAndShow(Context context, BaseImage mainImage) {
        return newInstanceAndShow(context, mainImage, 0);
    }

    public static CommonBottomDialog newInstanceAndShow(Context context, BaseImage mainImage,
                                                        @StringRes int bottomButtonText) {
        CommonBottomDialog dialog = new CommonBottomDialog(context).builder()
                .setImage(mainImage).setBottomButtonText(bottomButtonText);
        dialog.show();
        return dialog;
    }

    public CommonBottomDialog builder() {
        // Each call replaces the previous dialog and rebinds the views, so settings applied to the
        // earlier dialog are lost.
        dialog = new Dialog(context, R.style.CommonDialog);
        dialog.setContentView(R.layout.common_bottom_dialog);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The width comes from the screen width stored in SysConstant.
        layoutParams.width = SysConstant.SCREENWIDTH;
        window.setAttributes(layoutParams);
        window.setWindowAnimations(R.style.CommonDialog_Animation);
        bindViews(window.getDecorView());
        return this;
    }

    public void dismiss() {
        // Guarded against a missing dialog, so calling this before builder does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bottom:
                // The dialog is dismissed before the listener runs, so it is already closing when
                // the callback starts.
                dismiss();
                if (listener != null) {
                    listener.onClickBottomButton();
                }
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    public interface OnClickBottomButtonListener {
        void onClickBottomButton();
    }

    public CommonBottomDialog setBottomButtonText(@StringRes int text) {
        // A value of 0 is treated as no resource and keeps the current label.
        if (text != 0) {
            bottomButton.setText(text);
        }

        return this;
    }

    public CommonBottomDialog setCancelable(boolean flag) {
        // These setters use the dialog directly and require builder to have run first.
        dialog.setCancelable(flag);
        return this;
    }

    public CommonBottomDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public CommonBottomDialog setImage(@DrawableRes int resId) {
        image.setImageResource(resId);
        return this;
    }

    public CommonBottomDialog setImage(BaseImage mainImage) {
        // A null image keeps whatever the view already shows; otherwise its URL is handed to
        // WebImageView for loading.
        if (mainImage != null) {
            image.setImageUrl(mainImage.getUrl());
        }

        return this;
    }

    public void setOnClickBottomButtonListener(OnClickBottomButtonListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Does nothing before builder has run, and skips a dialog that is already on screen.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }
}
