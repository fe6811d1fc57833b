/*
 * Lets the user report a product. onCreate reads the product id, requests the list of report
 * reasons and leaves submit disabled. ReportCallback builds one row per reason, each followed by a
 * one-pixel divider, and tapping a row makes it the single selection and enables submit. Submit
 * copies the typed description into the selected reason and sends it with the product id. On
 * success the screen closes; otherwise it shows the server message or a network error toast.
 */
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
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.ReportContentResult;
import com.bravero.ymctoc.net.model.ReportContent;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.ProductReportItem;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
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

    /**
     * Id read from the intent's productId extra and sent with the report.
     */
    String productId;
    /**
     * The current selection; ReportItemClickListener sets this and selectedContent together, and
     * SubmitClickListener needs selectedContent.
     */
    ProductReportItem selectedItem;
    ReportContent selectedContent;

    /**
     * 获取结果.
     */
    private void loadReport() {
        PolicyApis.getReport(new ReportCallback(this));
    }

    /**
     * Passes the product id under the key that onCreate reads.
     */
    public static void startActivity(Context startingContext, String productId) {
        final Intent intent = new Intent(startingContext, ProductReportActivity.class);
        intent.putExtra("productId", productId);
        startingContext.startActivity(intent);
    }

    /**
     * Adds one row and a one-pixel divider per reason. A null result or an empty list adds
     * nothing, which leaves submit disabled.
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

        // Submit stays disabled until a reason is picked; ReportItemClickListener enables it.
        submitButton.setClickable(true);
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new SubmitClickListener(this));
        titleBar.setBackgroundResource(R.color.common_white);
        // The title bar's right button closes the screen without reporting.
        titleBar.setRightBtnListener(new TitleBarRightListener(this));
    }

    /**
     * Shows the report reasons once they arrive.
     */
    private static class ReportCallback extends ResponseCallbackImpl<ReportContentResult> {
        private final ProductReportActivity activity;

        ReportCallback(ProductReportActivity activity) {
            this.activity = activity;
        }

        @Override
        public Object getContextOrFragment() {
            return activity;
        }

        @Override
        public void onSuccess(ReportContentResult result) {
            // An unsuccessful response leaves the reason list empty.
            if (result != null && result.isSucceeded()) {
                activity.init(result);
            }
        }
    }

    /**
     * Selects the tapped reason (only one at a time) and enables submit.
     */
    private static class ReportItemClickListener implements ProductReportItem.OnReportItemClick {
        private final ProductReportActivity activity;

        ReportItemClickListener(ProductReportActivity activity) {
            this.activity = activity;
        }

        @Override
        public void click(ReportContent reportContent, ProductReportItem item) {
            // Deselects the previous row so that only one is selected at a time.
            if (activity.selectedItem != null) {
                activity.selectedItem.setSelectedState(false);
            }
            activity.selectedItem = item;
            activity.selectedContent = reportContent;
            item.setSelectedState(true);
            activity.submitButton.setEnabled(true);
        }
    }

    /**
     * Reports the product for the selected reason with the typed description, then closes.
     */
    private static class SubmitClickListener extends NoDoubleClickListener {
        private final ProductReportActivity activity;

        SubmitClickListener(ProductReportActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onNoDoubleClick(View v) {
            // Guards against submitting with no reason, even though the button is enabled only
            // after a selection.
            if (activity.selectedContent == null) {
                activity.showToast("请选择举报原因");
                return;
            }
            // The description travels on the selected ReportContent object; empty text is sent as
            // an empty string.
            activity.selectedContent.reportDes = activity.descriptionInput.getText().toString();
            activity.showLoadingProgress();
            PolicyApis.report(ReportActivity.ReportType.PRODUCT, activity.productId, activity.selectedContent,
                    new ResponseCallbackImpl<BaseResponse>() {
                        @Override
                        public Object getContextOrFragment() {
                            return activity;
                        }

                        @Override
                        public void onSuccess(BaseResponse response) {
                            // Progress is hidden on both paths; a null response hides it without
                            // showing a toast.
                            activity.hideLoadingProgress();
                            if (response != null && response.isSucceeded()) {
                                activity.showToast("举报成功");
                                activity.finish();
                            } else if (response != null) {
                                activity.showToast(response.serverMsg);
                            }
                        }

                        @Override
                        public void onFailed(Throwable t, int errorNo) {
                            activity.hideLoadingProgress();
                            // A failed request keeps the screen open so the user can submit again.
                            activity.showToast(R.string.network_error);
                        }
                    });
        }
    }

    /**
     * The title bar's right button closes the screen, as on ReportActivity.
     */
    private static class TitleBarRightListener extends NoDoubleClickListener {
        private final ProductReportActivity activity;

        TitleBarRightListener(ProductReportActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onNoDoubleClick(View v) {
            activity.finish();
        }
    }
}
