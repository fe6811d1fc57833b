/*
 * Wraps a centered Dialog with two buttons. One button only closes it; the other closes it, opens
 * the verification page and logs an analytics event. Callers construct it and call builder() to
 * create the Dialog and bind its views. They may then chain setCancelable,
 * setCanceledOnTouchOutside and setImage, and finally call show(), which logs an exposure event
 * and displays the dialog. The setters use the Dialog and image view that builder() creates, so
 * builder() must run before them.
 */
package com.bravero.ymctoc.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

public class AuthToGoDialog implements DialogInterface.OnDismissListener, View.OnClickListener {
    /**
     * Used to build the Dialog and also cast to Activity in onClick for navigation, so the go
     * button needs an Activity context.
     */
    private Context context;

    private Dialog dialog;

    private TextView cancelView;
    private TextView goView;

    private WebImageView authImageView;


    public AuthToGoDialog(Context context) {
        this.context = context;
    }

    private void initViews(View rootView) {
        cancelView = (TextView) rootView.findViewById(R.id.tvCancelVerified);
        cancelView.setOnClickListener(this);
        goView = (TextView) rootView.findViewById(R.id.tvGoVerified);
        goView.setOnClickListener(this);
        authImageView = (WebImageView) rootView.findViewById(R.id.img_auth_info);
        dialog.setOnDismissListener(this);
    }

    /**
     * 初始化对话框
     */
    public AuthToGoDialog builder() {
        dialog = new Dialog(context, R.style.CommonDialog);
        dialog.setContentView(R.layout.activity_auth_to_go);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams params = window.getAttributes();
        // The width is the screen width minus a fixed margin dimension; for example, a 1080-pixel
        // screen with a 128-pixel margin gives a 952-pixel wide dialog.
        int margin = context.getResources().getDimensionPixelSize(R.dimen.px128);
        params.width = SysConstant.SCREENWIDTH - margin;
        window.setAttributes(params);

        // The content view set above sits inside the decor view, so the child ids can be found
        // from it.
        View rootView = window.getDecorView();
        initViews(rootView);

        return this;
    }


    /**
     * 关闭对话框，取消和去认证都会调用
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancelVerified:
                dismiss();
                break;
            case R.id.tvGoVerified:
                dismiss();
                // Dismiss runs first, so the dialog is already closed when the verification page
                // starts.
                UiNavigation.startAuthVerifiedPage((Activity) context, "", 0);
                YmAnalysisUtils.customEventWithLable(context, "78", "实名认证入口");
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    /**
     * 是否可以通过back键关闭
     */
    public AuthToGoDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    /**
     * 是否可以通过点击Dialog外关闭
     */
    public AuthToGoDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    /*
    * 设置图片
    * */
    public AuthToGoDialog setImage(BaseImage baseImage) {
        if (baseImage != null) {
            authImageView.setImageUrl(baseImage.getUrl());
        }

        return this;
    }

    /**
     * 显示对话框
     */
    public void show() {
        //实名认证入口曝光统计
        YmAnalysisUtils.customEventWithLable(context, "79", "实名认证入口");
        // The exposure event above is logged on every call, even when builder() never ran or the
        // dialog is already showing and nothing new is displayed.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

}
