/*
 * Shows the logged-in user's settings and sends each row tap to the matching screen or action.
 * onCreate builds the screen, finds the views, wires the clicks, then calls refreshUserInfo.
 * refreshUserInfo reads the current user from LoginUserManager to fill the nickname, avatar,
 * picture mode, mobile binding and password row, and starts a server request for the referee row.
 * Screens started for a result with codes 101 to 104 come back through onActivityResult, which
 * refreshes only the part each one can change. Logout ends the screen with RESULT_OK, and the back
 * button ends it with RESULT_CANCELED.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.api.UserApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.UserInfoResult;
import com.bravero.ymctoc.net.model.User;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.model.PictureSetting;
import com.bravero.ymctoc.ui.util.LogoutUtils;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymctoc.utility.PictureSettingUtils;
import com.bravero.ymctoc.utility.StorageUtils;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

/**
 * Settings: logout, notification, change password etc.
 *
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private YmTitleBar titleBar;
    private TextView nicknameText;
    private RelativeLayout accountLayout;
    private WebImageView avatarView;
    private RelativeLayout aboutLayout;
    private TextView notificationText;
    private TextView smsNotifyText;
    private RelativeLayout pictureLayout;
    private TextView modifyPwdText;
    private View modifyPwdBaseline;
    private TextView suggestionText;
    private TextView addressManageText;
    private TextView blockUsersText;
    private TextView logoutText;
    private TextView inviteFriendText;
    private TextView clearCacheText;
    private TextView privacyText;
    private TextView pictureSettingText;
    private TextView bindThirdAccountText;
    private RelativeLayout bindMobileLayout;
    private TextView mobileBindStateText;
    private TextView mobileBindNumText;
    private TextView mobileBindUpdateText;
    private TextView scoreText;
    /**
     * A snapshot of the logged-in user, replaced each time refreshUserInfo runs. It is read there
     * and nowhere else in this class.
     */
    private User currentUser;
    private TextView refereeCodeText;
    private RelativeLayout refereeLayout;
    private View refereeLine;

    /**
     * Must run after setContentView. setClickListeners and refreshUserInfo use these fields, so it
     * has to run before them.
     */
    private void findViews() {
        // 昵称
        nicknameText = (TextView) findViewById(R.id.setting_nickname);
        // 账号信息管理
        accountLayout = (RelativeLayout) findViewById(R.id.setting_account);
        // 头像
        avatarView = (WebImageView) findViewById(R.id.setting_avatar);
        // 关于页面
        aboutLayout = (RelativeLayout) findViewById(R.id.setting_about_bravero);
        // 消息和提醒
        notificationText = (TextView) findViewById(R.id.setting_notification);
        // 短信通知
        smsNotifyText = (TextView) findViewById(R.id.setting_sms_notify);
        // 图片设置
        pictureLayout = (RelativeLayout) findViewById(R.id.setting_picture);
        // 修改密码
        modifyPwdText = (TextView) findViewById(R.id.setting_modify_pwd);
        modifyPwdBaseline = findViewById(R.id.setting_modify_pwd_baseline);
        // 意见反馈
        suggestionText = (TextView) findViewById(R.id.setting_suggestion);
        // 地址管理
        addressManageText = (TextView) findViewById(R.id.setting_address_manage);
        // 屏蔽用户
        blockUsersText = (TextView) findViewById(R.id.setting_block_users);
        // 邀请朋友
        inviteFriendText = (TextView) findViewById(R.id.setting_invite_friend);
        // 退出登录
        logoutText = (TextView) findViewById(R.id.setting_logout);
        // 清理缓存
        clearCacheText = (TextView) findViewById(R.id.setting_clear_cache);
        // 隐私设置
        privacyText = (TextView) findViewById(R.id.setting_pravicy);
        // 图片设置的文本
        pictureSettingText = (TextView) findViewById(R.id.setting_picture_textview);
        // 绑定第三方账号
        bindThirdAccountText = (TextView) findViewById(R.id.setting_bind_third_account);

        // Mobile bind
        // 绑定手机
        bindMobileLayout = (RelativeLayout) findViewById(R.id.setting_bind_mobile);
        // 绑定手机的状态
        mobileBindStateText = (TextView) findViewById(R.id.setting_mobile_bind_state);
        // 绑定手机的号码
        mobileBindNumText = (TextView) findViewById(R.id.setting_mobile_bind_num);
        // 绑定手机的更新
        mobileBindUpdateText = (TextView) findViewById(R.id.setting_mobile_bind_update);
        // 评分
        scoreText = (TextView) findViewById(R.id.setting_score);
        refereeCodeText = (TextView) findViewById(R.id.setting_referee_code);
        refereeLayout = (RelativeLayout) findViewById(R.id.setting_refree_layout);
        // The referee row and its divider are shown or hidden together by requestRefereeNum.
        refereeLine = findViewById(R.id.referee_line);
    }

    /**
     * When the phone is bound, the number is read from LoginUserManager again rather than from
     * currentUser. "修改" offers to change it. When it is not bound, the number and action texts are
     * emptied.
     */
    private void updateMobileBindState(boolean isBind) {
        if (isBind) {
            mobileBindStateText.setText("已绑定手机");
            mobileBindNumText.setText(LoginUserManager.getInstance().getCurrentUser().mobile);
            mobileBindUpdateText.setText("修改");
        } else {
            mobileBindStateText.setText("绑定手机号码");
            mobileBindNumText.setText("");
            mobileBindUpdateText.setText("");
        }
    }

    /**
     * Every row is routed to onClick, which dispatches on the view id. The title bar's back button
     * has its own listener.
     */
    private void setClickListeners() {
        accountLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        notificationText.setOnClickListener(this);
        pictureLayout.setOnClickListener(this);
        modifyPwdText.setOnClickListener(this);
        suggestionText.setOnClickListener(this);
        addressManageText.setOnClickListener(this);
        blockUsersText.setOnClickListener(this);
        inviteFriendText.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        clearCacheText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        bindMobileLayout.setOnClickListener(this);
        bindThirdAccountText.setOnClickListener(this);
        scoreText.setOnClickListener(this);
        refereeLayout.setOnClickListener(this);
        smsNotifyText.setOnClickListener(this);
    }

    /**
     * 设置标题栏
     */
    private void setupTitleBar() {
        // The title bar is looked up here, not in findViews, so this method does not depend on
        // findViews having run.
        titleBar = (YmTitleBar) findViewById(R.id.title_bar);
        showRightMore(titleBar);
        // 左侧返回按钮设置
        titleBar.setLeftVisiable(View.VISIBLE);
        // 右侧按钮设置
        titleBar.setRightVisible(View.VISIBLE);
        // 背景颜色设置成白色
        titleBar.setBackgroundColor(getResources().getColor(R.color.white));
        // 左侧按钮设置成返回图标
        titleBar.setLeftDrawable(R.drawable.back_icon);
        // 返回按钮点击事件
        titleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // RESULT_CANCELED lets a caller that started this screen for a result tell plain
                // back apart from logout, which returns RESULT_OK.
                SettingActivity.this.setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * 刷新设置管理
     */
    private void refreshUserInfo() {
        // 取出当前登录用户
        currentUser = LoginUserManager.getInstance().getCurrentUser();

        // 设置当前登录用户的昵称到昵称设置地方
        nicknameText.setText(currentUser.nickname);
        // 设置头像地址、默认头像以及圆形处理类型
        avatarView.setImageUrl(currentUser.avatar.getImageUrl(),
                R.drawable.default_avatar_200px, ImageProcesserFactory.ProcessType.CIRCLE);
        // 获取图片的设置类型
        PictureSetting.SettingType settingType = PictureSettingUtils.getPictureSetting();
        // 如果设置类型为null，则表示没有进行操作
        if (settingType == null) {
            // 设置图片的设置文字为智能模式
            pictureSettingText.setText("智能模式");
        } else if (settingType == PictureSetting.SettingType.Normal) {
            // 设置的类型如果是非wifi的话，设置图片的设置文字
            pictureSettingText.setText("普通（适合4G、3G、2G环境）");
        } else if (settingType == PictureSetting.SettingType.Wifi){
            // 设置的类型如果是wifi的话，设置图片的设置文字
            pictureSettingText.setText("高质量（适合WiFi环境）");
        } else {
            // 其他类型设置为智能模式
            pictureSettingText.setText("智能模式");
        }

        // The row text depends only on isBindMobile. When it is true, updateMobileBindState also
        // shows the stored number.
        if (currentUser.isBindMobile()) {
            // 如果手机绑定了，则更新手机绑定的状态
            updateMobileBindState(true);
        } else {
            updateMobileBindState(false);
        }

        // A null or NONE platform is treated as a password login, so the change-password row and
        // its divider are shown. Any third-party platform hides both, because that account has no
        // password here.
        if (currentUser.loginPlatform != null
                && currentUser.loginPlatform != User.LoginPlatform.NONE) {
            // 如果是三方登录的话，则修改密码隐藏
            modifyPwdText.setVisibility(View.GONE);
            modifyPwdBaseline.setVisibility(View.GONE);
        } else {
            modifyPwdText.setVisibility(View.VISIBLE);
            modifyPwdBaseline.setVisibility(View.VISIBLE);
        }

        // 请求推荐人号码
        requestRefereeNum();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the layout must be set before any findViewById, and the views must be
        // found before listeners are attached and user data is written into them.
        setContentView(R.layout.activity_setting);
        setupTitleBar();
        findViews();
        setClickListeners();
        refreshUserInfo();
    }

    /**
     * 开启一个Setting Activity
     * @param context 上下文对象
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * Lets a caller receive RESULT_OK after logout or RESULT_CANCELED after the back button.
     */
    public static void startActivityForResult(Activity context, int requestCode) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 101 is picture settings and updates its label only on RESULT_OK. 102 is mobile binding
        // and 103 is user info editing, and both re-read the whole user whatever the result code.
        // 104 is the referee screen and only re-requests the referee row. Other codes, such as 256
        // from address management, are ignored.
        switch (requestCode) {
            case 101:
                if (resultCode == RESULT_OK) {
                    // 图片设置是否wifi，
                    // need reset image setting text
                    PictureSetting.SettingType settingType =
                            PictureSettingUtils.getPictureSetting();
                    // Same mapping as in refreshUserInfo: null or any unlisted type shows smart
                    // mode.
                    if (settingType == null) {
                        pictureSettingText.setText("智能模式");
                    } else if (settingType == PictureSetting.SettingType.Normal) {
                        pictureSettingText.setText("普通（适合4G、3G、2G环境）");
                    } else if (settingType == PictureSetting.SettingType.Wifi){
                        pictureSettingText.setText("高质量（适合WiFi环境）");
                    } else {
                        pictureSettingText.setText("智能模式");
                    }
                }
                break;
            case 103:
                refreshUserInfo();
                break;
            case 102:
                refreshUserInfo();
                break;
            case 104:
                // 请求推荐码的号码
                requestRefereeNum();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Screens whose outcome changes this page are started for a result with their own request
        // code. The others are started plainly.
        switch (v.getId()) {
            // 账号信息管理
            case R.id.setting_account:
                // 进入用户信息编辑页面
                EditUserInfoActivity.startActivityForResult(this, 103);
                break;
            // 修改密码
            case R.id.setting_modify_pwd:
                Intent intent = new Intent(SettingActivity.this, ChangePasswordActivity.class);
                startActivity(intent);
                break;
            // 绑定手机号码
            case R.id.setting_bind_mobile:
                // 进入绑定手机首页
                MobileBindActivity.startActivityForResult(this, 102);
                break;
            // 地址管理
            case R.id.setting_address_manage:
                // 进入地址管理页面
                UiNavigation.startAddressesActivity(this, null, 256,
                        "settingActivity");
                break;
            // 黑名单管理
            case R.id.setting_block_users:
                // 进入黑名单管理页面
                BlockUsersListActivity.startActivity(this);
                break;
            // 邀请好友
            case R.id.setting_invite_friend:
                // 进入邀请朋友页面
                startActivity(new Intent(SettingActivity.this, InviteFriendListActivity.class));
                break;
            // 绑定三方账号
            case R.id.setting_bind_third_account:
                ThirdAccountBindActivity.startActivity(this);
                break;
            // 隐私设置
            case R.id.setting_pravicy:
                PrivacySettingActivity.startActivity(this);
                break;
            // 消息提醒
            case R.id.setting_notification:
                Intent intentNotification = new Intent(SettingActivity.this, NotificationSettingActivity.class);
                startActivity(intentNotification);
                break;
            // 短信通知
            case R.id.setting_sms_notify:
                // 标记从短信通知入口进入
                Intent intentSmsNotify = new Intent(SettingActivity.this, NotificationSettingActivity.class);
                // The extra opens the same notification screen as the notification row, flagged as
                // reached from the SMS entry.
                intentSmsNotify.putExtra("is_from_sms_setting", true);
                startActivity(intentSmsNotify);
                break;
            // 图片设置跳转
            case R.id.setting_picture:
                PictureSettingActivity.startActivityForResult(this, 101);
                break;
            // 清理缓存
            case R.id.setting_clear_cache:
                // The toast is chosen by the callback: success shows the space freed, and failure
                // asks the user to retry.
                StorageUtils.cleanCacheDir(this, new StorageUtils.FileIOCallback() {
                    @Override
                    public void onSuccess(long spaceFreed) {
                        // spaceFreed is a long, so both divisions are integer divisions before the
                        // value is widened to double. The result is always whole megabytes:
                        // 1,572,864 bytes gives 1, shown as "1.0M", and anything under 1 MB shows
                        // "0.0M".
                        double freeSpace = spaceFreed / 1024 / 1024;
                        showToast("清理成功\n\n为您节省了" + freeSpace + "M空间");
                    }

                    @Override
                    public void onFailed(Exception ex) {
                        showToast("操作失败，请重试！");
                    }
                });
                break;
            // 评分
            case R.id.setting_score:
                // If no installed app handles the market: scheme, startActivity throws
                // ActivityNotFoundException. It is caught here, so the tap simply does nothing.
                try {
                    // 前往应用页面
                    String str = "market://details?id="+getPackageName();
                    Uri uri = Uri.parse(str);
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // 意见反馈
            case R.id.setting_suggestion:
                startActivity(new Intent(SettingActivity.this, SuggestionFeedbackActivity.class));
                break;
            // 推荐人号码
            case R.id.setting_refree_layout:
                // Request code 104 makes onActivityResult re-request the referee row after the
                // user enters a code.
                RefereeActivity.startActivityForResult(SettingActivity.this, 104);
                break;
            // 关于页面
            case R.id.setting_about_bravero:
                startActivity(new Intent(SettingActivity.this, AboutBraveroActivity.class));
                break;
            // 退出登陆
            case R.id.setting_logout:
                // 弹出对话框，显示是否退出当前账号
                DialogUtils.showDialog(this, "确定要退出当前账号？","", getString(R.string.cancel), null,
                        getString(R.string.ok), new DialogInterface.OnClickListener() {
                            // Only the confirm button carries a listener. It logs out, returns
                            // RESULT_OK to the caller and closes the screen.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 退出登录
                                LogoutUtils.logout(SettingActivity.this, true);
                                // 传递数据，退出当前页面
                                SettingActivity.this.setResult(Activity.RESULT_OK);
                                finish();
                            }
                        });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the app-wide unread message count by setting it to null each time this screen is
        // destroyed.
        YmApp.getInstance().setUnReadMsgCount(null);
    }

    /**
     * Fetches the user info from the server only to set up the referee row. It runs from
     * refreshUserInfo and again after the referee screen returns. The row is shown only when the
     * server sets isDispalyRefreeNum.
     */
    public void requestRefereeNum() {
        // 推荐人号码
        UserApis.requestUserInfo(this, new ResponseCallbackImpl<UserInfoResult>() {
            @Override
            public void onSuccess(UserInfoResult data) {
                handleResult(data);
            }

            private void handleResult(UserInfoResult result) {
                if (result != null && result.isSucceeded()) {
                    if (result.isDispalyRefreeNum) {
                        refereeLayout.setVisibility(View.VISIBLE);
                        refereeLine.setVisibility(View.VISIBLE);
                        // An empty value or "0" means no referee is recorded yet. The row then
                        // shows an arrow with no text and stays clickable to open the referee
                        // screen. Any other value is displayed, with no arrow, and the row is no
                        // longer clickable.
                        if (TextUtils.isEmpty(result.refereeNum) || result.refereeNum.equals("0")) {
                            // setBounds is needed because setCompoundDrawables draws at the
                            // drawable's own bounds. Without it the arrow would have zero size and
                            // not be visible.
                            Drawable drawable = getResources().getDrawable(R.drawable.common_right_selector);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            refereeCodeText.setCompoundDrawables(null, null, drawable,null);
                            refereeCodeText.setText("");
                            refereeCodeText.setCompoundDrawablePadding(15);
                            refereeLayout.setClickable(true);
                        } else {
                            refereeCodeText.setText(result.refereeNum);
                            refereeCodeText.setCompoundDrawables(null, null, null,null);
                            refereeLayout.setClickable(false);
                        }
                    } else {
                        // When the server does not ask for the row, the row and its divider are
                        // both hidden.
                        refereeLayout.setVisibility(View.GONE);
                        refereeLine.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailed(Throwable error, int statusCode) {
                // On a request failure the row keeps its current visibility but gets the arrow and
                // becomes clickable. The user can still open the referee screen to enter a code.
                Drawable drawable = getResources().getDrawable(R.drawable.common_right_selector);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                refereeCodeText.setCompoundDrawables(null, null, drawable,null);
                refereeCodeText.setCompoundDrawablePadding(15);
                refereeLayout.setClickable(true);
            }

            @Override
            public Object getContextOrFragment() {
                return SettingActivity.this;
            }
        });
    }

}
