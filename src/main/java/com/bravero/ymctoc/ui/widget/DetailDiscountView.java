/*
 * Shows a product's discount banner: a type icon, a description line and either a day count or an
 * hours-minutes-seconds countdown. fillDataToView reads everything from the Product's discount
 * info. It hides the whole view when there is no discount info or when the remaining time is zero.
 * For a running discount it cancels any earlier timer and starts a new DiscountCountDownTimer;
 * each tick fills the three time fields, and at the end the fields are set to 00 and the optional
 * finished listener is called. stopCountDownTimer is the only way to cancel the timer from
 * outside.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.DiscountStage;
import com.bravero.ymctoc.net.model.Product;
import com.bravero.ymctoc.net.model.ProductDiscountInfo;
import com.bravero.ymctoc.utility.DiscountCountDownTimer;

public class DetailDiscountView extends FrameLayout {

    private ImageView typeImage;
    private TextView descText;
    private DiscountCountDownTimer countDownTimer;
    private TextView hourText, minutesText, secondsText;
    private LinearLayout countdownLayout;
    private TextView countdownTipText;
    private OnCountDownFinished finishedListener;


    public DetailDiscountView(Context context) {
        super(context);
        init();
    }

    public DetailDiscountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DetailDiscountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.product_detail_discount, this);
        bindViews();
    }

    private void bindViews() {
        typeImage = (ImageView) findViewById(R.id.img_discount_type);
        descText = (TextView) findViewById(R.id.tv_discount_desc);

        countdownLayout = (LinearLayout) findViewById(R.id.ll_countdown_inner);
        hourText = (TextView) findViewById(R.id.tv_hour);
        minutesText = (TextView) findViewById(R.id.tv_minutes);
        secondsText = (TextView) findViewById(R.id.tv_seconds);
        countdownTipText = (TextView) findViewById(R.id.tv_countdown_tip);
    }

    public void fillDataToView(Product data) {
        // data itself must be non-null; only a null discount info is handled, by hiding the view.
        if (data.getProductDiscountInfo() == null) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);

            // A missing type falls back to the time-limited icon; any non-null type other than
            // TIME_LIMITED gets the limited-price icon.
            if (data.getProductDiscountInfo().getType() != null) {
                if (data.getProductDiscountInfo().getType() == ProductDiscountInfo.DiscountType.TIME_LIMITED) {
                    typeImage.setImageResource(R.drawable.discount_limit_time);
                } else { //limit price
                    typeImage.setImageResource(R.drawable.discount_limit_price);
                }
            } else {
                typeImage.setImageResource(R.drawable.discount_limit_time);
            }

            // A sold rate of 100 or more means sold out: the text says so, both countdown forms
            // are hidden and no timer starts.
            if (data.getProductDiscountInfo().getSoldRate() >= 100) {  //抢光了
                descText.setText("已抢光，您仍可以原价购买哦~");
                countdownTipText.setVisibility(GONE);
                countdownLayout.setVisibility(GONE);
            } else {
                //StringBuilder构造当前产品的折扣信息：折扣提示短句或折扣描述短句 + 限购数量
                DiscountStage stage = data.getProductDiscountInfo().getDiscountStage();
                // The trailer is preferred over the description, and at most one of them is used,
                // followed by a space. For example, trailer X with limit 2 gives "X 限购2件", while a
                // limit of 0 adds nothing.
                String trailer = stage.getDiscountTrailer();    //折扣提示短句
                String desc = stage.getDesc();                  //折扣描述短句
                int limit = data.getProductDiscountInfo().getLitimedCount();  //限购数量
                StringBuilder builder = new StringBuilder("");
                if (!TextUtils.isEmpty(trailer)) {
                    builder.append(trailer).append(" ");
                } else if (!TextUtils.isEmpty(desc)) {
                    builder.append(desc).append(" ");
                }
                if (limit != 0) {
                    builder.append("限购").append(limit).append("件");
                }
                descText.setText(builder);

                // 剩余时间倒计时（秒）
                int duration = data.getProductDiscountInfo().getDiscountStage().getTimeRemain();
                // Zero hides the whole view; the description set above stays in place but is not
                // visible.
                if (duration == 0) {
                    setVisibility(GONE);    //折扣已结束
                } else {
                    // Cancelling first stops two timers from updating the same fields when data is
                    // filled again.
                    stopCountDownTimer();

                    // More than one day shows only a day count of duration / 86400 + 1, so 90000 s
                    // gives 1 + 1 = 2 days. Exactly 86400 s falls through to the countdown branch.
                    if (duration > 24 * 60 * 60) {
                        String tipText = String.valueOf(duration / (24 * 60 * 60) + 1);
                        SpannableString spannableString = new SpannableString("距结束仅剩" + tipText + "天");
                        // The prefix 距结束仅剩 is five characters long, so the span from 5 to 5 +
                        // length colors exactly the day number red.
                        spannableString.setSpan(new ForegroundColorSpan(getResources()
                                .getColor(R.color.red)), 5, 5 + tipText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        countdownTipText.setText(spannableString);
                        countdownTipText.setVisibility(VISIBLE);
                        countdownLayout.setVisibility(GONE);
                    } else if (duration > 0) {
                        countdownTipText.setVisibility(GONE);
                        countdownLayout.setVisibility(VISIBLE);
                    } else {
                        countdownTipText.setVisibility(GONE);
                        countdownLayout.setVisibility(GONE);
                    }

                    // The timer starts for every nonzero duration, including the day-count case
                    // where the countdown fields are hidden, so the finished callback still fires
                    // when time runs out.
                    countDownTimer = new DiscountCountDownTimer(duration);
                    countDownTimer.setOnCountDownListener(new DiscountCountDownTimer.OnCountDownListener() {
                        @Override
                        public void onCountDown(String hour, String minutes, String seconds) {
                            hourText.setText(hour);
                            minutesText.setText(minutes);
                            secondsText.setText(seconds);
                        }

                        @Override
                        public void onCountDownFinished() {
                            // The fields are set to 00 explicitly instead of relying on the values
                            // from the last tick.
                            hourText.setText("00");
                            minutesText.setText("00");
                            secondsText.setText("00");
                            if (finishedListener != null) {
                                finishedListener.onFinished();
                            }
                        }
                    });
                    countDownTimer.start();
                }
            }
        }
    }

    public void setOnCountDownFinished(OnCountDownFinished listener) {
        this.finishedListener = listener;
    }

    public void stopCountDownTimer() {
        // Safe to call before any timer exists; it only cancels the most recent one.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public interface OnCountDownFinished {
        void onFinished();
    }
}
