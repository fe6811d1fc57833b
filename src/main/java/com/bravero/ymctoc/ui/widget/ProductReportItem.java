/*
 * Builds one clickable row for a report reason. The constructor stores the ReportContent and the
 * callback, then inflates the row layout into this view, shows the content text and hides the
 * select flag. Each debounced click passes the content and this item to the callback.
 * setSelectedState only switches the flag and the text colour, so the callback owner has to track
 * which item is selected.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.ReportContent;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

public class ProductReportItem extends LinearLayout {
    private ReportContent reportContent;
    private TextView nameView;
    private ImageView selectFlagView;
    private OnReportItemClick clickListener;

    public ProductReportItem(Context context, ReportContent reportContent, OnReportItemClick listener) {
        super(context);
        this.reportContent = reportContent;
        this.clickListener = listener;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the parent attaches the inflated layout to this LinearLayout and returns
        // it, so the lookups that follow search this item's own children.
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.product_report_item, this);
        nameView = (TextView) root.findViewById(R.id.report_item_name);
        selectFlagView = (ImageView) root.findViewById(R.id.report_select_flag_image);
        nameView.setText(reportContent.content);
        selectFlagView.setVisibility(GONE);
        setClickable(true);
        setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The listener is not null-checked, so the constructor must receive a non-null
                // OnReportItemClick.
                clickListener.click(reportContent, ProductReportItem.this);
            }
        });
    }

    /**
     * True shows the flag with red text, and false hides it and restores black text.
     */
    public void setSelectedState(boolean selectedState) {
        if (selectedState) {
            selectFlagView.setVisibility(View.VISIBLE);
            nameView.setTextColor(getResources().getColor(R.color.red_ff1122));
        } else {
            selectFlagView.setVisibility(View.GONE);
            nameView.setTextColor(getResources().getColor(R.color.black));
        }
    }

    public interface OnReportItemClick {
        public void click(ReportContent reportContent, ProductReportItem item);
    }
}
