/*
 * Shows one joinable group: the owner's avatar and nickname, the group description with a live
 * remaining-time countdown, and a join button. bindData stores the group, fills the views and
 * starts a one-second CountDownTimer whose ticks rewrite the description. When the timer finishes
 * it writes a zero time, notifies the ITimeUpListener and releases itself. Tapping the row or the
 * button opens the group detail screen for a result, which needs the context to be a BaseActivity.
 * Callers must call cancelTimer when the row is discarded.
 */
package com.bravero.ymctoc.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.OtherGroupon;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.activity.GroupOnDetailActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class GrouponJoinItem extends LinearLayout {
    public interface ITimeUpListener {
        void onTimeUp();
    }

    private Context context;
    private View separateView;
    private WebImageView avatarImage;
    private TextView nameText;
    private TextView descText;
    private Button joinButton;

    private OtherGroupon groupon;
    /**
     * Static, so it is shared by every row. Each bindData call overwrites it, and startTimer reads
     * it only when building a new timer.
     */
    private static long remainMillis = 0;
    private RemainingTimer timer;
    private String pageSource;
    private ITimeUpListener timeUpListener;

    /**
     * Declared as an inner class so its callbacks can read groupon and descText of the owning row;
     * groupon must be bound before the timer starts.
     */
    private class RemainingTimer extends CountDownTimer {
        RemainingTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            descText.setText(groupon.getContent() + ", 剩余00:00:00结束");
            if (timeUpListener != null) {
                timeUpListener.onTimeUp();
            }
            // Sets timer to null, so a later startTimer builds a fresh timer from the current
            // remainMillis.
            cancelTimer();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            descText.setText(groupon.getContent() + ", 剩余" + formatTime(millisUntilFinished) + "结束");
        }
    }

    public GrouponJoinItem(Context c) {
        super(c);
        initView(c);
    }

    public GrouponJoinItem(Context c, @Nullable AttributeSet attrs) {
        super(c, attrs);
        initView(c);
    }

    /**
     * Formats a duration as hours:minutes:seconds, where hours may exceed 23. The GMT formatter
     * handles minutes and seconds but wraps hours at a day, so the first two characters are
     * replaced by the total hour count. Example: 90,061,000 ms formats as "01:01:01", hour is 25,
     * giving "25:01:01". At 100 hours or more the hour field widens to three digits.
     */
    @SuppressLint("DefaultLocale")
    private String formatTime(long millisUntilFinished) {
        SimpleDateFormat formatter1 = new SimpleDateFormat("HH:mm:ss");
        formatter1.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        StringBuilder timeText = new StringBuilder(formatter1.format(millisUntilFinished));
        long hour = millisUntilFinished / (1000 * 60 * 60);
        // replace the day-wrapped hour field with the total hour count
        timeText.delete(0, 2);
        timeText.insert(0, String.format("%02d", hour));

        return timeText.toString();
    }

    private void startTimer() {

        // An existing timer is restarted with the duration it was created with.
        if (timer == null) {
            timer = new RemainingTimer(remainMillis, 1000);
        }

        timer.start();
    }

    public GrouponJoinItem(Context c, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(c, attrs, defStyleAttr);
        initView(c);
    }

    private void initView(Context context) {
        this.context = context;

        LayoutInflater.from(this.context).inflate(R.layout.item_groupon_join, this);
        separateView = findViewById(R.id.view_separate);
        avatarImage = (WebImageView) findViewById(R.id.wiv_avatar);
        nameText = (TextView) findViewById(R.id.tv_name);
        descText = (TextView) findViewById(R.id.tv_desc);
        joinButton = (Button) findViewById(R.id.btn_join_group);

        joinButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                YmAnalysisUtils.customEventWithLable(getContext(), "115", pageSource + "-去参团");
                // Opens the detail screen for a result; the cast fails if the row was created with
                // a context that is not a BaseActivity.
                GroupOnDetailActivity.startResult((BaseActivity) GrouponJoinItem.this.context, groupon.getGrouponId(), 20013);
            }
        });

        // A tap anywhere on the row acts as a tap on the join button, including its analytics
        // event.
        this.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                joinButton.performClick();
            }
        });
    }

    public void bindData(OtherGroupon grouponModel, String s) {
        groupon = grouponModel;
        pageSource = s;
        avatarImage.setImageUrl(groupon.getUser().getAvatar().getImageUrl(),
                R.drawable.default_avatar_70px,
                ImageProcesserFactory.ProcessType.CIRCLE);
        nameText.setText(groupon.getUser().getNickname());

        // The server value is in seconds, and multiplying by 1000 gives the milliseconds the timer
        // counts down; for example, 3600 becomes 3,600,000.
        remainMillis = groupon.getTimeRemain() * 1000;
        // Shows the bare time until the first tick replaces it with the description and remaining
        // time.
        descText.setText(formatTime(remainMillis));

        startTimer();
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void hideSeparate() {
        // Hides the separator only when the page source is "拼团详情"; on other pages the call has no
        // effect. pageSource is null until bindData runs.
        if (pageSource.equals("拼团详情")) {
            separateView.setVisibility(GONE);
        }
    }

    public void setTimeUpListener(ITimeUpListener l) {
        timeUpListener = l;
    }
}
