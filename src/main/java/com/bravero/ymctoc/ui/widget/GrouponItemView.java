/*
 * Lists other users' open groups that the viewer can join, with one GrouponJoinItem row per
 * OtherGroupon. bindData rebuilds the rows each time: it stops the countdowns of the old rows,
 * drops them, then creates, binds and adds new ones. The new rows are kept in joinItems so
 * cancelTimers can later stop every countdown. Each row gets the same time-up listener, and the
 * label variant only sets optional header text after the rows are built.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.OtherGroupon;
import com.bravero.ymctoc.ui.activity.WebViewActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymsdk.net.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class GrouponItemView extends LinearLayout {
    private Context context;
    private View separateView;
    private TextView titleText;
    private LinearLayout container;
    private RelativeLayout labelLayout;
    private TextView labelText;

    /**
     * Rows currently shown, kept in step with container so their timers can be stopped; this is
     * the view's only handle on them.
     */
    private List<GrouponJoinItem> joinItems = new ArrayList<>();

    public GrouponItemView(Context c) {
        super(c);
        initView(c);
    }

    public GrouponItemView(Context c, @Nullable AttributeSet attrs) {
        super(c, attrs);
        initView(c);
    }

    public GrouponItemView(Context c, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(c, attrs, defStyleAttr);
        initView(c);
    }
    private void initView(Context context) {
        this.context = context;

        LayoutInflater.from(this.context).inflate(R.layout.view_item_groupon, this);
        separateView = (View) findViewById(R.id.view_separate);
        titleText = (TextView) findViewById(R.id.tv_title);
        container = (LinearLayout) findViewById(R.id.ll_container);
        labelLayout = (RelativeLayout) findViewById(R.id.rl_label);
        labelText = (TextView) findViewById(R.id.tv_label);

        // The label area opens the group-buy rules page in WebViewActivity. NoDoubleClickListener
        // keeps rapid repeat taps from opening it twice.
        labelLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                WebViewActivity.startActivity(GrouponItemView.this.context, "拼团活动规则", "http://shop.example/H5/do/name/pintuanrule");
            }
        });
    }

    public void bindData(ArrayList<OtherGroupon> others, String pageSource, GrouponJoinItem.ITimeUpListener l) {
        // An empty list only hides the separator and title; rows from an earlier call and their
        // timers stay as they were.
        if (others.isEmpty()) {
            separateView.setVisibility(GONE);
            titleText.setVisibility(GONE);
        } else {
            // Timers are cancelled before the rows are removed, so detached rows stop their
            // countdown callbacks.
            cancelTimers();
            joinItems.clear();
            container.removeAllViews();

            for (int i=0; i<others.size(); i++) {
                GrouponJoinItem item = new GrouponJoinItem(context);
                // bindData must come before hideSeparate, which reads the page source set here.
                // The first row hides its top separator only on the detail page.
                item.bindData(others.get(i), pageSource);
                if (i == 0) item.hideSeparate();
                item.setTimeUpListener(l);
                joinItems.add(item);
                container.addView(item);
            }
        }
    }

    public void bindData(ArrayList<OtherGroupon> others, String pageSource, String label, GrouponJoinItem.ITimeUpListener l) {
        bindData(others, pageSource, l);
        // An empty or null label leaves the previous label text unchanged.
        if (!TextUtils.isEmpty(label)) {
            labelText.setText(label);
        }
    }

    /**
     * Call when the host goes away so that no row keeps ticking.
     */
    public void cancelTimers() {
        for (int i=0; i<joinItems.size(); i++) {
            joinItems.get(i).cancelTimer();
        }
    }

    public void hideTitle() {
        separateView.setVisibility(GONE);
        titleText.setVisibility(GONE);
    }
}
