/*
 * Wraps a centred, screen-wide Dialog offering two refund choices and a cancel button. The
 * instance is itself the no-double-click listener for all three views. Choosing goods reports
 * index 0 and choosing money reports index 1 to the OnItemClickListener, and every click, cancel
 * included, dismisses the dialog. Configuration methods return this so they can be chained before
 * show().
 */
package com.bravero.ymctoc.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

public class RefundApplyDialog extends NoDoubleClickListener implements DialogInterface.OnDismissListener {
    private Context context;
    private Dialog dialog;
    private Button cancelButton;
    private RelativeLayout moneyLayout;
    private RelativeLayout goodsLayout;


    private OnItemClickListener itemClickListener;

    private Window window;
    private View decorView;

    public RefundApplyDialog(Context context) {
        this.context = context;
        initDialog();
    }

    private void initDialog() {
        dialog = new Dialog(context, R.style.CommonDialog);
        dialog.setContentView(R.layout.refund_apply_dialog);
        window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams lp = window.getAttributes();
        // The window width is set to SysConstant.SCREENWIDTH.
        lp.width = SysConstant.SCREENWIDTH;
        window.setAttributes(lp);

        // Views are looked up through the decor view after setContentView, so bindViews must run
        // only after the content is set.
        decorView = window.getDecorView();
        bindViews();
    }

    private void bindViews() {
        goodsLayout = (RelativeLayout) decorView.findViewById(R.id.refund_goods_layout);
        moneyLayout = (RelativeLayout) decorView.findViewById(R.id.refund_money_layout);
        cancelButton = (Button) decorView.findViewById(R.id.refund_cancle);
        bindListeners();
    }

    private void bindListeners() {
        moneyLayout.setOnClickListener(this);
        goodsLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * 从底部往上滑动显示动画
     */
    public RefundApplyDialog addBottom2TopAnim() {
        // The animation is set on the window, so it applies to any show or dismiss that happens
        // afterwards.
        if (window != null) window.setWindowAnimations(R.style.CommonDialog_Animation);
        return this;
    }


    /**
     * Does nothing besides returning this, so it can end a call chain.
     */
    public RefundApplyDialog builder() {
        return this;
    }

    public void dismiss() {
        // Guarded so that dismissing a hidden dialog, or a second dismiss, is a no-op.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    /**
     * Goods gives 0, money gives 1 and cancel gives no callback. The listener runs before dismiss,
     * and when no listener is set a click just dismisses.
     */
    @Override
    public void onNoDoubleClick(View v) {
        if (itemClickListener != null) {
            if (v.getId() == R.id.refund_goods_layout)
                itemClickListener.onItemClick(0);
            else if (v.getId() == R.id.refund_money_layout)
                itemClickListener.onItemClick(1);
        }
        dismiss();
    }

    /**
     * 设置Dialog位置
     */
    public RefundApplyDialog setGravity(int gravity) {
        if (window != null) window.setGravity(gravity);
        return this;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void show() {
        // Skipped while the dialog is already showing, so repeated calls do not stack.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }
}
