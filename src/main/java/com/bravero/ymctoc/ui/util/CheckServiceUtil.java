package com.bravero.ymctoc.ui.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.CheckService;
import com.bravero.ymctoc.net.model.Order;
import com.bravero.ymctoc.ui.activity.CheckServiceDetailActivity;
import com.bravero.ymctoc.utility.UiNavigation;

/**
 * The order buttons while the platform checks the goods of a check-service order: the report once
 * the check has one, and the check progress.
 */
public class CheckServiceUtil {

    /**
     * Order detail: buttons[0] opens the check progress; buttons[1] opens the report when there is
     * one and is hidden otherwise.
     */
    public static void getCheckServiceStatusOnDetail(boolean isBuyer, TextView[] buttons, Order order) {
        if (buttons == null || buttons.length < 2 || order == null || order.getCheckService() == null) {
            return;
        }
        final CheckService checkService = order.getCheckService();
        TextView progressButton = buttons[0];
        TextView reportButton = buttons[1];
        progressButton.setVisibility(View.VISIBLE);
        progressButton.setEnabled(true);
        progressButton.setText(progressText(checkService));
        progressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckServiceDetailActivity.startActivity(v.getContext(), checkService);
            }
        });
        bindReport(reportButton, checkService);
    }

    /**
     * Order list: buttons[1] shows the logistics, buttons[2] the report when there is one (else
     * the check state, which opens the order), buttons[3] the order.
     */
    public static void setCheckServiceStatusOnList(boolean sellerMode, TextView[] buttons, Order order,
                                                   View.OnClickListener logisticClick,
                                                   View.OnClickListener detailClick) {
        if (buttons == null || buttons.length < 4 || order == null || order.getCheckService() == null) {
            return;
        }
        CheckService checkService = order.getCheckService();
        Context context = buttons[0].getContext();

        TextView logisticButton = buttons[1];
        logisticButton.setVisibility(View.VISIBLE);
        logisticButton.setText(R.string.view_logistic);
        logisticButton.setTextAppearance(context, R.style.OrderListBtnBlack);
        logisticButton.setBackgroundResource(R.drawable.btn_ba_border_selector);
        logisticButton.setOnClickListener(logisticClick);

        TextView stateButton = buttons[2];
        if (!TextUtils.isEmpty(checkService.getResultUrl())) {
            bindReport(stateButton, checkService);
            stateButton.setTextAppearance(context, R.style.OrderListBtnRed);
        } else {
            stateButton.setVisibility(View.VISIBLE);
            stateButton.setText(progressText(checkService));
            stateButton.setTextAppearance(context, R.style.OrderListBtnBlack);
            stateButton.setBackgroundResource(R.drawable.btn_ba_border_selector);
            stateButton.setOnClickListener(detailClick);
        }

        TextView detailButton = buttons[3];
        detailButton.setVisibility(View.VISIBLE);
        detailButton.setText(R.string.order_list_show);
        detailButton.setTextAppearance(context, R.style.OrderListBtnBlack);
        detailButton.setBackgroundResource(R.drawable.btn_ba_border_selector);
        detailButton.setOnClickListener(detailClick);
    }

    private static String progressText(CheckService checkService) {
        return TextUtils.isEmpty(checkService.getStateDesc()) ? "检测进度" : checkService.getStateDesc();
    }

    private static void bindReport(TextView button, final CheckService checkService) {
        if (TextUtils.isEmpty(checkService.getResultUrl())) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setEnabled(true);
        button.setText(R.string.read_check_service_report);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiNavigation.startWebviewActivity(v.getContext(), checkService.getResultUrl());
            }
        });
    }
}
