/*
 * Shows an order's inspection-service section: a link to the result page, which appears only when
 * a result URL exists, and a progress entry that opens a dialog of progress steps. setCheckService
 * stores the service and hides the whole view when it is null, and the click handler reads that
 * stored object.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.CheckService;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.utility.YmToastUtils;

public class OrderDetailCheckServiceView extends LinearLayout implements View.OnClickListener {

    private TextView progressText;

    private TextView resultUrlText;

    private CheckService checkService;

    public OrderDetailCheckServiceView(Context context) {
        // The shorter constructors chain into the three-argument one, so each path inflates and
        // wires the views once.
        this(context, null);
    }

    public OrderDetailCheckServiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrderDetailCheckServiceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // The two-argument inflate attaches the layout to this view, so the lookups below find its
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.order_detail_check_service_view, this);
        resultUrlText = (TextView) findViewById(R.id.order_detail_check_service_result_url);
        progressText = (TextView) findViewById(R.id.order_detail_check_service_progress);
        resultUrlText.setOnClickListener(this);
        progressText.setOnClickListener(this);
    }

    /**
     * A null service hides the whole view, and an empty result URL hides only the link.
     */
    public void setCheckService(CheckService checkService) {
        this.checkService = checkService;
        if (this.checkService != null && !TextUtils.isEmpty(this.checkService.getResultUrl())) {
            resultUrlText.setVisibility(View.VISIBLE);
        } else {
            resultUrlText.setVisibility(View.GONE);
        }
        setVisibility(this.checkService != null ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_detail_check_service_result_url:
                // Opens the stored result URL in the app's web view screen.
                UiNavigation.startWebviewActivity(getContext(), checkService.getResultUrl());
                break;
            case R.id.order_detail_check_service_progress:
                // The dialog opens only if the state and progress list exist and the first step's
                // time is non-zero; otherwise a toast is shown. The list must contain at least one
                // step, since get(0) is read directly.
                if (checkService.getState() != null &&
                    checkService.getCheckServiceProgress() != null &&
                    checkService.getCheckServiceProgress().get(0).getTime() != 0) {
                    CheckServiceProgressDialog dialog = new CheckServiceProgressDialog(getContext());
                    dialog.setData(checkService.getCheckServiceProgress());
                    dialog.show();
                } else {
                    YmToastUtils.showToast(v.getContext(), R.string.finish_pay_request_service_hundred);
                }
                break;
        }
    }
}
