/*
 * A section of the order confirmation screen with a checkbox for choosing the inspection service
 * and a description row that expands and collapses. The host reads the choice with
 * isCheckedService or listens for changes through setCheckListener.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravero.ymctoc.R;

/**
 * 订单确认页的查验服务层
 *
 */
public class OrderConfirmCheckServiceView extends LinearLayout {

    private CheckBox checkBox;
    private ImageView descIcon;
    private LinearLayout descLayout;

    private ImageView arrowIcon;

    /**
     * Starts true, so the first tap on the description row hides the description image and shows
     * the down arrow; each later tap flips it back.
     */
    private boolean expanded = true;

    public OrderConfirmCheckServiceView(Context context) {
        this(context, null);
    }

    public OrderConfirmCheckServiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrderConfirmCheckServiceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.white);
        LayoutInflater.from(getContext()).inflate(R.layout.order_confirm_check_service, this);

        descIcon = (ImageView) findViewById(R.id.iv_check_service_desc);

        descLayout = (LinearLayout) findViewById(R.id.check_service_des_layout);
        checkBox = (CheckBox) findViewById(R.id.cb_check_service);
        arrowIcon = (ImageView)findViewById(R.id.show_more_arrow);
        descLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                descIcon.setVisibility(expanded ? View.VISIBLE:View.GONE);
                arrowIcon.setImageResource(expanded ? R.drawable.up_arrow:R.drawable.down_arrow);
            }
        });
    }


    /**
     * Reads the checkbox directly, so it reflects the user's latest tap without needing a
     * listener.
     */
    public boolean isCheckedService() {
        return checkBox.isChecked();
    }

    /**
     * The checkbox holds a single listener of this kind, so each call replaces the previous one.
     */
    public void setCheckListener(CompoundButton.OnCheckedChangeListener listener){
        checkBox.setOnCheckedChangeListener(listener);
    }
}
