/*
 * Lets the user report a product or a user by choosing one reason from a server-supplied list,
 * with optional contact text, description and uploaded pictures. onCreate injects the @From views,
 * reads the target id and ReportType from the Intent, and requests the reasons. init then builds
 * one selectable row plus a divider per reason inside reportInfoLayout. Selecting a row enables
 * the report button. Its click writes contact, description and picture tokens into the selected
 * ReportContent and sends it with the type and id via PolicyApis. The description field is capped
 * at 200 characters, and touches on it coordinate scrolling with the surrounding ScrollView.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.api.PolicyApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.ReportContentResult;
import com.bravero.ymctoc.net.model.ReportContent;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.ProductReportItem;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.UploadPicHelper;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmToastUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;

import java.util.List;

public class ReportActivity extends BaseActivity {

    /**
     * Passed through the Intent as a Serializable extra and handed unchanged to PolicyApis.report.
     */
    public static enum ReportType {
        PRODUCT ,
        USER
    }

    @From(R.id.report_title_bar)
    private YmTitleBar titleBar33 ;
    @From(R.id.tel_edittext)
    private EditText contactEdit ;
    @From(R.id.product_report_info)
    private LinearLayout reportInfoLayout ;
    @From(R.id.report_description)
    private EditText descriptionEdit ;
    @From(R.id.reportBtn)
    private TextView reportButton ;
    @From(R.id.left_input)
    private TextView countText ;
    @From(R.id.scrollView)
    private ScrollView scrollView ;

    /**
     * Set with selectedItem by the row click handler. It stays non-null once any row has been
     * chosen, which the report button checks.
     */
    private ReportContent selectedContent;
    private ProductReportItem selectedItem ;
    private String uniqueId ;
    private UploadPicHelper picHelper ;
    private ReportType reportType ;

    private void updateCount(Editable s)
    {
        // The s.length() >= 0 test always holds, so this branch covers every length under 200. It
        // counts trimmed text, so "  abc " shows "3/200".
        if(s.length() >= 0 && s.length() < 200)
        {
            countText.setText(s.toString().trim().length() + "/200");
        }
        else if(!TextUtils.isEmpty(s) && s.length() >= 200)
        {
            countText.setText("200/200");
            if(s.length()>200)
            {
                // Deleting edits the same Editable, so afterTextChanged fires again. Pasting 205
                // characters cuts them to 200, shows the toast once, then re-enters with exactly
                // 200 and just shows "200/200".
                s.delete(200,s.length());
                YmToastUtils.showToast(this , "最多输入200字，您输入的已经超了");
            }
        }
    }

    private void loadReportContent(){
        PolicyApis.getReport(new ResponseCallbackImpl<ReportContentResult>() {
            @Override
            public void onSuccess(ReportContentResult data) {
                handleReportContent(data);
            }

            public void handleReportContent(ReportContentResult result){
                if (result != null && result.isSucceeded()) {
                    init(result);
                }
            }

            @Override
            public Object getContextOrFragment() {
                return ReportActivity.this;
            }

            @Override
            public void onFailed(Throwable error, int errorCode) {
                // Without a reason list there is nothing to report, so the screen closes on any
                // failure.
                finish();
            }
        });
    }

    public static void startActivity(Context context , String uniqueId , ReportType type){
        Intent intent = new Intent(context , ReportActivity.class);
        intent.putExtra("common_unique_id" ,uniqueId);
        intent.putExtra("report_type", type);
        context.startActivity(intent);
    }

    protected void init(ReportContentResult result){
        if(result != null){
            List<ReportContent> reportContentList = result.getReportContentList();
            if(reportContentList != null && reportContentList.size() > 0){
                for (int i = 0 ; i < reportContentList.size() ; i ++) {
                    ReportContent reportContent = reportContentList.get(i);
                    ProductReportItem reportItem = new ProductReportItem(this, reportContent, new ProductReportItem.OnReportItemClick() {
                        @Override
                        public void click(ReportContent content, ProductReportItem item) {
                            if(selectedContent != null){
                                // Clicking the already selected reason does nothing, so a
                                // selection can be switched but never cleared.
                                if(!content.equals(selectedContent)){
                                    item.setSelectedState(true);
                                    selectedItem.setSelectedState(false);
                                    selectedItem = item ;
                                    selectedContent = content ;
                                    reportButton.setEnabled(true);
                                }

                            }else{
                                // First selection; from here on the report button stays enabled.
                                item.setSelectedState(true);
                                selectedItem = item ;
                                item.setSelectedState(true);
                                selectedContent = content ;
                                reportButton.setEnabled(true);
                            }

                        }
                    });
                    reportInfoLayout.addView(reportItem);

                    View divider = new View(this);
                    divider.setBackgroundColor(getResources().getColor(R.color.c_ca));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , 1);
                    // Every divider except the one after the last row is inset 12dp from the left,
                    // so only the final divider spans the full width.
                    if(i < reportContentList.size() - 1) {
                        params.leftMargin = DeviceInfoUtils.dip2px(this, 12);
                    }
                    divider.setLayoutParams(params);
                    reportInfoLayout.addView(divider);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // picHelper is created in onCreate, which always runs before a result can be delivered
        // here.
        picHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_report);
        // Fills the @From fields from the content view, so it must follow setContentView and
        // precede any use of those fields.
        Injector.inject(this);
        Intent intent = getIntent();
        uniqueId = intent.getStringExtra("common_unique_id");
        reportType = (ReportType) intent.getSerializableExtra("report_type");
        loadReportContent();

        reportButton.setClickable((true));
        // Disabled until the first reason is chosen in init's click handler.
        reportButton.setEnabled(false);

        reportButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if(selectedContent != null){
                    String contactString = contactEdit.getText().toString() ;
                    // The server's ReportContent object is mutated in place. Reporting twice sends
                    // the latest field values.
                    selectedContent.contactInfo = contactString ;
                    selectedContent.reportDes = descriptionEdit.getText().toString() ;
                    selectedContent.certificates = picHelper.getPicTokens() ;
                    PolicyApis.report(reportType , uniqueId ,selectedContent , new ResponseCallbackImpl<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse data) {
                            handleReportResponse(data);
                        }

                        public void handleReportResponse(BaseResponse response){
                            // On success the screen toasts and closes. A failed or unsuccessful
                            // response leaves the user here to try again.
                            if(response != null && response.isSucceeded()){
                                YmToastUtils.showToast(ReportActivity.this , "举报成功");
                                finish();
                            }
                        }

                        @Override
                        public Object getContextOrFragment() {
                            return ReportActivity.this;
                        }

                        @Override
                        public void onFailed(Throwable error, int errorCode) {
                        }
                    });
                }
            }
        });

        titleBar33.setBackgroundColor(Color.WHITE);
        titleBar33.setRightBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        // Set up after loadReportContent is called but on the same UI pass, so it exists before
        // the report button can be tapped.
        picHelper = new UploadPicHelper() ;
        picHelper.init(this, (ViewGroup) findViewById(R.id.layout_pic_content));
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCount(s);
            }
        });

        descriptionEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // On finger lift, the ScrollView may intercept touches again.
                if(event.getAction() == MotionEvent.ACTION_UP) {

                    scrollView.requestDisallowInterceptTouchEvent(false);
                    int[] buttonLocation = new int[2] ;
                    reportButton.getLocationOnScreen(buttonLocation);
                    // Measures the distance from the report button's top to the screen bottom.
                    // With a 1920-pixel screen, a button top at 1850 and a height of 120, 70 is
                    // not greater than 120, so a 260-pixel scroll runs 200 ms later.
                    int remainHeight = DeviceInfoUtils.getScreenHeight(getApplicationContext()) - buttonLocation[1] ;
                    final boolean needScrollView =  remainHeight > reportButton.getHeight() ? false : true ;
                    YmApp.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (needScrollView)
                                scrollView.smoothScrollBy(0, 260);
                        }
                    } , 200) ;

                } else {
                    // While the finger is down the ScrollView is told not to intercept, so the
                    // EditText gets the gesture. Returning false below keeps the EditText's normal
                    // touch handling.
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }

        });
    }
}
