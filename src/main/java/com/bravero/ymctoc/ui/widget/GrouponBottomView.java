/*
 * Renders the bottom bar of a group-buy product page and passes its taps to a listener supplied by
 * the caller. bindData chooses one of two modes from the Status. CREATE and JOIN show the
 * single-buy price, the group price and a create or join label. Every other status hides that row
 * and shows a single status message instead. onClick sends each tap to the listener from the last
 * bindData call, logging analytics first for the two price buttons; until bindData runs, taps do
 * nothing.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.utility.RichTextUtils;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;

public class GrouponBottomView extends LinearLayout implements View.OnClickListener {

    /**
     * Callbacks for the three tappable areas: the single-buy button, the group (create or join)
     * button, and the status message shown for finished or sold-out groups.
     */
    public interface OnItemClickListener {
        void onAloneClick();
        void onShareClick();
        void onAbNormal();
    }

    public enum Status {
        CREATE,
        FINISHED,
        SOLD_OUT,
        JOIN
    }

    private Context context;
    private LinearLayout normalStatusLayout;
    private LinearLayout aloneLayout;
    private LinearLayout shareLayout;
    private TextView alonePriceText;
    private TextView sharePriceText;
    private TextView createOrJoinText;
    private TextView abnormalStateText;

    /**
     * Label chosen by bindData for the group button. onClick reads it to append the same create or
     * join text to the analytics label, so bindData must run before that button is tapped.
     */
    private @StringRes int actionTextRes;

    private OnItemClickListener listener;

    public GrouponBottomView(Context c) {
        super(c);
        initView(c);
    }

    public GrouponBottomView(Context c, @Nullable AttributeSet attrs) {
        super(c, attrs);
        initView(c);
    }

    public GrouponBottomView(Context c, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(c, attrs, defStyleAttr);
        initView(c);
    }

    private void initView(Context context) {
        this.context = context;

        // Inflates with attachToRoot true, so the layout's views become children of this view and
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_groupon, this, true);
        normalStatusLayout = (LinearLayout) findViewById(R.id.ll_normal_status);
        aloneLayout = (LinearLayout) findViewById(R.id.ll_alone);
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        alonePriceText = (TextView) findViewById(R.id.tv_alone_price);
        sharePriceText = (TextView) findViewById(R.id.tv_share_price);
        createOrJoinText = (TextView) findViewById(R.id.tv_create_or_join);
        abnormalStateText = (TextView) findViewById(R.id.tv_abnormal_state);

        // All three targets share this view as their listener, and onClick tells them apart by id.
        aloneLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        abnormalStateText.setOnClickListener(this);
    }

    public void bindData(Status status, double price, double groupPrice, OnItemClickListener l) {
        listener = l;
        if (status == Status.CREATE || status == Status.JOIN) {
            normalStatusLayout.setVisibility(VISIBLE);
            abnormalStateText.setVisibility(GONE);

            // A zero single-buy price hides its text, which is still formatted below.
            if (price == 0) {
                alonePriceText.setVisibility(GONE);
            }

            RichTextUtils.setPriceTextSpannable(alonePriceText, PriceUtils.formatPrice(price), R.style.BigWhiteText, R.style.BigWhiteText, R.style.BigWhiteText);
            RichTextUtils.setPriceTextSpannable(sharePriceText, PriceUtils.formatPrice(groupPrice), R.style.BigWhiteText, R.style.BigWhiteText, R.style.BigWhiteText);

            if (status == Status.CREATE) {
                actionTextRes = R.string.groupon_create;
                createOrJoinText.setText(R.string.groupon_create);
            } else {
                actionTextRes = R.string.groupon_join;
                createOrJoinText.setText(R.string.groupon_join);
            }

        } else {
            // Any status other than CREATE or JOIN lands here. FINISHED gets its own message, and
            // SOLD_OUT or anything else gets the sold-out message.
            normalStatusLayout.setVisibility(GONE);
            abnormalStateText.setVisibility(VISIBLE);

            if (status == Status.FINISHED) {
                abnormalStateText.setText(R.string.groupon_finished);
            } else {
                abnormalStateText.setText(R.string.groupon_sold_out);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_alone:
                // With no listener set, the tap is ignored entirely, including the analytics
                // event.
                if (listener != null) {
                    YmAnalysisUtils.customEventWithLable(context, "114", "商品详情-单独购买");
                    listener.onAloneClick();
                }
                break;
            case R.id.ll_share:
                if (listener != null) {
                    YmAnalysisUtils.customEventWithLable(context, "114", "商品详情" + getResources().getString(actionTextRes));
                    listener.onShareClick();
                }
                break;
            // This target is only visible in the finished or sold-out state, and tapping it sends
            // no analytics event.
            case R.id.tv_abnormal_state:
                if (listener != null) {
                    listener.onAbNormal();
                }
                break;
        }
    }


}
