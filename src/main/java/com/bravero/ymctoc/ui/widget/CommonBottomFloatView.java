/*
 * Holds two floating views inflated from one layout: a back-to-top view and an extra action view.
 * Each can be shown or hidden on its own and reports clicks to its own listener. The extra view
 * can carry a login requirement: when that is set and no user is logged in, a click opens
 * LogonActivity instead of calling the listener.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.ui.activity.LogonActivity;

public class CommonBottomFloatView extends FrameLayout implements View.OnClickListener {


    private View extraView;
    private View backUpView;
    private OnClickBackUpViewListener backUpListener;
    private OnClickExtraViewListener extraListener;

    /**
     * False until setOnClickExtraViewListener sets it, so by default the extra view never requires
     * login.
     */
    private boolean needLogin;

    public CommonBottomFloatView(Context context) {
        // The shorter constructors delegate to the three-argument one, so initViews runs exactly
        // once whichever constructor is used.
        this(context, null);
    }

    public CommonBottomFloatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonBottomFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_common_bottom_float, this);

        extraView = findViewById(R.id.view_extra);
        extraView.setOnClickListener(this);
        backUpView = findViewById(R.id.view_back_top);
        backUpView.setOnClickListener(this);
    }

    private void setBackUpVisible(boolean isVisible) {
        // GONE rather than INVISIBLE frees the hidden view's space in the layout.
        backUpView.setVisibility(isVisible ? VISIBLE : GONE);
    }

    private void setExtraVisible(boolean isVisible) {
        extraView.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void hideBackUpView() {
        setBackUpVisible(false);
    }

    public void hideExtraView() {
        setExtraVisible(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_back_top) {
            if (backUpListener != null) {
                backUpListener.onClickBackUpView();
            }
        } else if (v.getId() == R.id.view_extra) {
            // The login check comes first: while login is required and missing, the listener is
            // not called even if one is set.
            if (needLogin && !LoginUserManager.getInstance().isLogin()) {
                LogonActivity.startActivity(getContext());
            } else if (extraListener != null) {
                extraListener.onClickExtraView();
            }
        }
    }

    public void setOnClickBackUpViewListener(OnClickBackUpViewListener listener) {
        this.backUpListener = listener;
    }

    public void setOnClickExtraViewListener(OnClickExtraViewListener listener, boolean needLogin) {
        // The listener and the login flag are always set together, so passing false clears any
        // earlier requirement.
        this.extraListener = listener;
        this.needLogin = needLogin;
    }

    public void showBackUpView() {
        setBackUpVisible(true);
    }

    public void showExtraView() {
        setExtraVisible(true);
    }

    public interface OnClickBackUpViewListener {
        void onClickBackUpView();
    }

    public interface OnClickExtraViewListener {
        void onClickExtraView();
    }
}
