/*
 * Shows a full-width dialog anchored to the bottom of the screen that lists progress steps. Each
 * step shows its content text and, once reached, a formatted time. The constructor inflates the
 * layout and sizes the window, so setData can run before or after show, and each call clears and
 * re-renders the steps. The bottom button only dismisses the dialog, and every show also passes a
 * fixed id and label to YmAnalysisUtils.customEventWithLable.
 */
package com.bravero.ymctoc.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.CheckService;
import com.bravero.ymsdk.utility.DateTimeUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;

import java.util.ArrayList;

public class CheckServiceProgressDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private Button confirmButton;
    private ArrayList<CheckService.ProgressItem> items;
    private LinearLayout progressContainer;

    public CheckServiceProgressDialog(Context context) {
        this(context, R.style.CommonDialog);
    }

    public CheckServiceProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initViews();
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The width is set to the display's pixel width, so the dialog spans the screen whatever
        // width the theme would give it.
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(layoutParams);
        window.setWindowAnimations(R.style.CommonDialog_Animation);
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mainView = inflater.inflate(R.layout.check_service_progress_pop, null);
        setContentView(mainView);
        // These lookups go through the dialog after setContentView, so they resolve against the
        // layout just inflated.
        progressContainer = (LinearLayout) findViewById(R.id.check_service_progress);
        confirmButton = (Button) findViewById(R.id.btn_bottom);
        confirmButton.setOnClickListener(this);
    }

    private void renderItems() {
        // Old step views are removed before the empty check, so a null or empty list leaves the
        // container blank.
        progressContainer.removeAllViews();
        if (items == null || items.isEmpty()) {
            return;
        }

        for (CheckService.ProgressItem item : items) {
            View itemView = getLayoutInflater().inflate(R.layout.check_service_time_item, null);

            TextView content = (TextView) itemView.findViewById(R.id.state_name);
            View focusLine = itemView.findViewById(R.id.state_focus_line);
            TextView time = (TextView) itemView.findViewById(R.id.state_time);

            content.setText(item.getContent());
            // A positive time marks a reached step: its time is shown and its line turns red. Zero
            // or a negative value marks a pending step, shown with a grey line and grey content
            // text.
            if (item.getTime() > 0) {
                time.setText(DateTimeUtils.formatDateTime(item.getTime(), true, 0));
                time.setVisibility(View.VISIBLE);
                focusLine.setBackgroundColor(time.getResources().getColor(R.color.red_ff1122));
            } else {
                // INVISIBLE keeps the time view's space, so reached and pending steps keep the
                // same layout.
                time.setVisibility(View.INVISIBLE);
                focusLine.setBackgroundColor(time.getResources().getColor(R.color.c_da));
                content.setTextColor(time.getResources().getColor(R.color.c_92));
            }

            // Width 0 with weight 1 gives each step an equal share of a horizontal container's
            // width; with four steps, each takes a quarter.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            progressContainer.addView(itemView, params);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bottom:
                dismiss();
                break;
        }
    }

    public void setData(ArrayList<CheckService.ProgressItem> progressItems) {
        this.items = progressItems;
        renderItems();
    }

    @Override
    public void show() {
        super.show();
        // This runs after super.show, so the event is recorded on every display, including
        // repeated shows of the same instance.
        YmAnalysisUtils.customEventWithLable(getContext(), "99", "查看验机报告");
    }
}
