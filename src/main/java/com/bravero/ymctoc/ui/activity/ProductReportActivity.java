package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.PolicyApis;
import com.bravero.ymctoc.net.http.response.ReportContentResult;
import com.bravero.ymctoc.net.model.ReportContent;
import com.bravero.ymctoc.ui.widget.ProductReportItem;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;
import com.bravero.ymsdk.widget.YmTitleBar;

import java.util.List;

public class ProductReportActivity extends BaseActivity {
    @From(R.id.reportContainer)
    private LinearLayout reportContainer;
    @From(R.id.titleBar)
    private YmTitleBar titleBar;
    @From(R.id.edtDescription)
    EditText descriptionInput;
    @From(R.id.btnSubmit)
    TextView submitButton;

    String productId;
    ProductReportItem selectedItem;
    ReportContent selectedContent;

    /**
     * 获取结果.
     */
    private void loadReport() {
        PolicyApis.getReport(new ReportCallback(this));
    }

    public static void startActivity(Context startingContext, String productId) {
        final Intent intent = new Intent(startingContext, ProductReportActivity.class);
        // The key must match the one read in onCreate.
        intent.putExtra("productId", productId);
        startingContext.startActivity(intent);
    }

    /**
     * Each report content gets one item followed by a one-pixel divider. Null data or an empty
     * list leaves the container untouched.
     */
    protected void init(ReportContentResult data) {
        //动态添加内容
        if (data != null) {
            List<ReportContent> reportContents = data.getReportContentList();
            if (reportContents != null && reportContents.size() > 0) {
                for (int x = 0; x < reportContents.size(); x++) {
                    ProductReportItem productReportItem = new ProductReportItem(this, reportContents.get(x), new ReportItemClickListener(this));
                    reportContainer.addView(productReportItem);
                    View view = new View(this);
                    view.setBackgroundColor(getResources().getColor(R.color.product_report_bottom_line));
                    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    reportContainer.addView(view);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_report);
        Injector.inject(this);
        // 读取数据
        productId = this.getIntent().getStringExtra("productId");
        // 请求数据
        loadReport();

        // Submit starts disabled even though it is marked clickable.
        submitButton.setClickable(true);
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new SubmitClickListener(this));
        titleBar.setBackgroundResource(R.color.common_white);
        titleBar.setRightBtnListener(new TitleBarRightListener(this));
    }
}
