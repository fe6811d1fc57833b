/*
 * Lets the logged-in user change their password. The title bar's left button closes the screen.
 * Its right button reads the three trimmed fields and stops with a toast when the new password and
 * its repeat differ. Otherwise it sends the old and new password through UserApis.updatePwd. The
 * screen closes only when the server response reports success; a network failure shows a toast and
 * leaves the form open.
 */
package com.bravero.ymctoc.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.UserApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.model.User;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends BaseActivity {

    private TextView oldPwdText;
    private TextView repwdText;
    private YmTitleBar titleBar;
    private TextView newPwdText;
    private LinearLayout oldPwdLayout;
    private View oldPwdBaseline;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        user = LoginUserManager.getInstance().getCurrentUser();
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        titleBar = (YmTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftVisiable(View.VISIBLE);
        titleBar.setRightVisible(View.VISIBLE);
        titleBar.setRightTextColor(R.color.black);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.setLeftDrawable(R.drawable.back_icon);
        titleBar.setRightMargins(0, 0, 10, 0);
        titleBar.setTitle("修改密码");
        titleBar.setRightText("保存");
        // Back button closes the screen without saving anything.
        titleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        // Save button: the whole validate-and-submit flow runs inside this listener, so nothing is
        // sent until the user taps it.
        titleBar.setRightBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Values are compared after trimming, so "abc " and "abc" count as the same
                // password, and surrounding spaces are never sent.
                String oldPwd = oldPwdText.getText().toString().trim();
                String newPwd = newPwdText.getText().toString().trim();
                String repwd = repwdText.getText().toString().trim();
                // Only equality is checked on the client; two empty new-password fields pass this
                // test and are submitted.
                if (!newPwd.equals(repwd)) {
                    showToast("新密码输入不一致！");
                    return;
                }
                UserApis.updatePwd(oldPwd, newPwd, new ResponseCallbackImpl(BaseResponse.class) {
                    @Override
                    public Object getContextOrFragment() {
                        // The callback is given this activity as its context.
                        return ChangePasswordActivity.this;
                    }

                    @Override
                    public void onSuccess(Object result) {
                        BaseResponse response = (BaseResponse) result;
                        // A response that arrives but does not report success shows no toast and
                        // keeps the form open for another try.
                        if (response.isSucceeded()) {
                            showToast("密码修改成功！");
                            finish();
                        }
                    }

                    @Override
                    public void onFailed(Throwable throwable, int errCode) {
                        // Every transport failure, whatever its errCode, shows the same generic
                        // network-error text.
                        showToast(getString(R.string.network_error));
                    }
                });
            }
        });
    }

    private void initViews() {
        oldPwdLayout = (LinearLayout) findViewById(R.id.old_pwd_layout);
        oldPwdText = (TextView) findViewById(R.id.text_setting_old_pwd);
        oldPwdBaseline = findViewById(R.id.old_pwd_baseline);
        newPwdText = (TextView) findViewById(R.id.text_setting_new_pwd);
        repwdText = (TextView) findViewById(R.id.text_setting_repwd);
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInputFromInputMethod(oldPwdText.getWindowToken(), 0);

    }
}
