/*
 * Collects a feedback message with one feedback category and optional contact text, and posts it
 * through FeedBackApis. onCreate wires views, listeners and defaults in an order that matters: the
 * check boxes must be found before setupCheckBoxes puts them in feedTypeBoxes, and initDefaults
 * checks the first box only after its listener exists. The content field's text watcher enables
 * the submit view, a click on it runs submitFeedback, and feedBackCallback handles the reply,
 * closing the screen when the server reports success.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.FeedBackApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.model.FeedBack;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * 意见反馈
 */
public class SuggestionFeedbackActivity extends BaseActivity implements View.OnClickListener {

    private YmTitleBar titleBar;
    private TextView commonQuestionView;
    private CheckBox appCheckBox, serviceCheckBox, reportCheckBox, complaintCheckBox, otherCheckBox;
    /**
     * Holds the five category boxes in the order submitFeedback maps to FeedBack.FeedType: index 0
     * app, 1 service, 2 report, 3 complaint, 4 Other.
     */
    private CheckBox[] feedTypeBoxes;
    private EditText contentEdit, contactEdit;
    private TextView submitView;
    
    /**
     * Recreated by each submitFeedback call, so values from an earlier attempt do not carry over.
     */
    private FeedBack feedBack;

    /**
     * Runs last in onCreate; checking appCheckBox here goes through the single-selection listener,
     * so the app category starts as the selected type.
     */
    private void initDefaults() {
        feedBack = new FeedBack();
        appCheckBox.setChecked(true);
    }

    private void initTitleBar() {
        titleBar = (YmTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftVisiable(View.VISIBLE);
        titleBar.setBackgroundColor(getResources().getColor(R.color.white));
        titleBar.setLeftDrawable(R.drawable.back_icon);
        titleBar.setTitle("意见反馈");
        titleBar.setLeftBtnListener(new NoDoubleClickListener(){
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        showRightMore(titleBar);
    }

    private void findViews() {
        commonQuestionView = (TextView) findViewById(R.id.suggestion_common_question);
        appCheckBox = (CheckBox) findViewById(R.id.suggestion_app);
        serviceCheckBox = (CheckBox) findViewById(R.id.suggestion_service);
        reportCheckBox = (CheckBox) findViewById(R.id.suggestion_report);
        complaintCheckBox = (CheckBox) findViewById(R.id.suggestion_complaint);
        otherCheckBox = (CheckBox) findViewById(R.id.suggestion_other);
        contentEdit = (EditText) findViewById(R.id.suggestion_content);
        contactEdit = (EditText) findViewById(R.id.suggestion_contact);
        submitView = (TextView) findViewById(R.id.suggest_submit);
    }

    private void setListeners() {
        commonQuestionView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        contentEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts untrimmed text, so whitespace alone enables submit and turns it red;
                // submitFeedback then trims it and returns without sending.
                if(s.length() > 0){
                    submitView.setBackgroundColor(getResources().getColor(R.color.red_custom));
                    submitView.setEnabled(true);
                }else{
                    submitView.setBackgroundColor(getResources().getColor(R.color.c_5c));
                    submitView.setEnabled(false);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Builds feedTypeBoxes and gives each box a listener that makes the group behave like radio
     * buttons that may also be left with nothing selected.
     */
    private void setupCheckBoxes() {
        feedTypeBoxes = new CheckBox[5];
        feedTypeBoxes[0] = appCheckBox;
        feedTypeBoxes[1] = serviceCheckBox;
        feedTypeBoxes[2] = reportCheckBox;
        feedTypeBoxes[3] = complaintCheckBox;
        feedTypeBoxes[4] = otherCheckBox;

        // keep at most one feed type checked
        for (int i = 0; i < feedTypeBoxes.length; i++) {
            feedTypeBoxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Clears every box, the one just checked included, then re-checks buttonView,
                    // so exactly one box stays checked; unchecking a box simply leaves none
                    // checked.
                    if (isChecked) {
                        for (int j = 0; j < feedTypeBoxes.length; j++) {
                            feedTypeBoxes[j].setChecked(false);
                        }
                        buttonView.setChecked(true);
                    } else {
                        buttonView.setChecked(false);
                    }
                }
            });
        }
    }

    /**
     * Reads the form into a fresh FeedBack and sends it; content that is empty after trimming
     * aborts before any request, e.g. "   " becomes "" and nothing is sent.
     */
    private void submitFeedback() {
        feedBack = new FeedBack();
        
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        String contact = contactEdit.getText().toString().trim();
        // The checked box's index picks the type, e.g. complaintCheckBox at index 3 gives
        // FeedType.complaint. If no box is checked, feedType keeps whatever the FeedBack
        // constructor set.
        for (int i = 0; i < feedTypeBoxes.length; i++) {
            if (feedTypeBoxes[i].isChecked()) {
                switch (i) {
                    case 0:
                        feedBack.feedType = FeedBack.FeedType.app;
                        break;
                    case 1:
                        feedBack.feedType = FeedBack.FeedType.service;
                        break;
                    case 2:
                        feedBack.feedType = FeedBack.FeedType.report;
                        break;
                    case 3:
                        feedBack.feedType = FeedBack.FeedType.complaint;
                        break;
                    case 4:
                        feedBack.feedType = FeedBack.FeedType.Other;
                        break;
                    default:
                        break;
                }
            }
        }
        feedBack.Contact = contact;
        feedBack.Content = content;
        // Disabled before the request so taps while it is in flight are not delivered; only the
        // succeeded branch of feedBackCallback enables it again.
        submitView.setEnabled(false);
        FeedBackApis.addFeedBack(feedBack, feedBackCallback);
    }
    
    /**
     * Shared by every submission: a reply with isSucceeded true re-enables submit, shows a toast
     * and finishes; a server rejection shows serverMsg and a transport failure shows the network
     * error string, both leaving the screen open.
     */
    ResponseCallbackImpl<BaseResponse> feedBackCallback = new ResponseCallbackImpl<BaseResponse>() {

        @Override
        public void onSuccess(BaseResponse t) {
            if (t.isSucceeded()) {
                submitView.setEnabled(true);
                showToast("提交成功");
                finish();
            } else {
                showToast(t.serverMsg);
            }
        }

        @Override
        public void onFailed(Throwable ex, int code) {
            showToast(R.string.network_error);
        }

        @Override
        public Object getContextOrFragment() {
            return SuggestionFeedbackActivity.this;
        }

    };

    @Override
    public void onClick(View v) {
        // Routes clicks from the common-question link and the submit view, the two views
        // registered with this listener in setListeners.
        switch (v.getId()) {
            case R.id.suggestion_common_question:
                Intent questionIntent = new Intent(getApplicationContext(), CommonQuestionActivity.class);
                startActivity(questionIntent);
                break;
            case R.id.suggest_submit:
                submitFeedback();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each later step needs the views from setContentView; setListeners and setupCheckBoxes
        // depend on findViews, and initDefaults must follow setupCheckBoxes.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_feedback);
        initTitleBar();
        findViews();
        setListeners();
        setupCheckBoxes();
        initDefaults();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
