/*
 * Base for the app's activities. It wraps the context with Calligraphy, strips saved fragment
 * state, and creates the Handler and InputMethodManager in onCreate; showToast and the keyboard
 * helpers need these, so they may only be used after it. It keeps one lazily created progress
 * dialog that the show and hide methods update on the UI thread, plus helpers for the network
 * error view and for turning a GoodsResult into a toast. showRightMore stores a title bar,
 * refreshes its right-side menu and registers a local receiver for unread message counts;
 * onDestroy unregisters that receiver and dismisses the stored title bar's popup. Subclasses react
 * to messages by overriding onMessageArrived.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import calligraphy.CalligraphyContextWrapper;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.GoodsResult;
import com.bravero.ymctoc.net.model.OtherGroupon;
import com.bravero.ymctoc.net.model.PushMsg;
import com.bravero.ymctoc.net.model.UnReadMsgCount;
import com.bravero.ymctoc.receiver.LocalBcManager;
import com.bravero.ymctoc.ui.widget.LqProgressLoading;
import com.bravero.ymctoc.ui.widget.TitleBarMorePopupWindow;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.utility.YmToastUtils;

/**
 * 基类
 * 
 */
public class BaseActivity extends FragmentActivity implements SysConstant.Constants {
    protected Dialog dg;
    protected InputMethodManager imm;
    /**
     * Created by the first showLoadingProgress call and reused after that; null until then.
     */
    protected LqProgressLoading mProgressDialog;
    protected Handler mHandler;
    public int baseFlag = 0;

    /**
     * Remembered by showRightMore so the message receiver can redraw the title bar with the same
     * menu type and icon colour.
     */
    private TitleBarMorePopupWindow.ShowMoreType showMoreType;
    private YmTitleBar.ShowDrawableType drawableType;


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Unchecked cast: the caller's target type decides T, so a wrong type fails with
     * ClassCastException at the caller's assignment.
     */
    protected <T extends View> T getView(int viewId) {
        return (T) findViewById(viewId);
    }

    protected void hideKeyboard(IBinder binder) {
        imm.hideSoftInputFromWindow(binder, 0);
    }

    public void hideLoadingProgress() {
        // Runs on the UI thread so it can be called from network callbacks; an exception from
        // dismiss is swallowed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /** The same as hideLoadingProgress. */
    public void dismissLoadingProgress() {
        hideLoadingProgress();
    }

    /** The same as hideLoadingProgress. */
    public void hideProgress() {
        hideLoadingProgress();
    }

    /**
     * A load has ended: the progress dialog goes, and so does the screen's own loading view when
     * it has one. isEmpty tells whether the loaded list is empty; the empty state itself is the
     * caller's to show.
     */
    public void loadingDone(View loadingView, boolean isEmpty) {
        hideLoadingProgress();
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * The content is shown: the network error view (id network_error_view) of the layout, when
     * there is one, is hidden.
     */
    public void showContentView() {
        View errorView = findViewById(R.id.network_error_view);
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * A first load failed: the layout's network error view (id network_error_view), whose retry
     * button the screen listens to, is shown.
     */
    public void showReloadLayout() {
        View errorView = findViewById(R.id.network_error_view);
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    public void showNetworkErrorView() {
        showReloadLayout();
    }

    /**
     * True when the answer can be used. Otherwise a toast tells why (the server's message, else
     * the network error) and, when nothing came back at all, the reload layout is shown.
     */
    public boolean handleError(GoodsResult result, Error error) {
        // Example: a failed result with a serverMsg toasts that message and returns false without
        // the reload layout, while a null result toasts network_error and also shows the reload
        // layout. A non-null error makes even a successful result count as failed.
        if (result != null && result.isSucceeded() && error == null) {
            return true;
        }
        if (result != null && !TextUtils.isEmpty(result.serverMsg)) {
            showToast(result.serverMsg);
        } else {
            showToast(R.string.network_error);
        }
        if (result == null) {
            showReloadLayout();
        }
        return false;
    }

    public boolean isProgressShowing() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 不恢复已保存的Fragment状态
        if (savedInstanceState != null) {
            savedInstanceState.remove("android.support:fragments");
        }
        // The Handler is bound to the main thread here; showToast posts to it, so toasts run on
        // the UI thread from any caller, but only once onCreate has run.
        mHandler = new Handler();
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // titleBar is set only by showRightMore, so the popup is dismissed only for screens that
        // called it.
        if (titleBar != null) {
            titleBar.dismissPopWindow();
        }
        //取消广播
        LocalBcManager.unregisterReceiver(unReadMsgReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The simple class name is reported to analytics on pause and resume, so each subclass
        // appears under its own name.
        YmAnalysisUtils.onFragmentActivityPause(getClass().getSimpleName(), this);

    }

    private YmTitleBar titleBar;

    @Override
    protected void onResume() {
        super.onResume();
        YmAnalysisUtils.onFragmentActivityResume(getClass().getSimpleName(), this);


    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    /**
     * Hook called by the message receiver for every broadcast, logged in or not; it does nothing
     * here.
     */
    protected void onMessageArrived(UnReadMsgCount unReadMsgCount, OtherGroupon otherGroupon) {

    }

    public void showDiscountRemindDialog(PushMsg pushMsg) {
        // Only discount pushes show the dialog. Its confirm button logs an event and opens the
        // discount stage screen; cancel has no listener.
        if (UiNavigation.isDiscountPush(pushMsg.getTarget())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showDialog(BaseActivity.this, 0, R.string.discount_3_minutes_remind_content, R.string.cancel, null, R.string.panic_buy, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            YmAnalysisUtils.customEventWithLable(BaseActivity.this, "91", "push点击入口");
                            DiscountStageActivity.startActivity(BaseActivity.this);
                        }
                    });
                }
            });
        }

    }

    public void showKeyboard(View view) {
        imm.showSoftInput(view, 0);
    }

    public void showLoadingProgress() {
        showLoadingProgress("");
    }

    public void showLoadingProgress(String loadingMessage) {
        showLoadingProgress(loadingMessage, true, null);
    }


    public void showLoadingProgress(final String loadingMessage, final boolean cancelable, final DialogInterface.OnCancelListener onCancelListener) {
        // Nothing is shown for a finishing activity. When the dialog is already showing, only the
        // message changes; cancelable and the cancel listener apply only when it is shown anew,
        // and a null listener keeps the one set earlier.
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                        if (mProgressDialog == null) {
                            mProgressDialog = new LqProgressLoading(BaseActivity.this, R.style.LQProgressLoadingTheme);
                        }
                        mProgressDialog.setCancelable(cancelable);
                        if (onCancelListener != null) {
                            mProgressDialog.setOnCancelListener(onCancelListener);
                        }

                        if (!TextUtils.isEmpty(loadingMessage)) {
                            mProgressDialog.setMessage(loadingMessage);
                        } else {
                            // An empty message clears any earlier text rather than keeping it.
                            mProgressDialog.setMessage(null);
                        }

                        try {
                            mProgressDialog.show();
                        } catch (Exception e) {
                        }
                    } else {
                        if (!TextUtils.isEmpty(loadingMessage)) {
                            mProgressDialog.setMessage(loadingMessage);
                        } else {
                            mProgressDialog.setMessage(null);
                        }
                    }
                }
            });
        }
    }

    /**
     * 公共消息数量监听 获取到之后应更新UI界面
     */
    private BroadcastReceiver unReadMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UnReadMsgCount unReadMsgCount = (UnReadMsgCount) intent.getSerializableExtra("msg_count");
            OtherGroupon otherGroupon = (OtherGroupon) intent.getSerializableExtra("common_obj");

            // The count is stored in the app and the title bar redrawn only for a logged-in user,
            // and the redraw only once showRightMore has stored a title bar.
            if (LoginUserManager.getInstance().isLogin()) {
                YmApp.getInstance().setUnReadMsgCount(unReadMsgCount);
                if (titleBar != null) {
                    titleBar.showMoreInRight(showMoreType, drawableType);
                }
            }

            onMessageArrived(unReadMsgCount, otherGroupon);
        }
    };


    protected void showRightMore(YmTitleBar titleBar) {
        // Defaults to the common menu with black icons.
        showRightMore(titleBar, TitleBarMorePopupWindow.ShowMoreType.common, YmTitleBar.ShowDrawableType.black);
    }


    protected void showRightMore(YmTitleBar titleBar, TitleBarMorePopupWindow.ShowMoreType showMoreType, YmTitleBar.ShowDrawableType drawableType) {
        // The title bar and both types are kept for the receiver's redraws and for onDestroy.
        this.titleBar = titleBar;
        this.showMoreType = showMoreType;
        this.drawableType = drawableType;
        titleBar.showMoreInRight(showMoreType,drawableType);
        //注册广播
        LocalBcManager.registerReceiver(unReadMsgReceiver, new IntentFilter(SysConstant.INTENT_FILTER_FOR_MESSAGECOUNT_NAME));
    }


    public void showToast(final int stringId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                YmToastUtils.showToast(BaseActivity.this, getString(stringId));
            }
        });
    }

    public void showToast(final String string) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                YmToastUtils.showToast(BaseActivity.this, string);
            }
        });
    }
}
