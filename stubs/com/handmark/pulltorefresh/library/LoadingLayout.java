/*
 * The strip shows no pull image and takes no styling attributes, unlike the library's
 * LoadingLayout, which shows an indicator image beside its labels and reads its drawables and text
 * colours from the ptr attributes.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for the pull-to-refresh library (a fork): the header/footer strip, a small progress
 * spinner and a label. The label follows the pull state (pull, release, refreshing); after
 * {@link #showNoMoreLabel()} it reads "no more" in every state until {@link #resetHeaderLabel()}
 * brings the state labels back.
 */
public class LoadingLayout extends LinearLayout {

    private static final int STATE_PULL = 0;
    private static final int STATE_RELEASE = 1;
    private static final int STATE_REFRESHING = 2;

    private final TextView label;
    private final ProgressBar progress;
    private CharSequence pullLabel;
    private CharSequence releaseLabel;
    private CharSequence refreshingLabel;
    private final CharSequence noMoreLabel = "没有更多了";
    private boolean noMore;
    private int state = STATE_PULL;

    LoadingLayout(Context context, boolean header) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        label = new TextView(context);
        label.setPadding(padding / 2, 0, 0, 0);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (header) {
            pullLabel = "下拉刷新";
            releaseLabel = "松开立即刷新";
            refreshingLabel = "正在刷新…";
        } else {
            pullLabel = "上拉加载更多";
            releaseLabel = "松开加载更多";
            refreshingLabel = "正在加载…";
        }
        update();
    }

    public void setPullLabel(CharSequence pullLabel) {
        this.pullLabel = pullLabel;
        update();
    }

    public void setRefreshingLabel(CharSequence refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
        update();
    }

    public void setReleaseLabel(CharSequence releaseLabel) {
        this.releaseLabel = releaseLabel;
        update();
    }

    /** Shows "no more" whatever the state, until resetHeaderLabel. */
    public void showNoMoreLabel() {
        noMore = true;
        update();
    }

    /** Brings back the state labels after showNoMoreLabel. */
    public void resetHeaderLabel() {
        noMore = false;
        update();
    }

    void pullToRefresh() {
        state = STATE_PULL;
        update();
    }

    void releaseToRefresh() {
        state = STATE_RELEASE;
        update();
    }

    void refreshing() {
        state = STATE_REFRESHING;
        update();
    }

    void reset() {
        state = STATE_PULL;
        update();
    }

    private void update() {
        if (noMore) {
            label.setText(noMoreLabel);
        } else if (state == STATE_RELEASE) {
            label.setText(releaseLabel);
        } else if (state == STATE_REFRESHING) {
            label.setText(refreshingLabel);
        } else {
            label.setText(pullLabel);
        }
        progress.setVisibility(state == STATE_REFRESHING && !noMore ? View.VISIBLE : View.GONE);
    }
}
