/*
 * Shows the state of one inspection service order. The CheckService passed in the intent supplies
 * the state text and time, whether a report link exists, and a progress timeline. The base class
 * drives the screen through initView, processLogic and setListener, and the latter two use views
 * found in initView. Progress entries with a positive time are shown in reverse of their given
 * order by ProgressAdapter, which draws the first row as the current step and later rows as past
 * ones.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.CheckService;
import com.bravero.ymctoc.ui.adapter.YMBaseAdapter;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.utility.DateTimeUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 验收服务详情页面
 *
 */
public class CheckServiceDetailActivity extends BaseNewActivity {
    private CheckService checkService;

    private YmTitleBar titleBar;
    private TextView stateText;
    private TextView timeText;
    private View reportRow;
    private TextView reportNotIssueText;
    private ListView progressList;

    private void initTitleBar() {
        titleBar = (YmTitleBar) getView(R.id.title_bar);
        showRightMore(titleBar);
    }

    public static void startActivity(Context context, CheckService checkService) {
        Intent intent = new Intent(context, CheckServiceDetailActivity.class);
        // The key must match the read in processLogic.
        intent.putExtra("extra_check_serve", checkService);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_detail_check_service);

        initTitleBar();

        stateText = (TextView) getView(R.id.tv_state);
        timeText = (TextView) getView(R.id.tv_time);
        reportRow = getView(R.id.rl_view_report);
        reportNotIssueText = (TextView) getView(R.id.tv_report_not_issue);
        progressList = (ListView) getView(R.id.list_view_progress);
    }

    @Override
    protected void processLogic() {
        // Read without a null check, so every caller must pass a CheckService.
        checkService = (CheckService) getIntent().getSerializableExtra("extra_check_serve");

        // The time is filled in only together with a non-empty state description; otherwise
        // neither text is set here.
        if (!TextUtils.isEmpty(checkService.getStateDesc())) {
            stateText.setText(checkService.getStateDesc());
            timeText.setText(checkService.getStateLastUpdateTime());
        }
        stateText.getPaint().setFakeBoldText(true);

        // Whether a report URL is present decides which of the two rows is visible; INVISIBLE
        // keeps the space of the hidden one.
        if (!TextUtils.isEmpty(checkService.getResultUrl())) {
            reportRow.setVisibility(View.VISIBLE);
            reportNotIssueText.setVisibility(View.INVISIBLE);
        } else {
            reportRow.setVisibility(View.INVISIBLE);
            reportNotIssueText.setVisibility(View.VISIBLE);
        }

        // 验收进度
        ProgressAdapter progressAdapter = new ProgressAdapter(this);
        progressList.setAdapter(progressAdapter);
        ArrayList<CheckService.ProgressItem> dataList = new ArrayList<>();
        // Entries with a time of 0 or less are dropped and the rest are reversed; for example, [A
        // t=100, B t=200, C t=0] becomes [B, A], so B is drawn as the current step.
        for (CheckService.ProgressItem item : checkService.getCheckServiceProgress()) {
            if (item.getTime() > 0) {
                dataList.add(item);
            }
        }
        Collections.reverse(dataList);
        progressAdapter.setData(dataList);
    }

    @Override
    protected void setListener() {
        titleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Opens the report URL; the row is visible only when that URL is non-empty.
        reportRow.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                WebViewActivity.startActivity(CheckServiceDetailActivity.this, "", checkService.getResultUrl());
            }
        });
    }

    /**
     * Binds progress entries to timeline rows; the row style depends only on the position in the
     * list.
     */
    private class ProgressAdapter extends YMBaseAdapter<CheckService.ProgressItem> {
        public ProgressAdapter(BaseActivity mHost) {
            super(mHost);
        }

        @Override
        public View getMyView(int position, View convertView, ViewGroup parent) {
            ProgressViewHolder progressViewHolder = null;
            // A new row is inflated only when there is no view to reuse; reused rows carry their
            // holder in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_check_service_progress, null);
                progressViewHolder = new ProgressViewHolder();

                progressViewHolder.rlOldPoint = convertView.findViewById(R.id.rl_old_point);
                progressViewHolder.rlCurrentPoint = convertView.findViewById(R.id.rl_current_point);
                progressViewHolder.oldPointLine = convertView.findViewById(R.id.view_old_point_line);
                progressViewHolder.currentPointLine = convertView.findViewById(R.id.view_current_point_line);
                progressViewHolder.stateText = (TextView) convertView.findViewById(R.id.tv_state);
                progressViewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(progressViewHolder);
            } else {
                progressViewHolder = (ProgressViewHolder) convertView.getTag();
            }

            CheckService.ProgressItem progressItem = (CheckService.ProgressItem) getItem(position);

            // Rows are reused, so both lines are reset to visible on each bind before the position
            // rules apply.
            progressViewHolder.oldPointLine.setVisibility(View.VISIBLE);
            progressViewHolder.currentPointLine.setVisibility(View.VISIBLE);
            // Row 0 shows the current-point marker. Other rows use GONE for that marker, which
            // drops it from their layout. On row 0 the past marker is only INVISIBLE and keeps its
            // space.
            if (position == 0) {
                progressViewHolder.rlCurrentPoint.setVisibility(View.VISIBLE);
                progressViewHolder.rlOldPoint.setVisibility(View.INVISIBLE);
            } else {
                progressViewHolder.rlCurrentPoint.setVisibility(View.GONE);
                progressViewHolder.rlOldPoint.setVisibility(View.VISIBLE);
            }
            // The last row hides oldPointLine, so the timeline ends there; a single-entry list
            // hits both this case and the row-0 case.
            if (position == getCount() - 1) {
                progressViewHolder.oldPointLine.setVisibility(View.INVISIBLE);
            }

            // Row 0 uses the darker text color and past rows the lighter one.
            if (position == 0) {
                progressViewHolder.stateText.setTextColor(getResources().getColor(R.color.c_33));
                progressViewHolder.timeText.setTextColor(getResources().getColor(R.color.c_33));
            } else {
                progressViewHolder.stateText.setTextColor(getResources().getColor(R.color.c_99));
                progressViewHolder.timeText.setTextColor(getResources().getColor(R.color.c_99));
            }

            progressViewHolder.stateText.setText(progressItem.getContent());
            progressViewHolder.timeText.setText(DateTimeUtils.formatDate(progressItem.getTime(), true));

            return convertView;
        }
    }

    /**
     * Holds one row's views so that reused rows skip findViewById.
     */
    private static class ProgressViewHolder {
        View rlOldPoint;
        View rlCurrentPoint;

        View oldPointLine;
        View currentPointLine;

        TextView stateText;
        TextView timeText;
    }
}
