/*
 * Lets the user switch notification categories on or off and saves the choice to the server when
 * leaving. onCreate reads the is_from_sms_setting extra first, because the title, the hidden
 * friend row and the choice between the SMS and the general endpoints for loading and saving all
 * depend on it. loadSettings fills the shared notificationSetting object and the check boxes. The
 * check box listeners then write each change straight into that object, and setting() sends it
 * when the user taps back in the title bar or presses the back key. Each row layout forwards its
 * clicks to its check box.
 */
package com.bravero.ymctoc.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.SettingApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.NotiSetResult;
import com.bravero.ymctoc.net.model.NotificationSetting;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * 通知设置
 */
public class NotificationSettingActivity extends BaseActivity {
    private YmTitleBar titleBar18;

    /**
     * Shared model: null until the load callback runs, then replaced by loadSettings (or an empty
     * instance on failure), changed by the check box listeners, and sent as is by setting().
     */
    private NotificationSetting notificationSetting;

    private CheckBox friendCheck;// 添加好友通知
    private CheckBox commentCheck;// 评论通知
    private CheckBox bargainCheck;// 交易相关通知
    private CheckBox messageCheck;// 私信通知
    private CheckBox activityNotifyCheck;// 活动通知

    private RelativeLayout friendLayout;// 添加好友布局
    private RelativeLayout commentLayout;// 评论通知布局
    private RelativeLayout bargainLayout;// 交易相关通知布局
    private RelativeLayout messageLayout;// 私信通知布局
    private RelativeLayout activityNotifyLayout;//活动通知布局



    /**
     * Selects SMS mode; set from the intent in onCreate before any of the init steps run.
     */
    private boolean fromSmsSetting=false;

    private void initTitleBar() {
        titleBar18 = (YmTitleBar) findViewById(R.id.title_bar);
        titleBar18.setBackgroundColor(Color.WHITE);
        titleBar18.setLeftVisiable(View.VISIBLE);
        titleBar18.setTitleColor(R.color.black);
        titleBar18.setRightVisible(View.VISIBLE);
        titleBar18.setLeftDrawable(R.drawable.back_icon);
        // SMS mode sets its own title; otherwise no title is set here.
        if (fromSmsSetting) {
            titleBar18.setTitle(R.string.sms_notify_setting);
        }
        // The title bar back button saves instead of finishing directly; setting() closes the
        // screen once the server answers.
        titleBar18.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                setting();
            }
        });
        showRightMore(titleBar18);
    }

    private void initViews() {
        bargainLayout = (RelativeLayout) findViewById(R.id.bargain_layout);
        messageLayout = (RelativeLayout) findViewById(R.id.message_layout);
        friendLayout = (RelativeLayout) findViewById(R.id.friend_layout);
        commentLayout = (RelativeLayout) findViewById(R.id.comment_layout);
        activityNotifyLayout=(RelativeLayout)findViewById(R.id.activity_notify_layout);
        // The friend row is hidden in SMS mode, so that flag cannot be changed through the row
        // there; it is still sent with whatever value was loaded.
        if(fromSmsSetting) {
            friendLayout.setVisibility(View.GONE);
        }

        bargainCheck = (CheckBox) findViewById(R.id.notification_bargain);
        messageCheck = (CheckBox) findViewById(R.id.notification_message);
        friendCheck = (CheckBox) findViewById(R.id.notification_friend);
        commentCheck = (CheckBox) findViewById(R.id.notification_comment);
        activityNotifyCheck=(CheckBox)findViewById(R.id.activity_notify);
    }

    private void bindListeners() {
        bargainCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // One check box drives two server flags, so bargain and deliver are written
                // together here.
                notificationSetting.bargain = isChecked;
                notificationSetting.deliver = isChecked;
            }
        });

        messageCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notificationSetting.messaged = isChecked;
            }
        });

        friendCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notificationSetting.addfriend = isChecked;
            }
        });

        commentCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notificationSetting.comment = isChecked;
            }
        });

        activityNotifyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notificationSetting.activityNotify = isChecked;
            }
        });

        // Tapping anywhere on a row toggles its check box through performClick, which also fires
        // the matching listener above.
        bargainLayout.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                bargainCheck.performClick();
            }
        });

        messageLayout.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                messageCheck.performClick();
            }
        });

        friendLayout.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                friendCheck.performClick();
            }
        });

        commentLayout.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                commentCheck.performClick();
            }
        });
        activityNotifyLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                activityNotifyCheck.performClick();
            }
        });

    }

    /**
     * Fetches the current flags from the SMS or the general endpoint. A response that reports
     * failure and a network failure both leave an empty NotificationSetting, so later saves have
     * an object to send.
     */
    private void loadSettings() {
        this.showLoadingProgress();
        ResponseCallbackImpl<NotiSetResult> callBack = new ResponseCallbackImpl<NotiSetResult>() {

            @Override
            public void onSuccess(NotiSetResult result) {
                handleResult(result);
            }

            public void handleResult(NotiSetResult result) {
                if (result.isSucceeded()) {
                    // The field is assigned before any setChecked call, because each setChecked
                    // that changes a box fires its listener, which writes into
                    // notificationSetting.
                    notificationSetting = result.notificationSetting;
                    // The bargain box is checked only when both flags are on; for example bargain
                    // true with deliver false shows it unchecked.
                    if (result.notificationSetting.bargain && result.notificationSetting.deliver) {
                        bargainCheck.setChecked(true);
                    } else {
                        bargainCheck.setChecked(false);
                    }
                    messageCheck.setChecked(result.notificationSetting.messaged);
                    friendCheck.setChecked(result.notificationSetting.addfriend);
                    commentCheck.setChecked(result.notificationSetting.comment);
                    activityNotifyCheck.setChecked(result.notificationSetting.activityNotify);
                } else {
                    notificationSetting = new NotificationSetting();
                }
            }

            @Override
            public void onFailed(Throwable error, int statusCode) {
                notificationSetting = new NotificationSetting();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingProgress();
            }

            @Override
            public Object getContextOrFragment() {
                return NotificationSettingActivity.this;
            }
        };

        if (fromSmsSetting) {
            SettingApis.getSMSNotifySet(callBack);
        } else {
            SettingApis.getNotificationSet(callBack);
        }
    }

    /**
     * The save request is sent after the default back handling, with the current flags.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setting();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_setting);
        // Must be read before the init steps below, which all branch on it.
        fromSmsSetting = getIntent().getBooleanExtra("is_from_sms_setting", false);
        initTitleBar();
        initViews();
        bindListeners();
        loadSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends notificationSetting to the endpoint matching the mode. A successful response closes
     * the screen. A response that reports failure shows the server's message and keeps the screen
     * open, while a network failure shows a generic error and closes it anyway.
     */
    public void setting() {
        ResponseCallbackImpl<BaseResponse> callbackSettingPushInfo = new ResponseCallbackImpl<BaseResponse>() {

            @Override
            public void onSuccess(BaseResponse result) {
                handleResponse(result);
            }

            public void handleResponse(BaseResponse response) {
                if (response.isSucceeded()) {
                    finish();
                } else {
                    showToast(response.serverMsg);
                }
            }

            @Override
            public void onFailed(Throwable error, int statusCode) {
                showToast(R.string.network_error);
                finish();
            }

            @Override
            public Object getContextOrFragment() {
                return NotificationSettingActivity.this;
            }

        };
        if (fromSmsSetting) {
            SettingApis.smsNotifySet(notificationSetting, callbackSettingPushInfo);
        } else {
            SettingApis.notificationSet(notificationSetting, callbackSettingPushInfo);
        }

    }

}
