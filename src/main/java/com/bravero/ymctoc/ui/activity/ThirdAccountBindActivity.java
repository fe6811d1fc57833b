/*
 * Lists the logged-in user's Weibo, QQ and Weixin bindings, labelling each row as bound or
 * offering to bind. onCreate reads the current user first because initViews and refreshBindStates
 * both read its bind flags. Tapping an unbound row starts ThirdpartyLoginActivity for a result
 * with a per-account request code, and onActivityResult marks that row bound when the result is
 * RESULT_OK; bound rows only show a toast, since unbinding is not offered.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.model.User;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.utility.thirdparty.wx.WXUtility;

public class ThirdAccountBindActivity extends BaseActivity implements View.OnClickListener {

    private YmTitleBar titleBar;
    private RelativeLayout weiboLayout, qqLayout, weixinLayout;
    private TextView weiboStateView, qqStateView, weixinStateView;
    /**
     * Fetched once in onCreate; its isBindSina, isBindQq and isBindWeixin flags drive the labels
     * and decide whether a tap starts binding.
     */
    private User currentUser;

    // type: 1 = Weibo, 2 = QQ, 3 = Weixin
    private void updateBindState(int type, boolean isBind) {
        // A bound row reads "已绑定" with no drawable; an unbound row reads "绑定" with select_arrow in
        // the right-hand drawable slot. Any type other than 1 to 3 changes nothing.
        if (type == 1) {
            if (isBind) {
                weiboStateView.setText("已绑定");
                weiboStateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                weiboStateView.setText("绑定");
                weiboStateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_arrow, 0);
            }
        } else if (type == 2) {
            if (isBind) {
                qqStateView.setText("已绑定");
                qqStateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                qqStateView.setText("绑定");
                qqStateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_arrow, 0);
            }
        } else if (type == 3) {
            if (isBind) {
                weixinStateView.setText("已绑定");
                weixinStateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                weixinStateView.setText("绑定");
                weixinStateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_arrow, 0);
            }
        }
    }

    private void initTitleBar() {
        titleBar = (YmTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftVisiable(View.VISIBLE);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setBackgroundColor(getResources().getColor(R.color.white));
        titleBar.setLeftDrawable(R.drawable.back_icon);
        titleBar.setRightVisible(View.VISIBLE);
        titleBar.setRightDrawable(R.drawable.title_bar_more_black);
        titleBar.setLeftBtnListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        showRightMore(titleBar);
    }

    private void initViews() {
        weiboLayout = (RelativeLayout) findViewById(R.id.bind_weibo_layout);
        qqLayout = (RelativeLayout) findViewById(R.id.bind_qq_layout);
        weixinLayout = (RelativeLayout) findViewById(R.id.bind_weixin_layout);
        weiboStateView = (TextView) findViewById(R.id.bind_weibo_state);
        qqStateView = (TextView) findViewById(R.id.bind_qq_state);
        weixinStateView = (TextView) findViewById(R.id.bind_weixin_state);

        View wxLineView = findViewById(R.id.wxline);
        // The Weixin row and its divider appear when the account is already bound or Weixin is
        // installed, so an existing binding stays visible on devices without the app.
        if (currentUser.isBindWeixin || WXUtility.isInstallWeixin(this)) {
            weixinLayout.setVisibility(View.VISIBLE);
            wxLineView.setVisibility(View.VISIBLE);
        } else {
            weixinLayout.setVisibility(View.GONE);
            wxLineView.setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        weiboLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
    }

    /**
     * Maps each stored flag to its row: isBindSina to type 1, isBindQq to 2 and isBindWeixin to 3.
     */
    private void refreshBindStates() {
        if (currentUser.isBindSina) {
            updateBindState(1, true);
        } else {
            updateBindState(1, false);
        }
        if (currentUser.isBindQq) {
            updateBindState(2, true);
        } else {
            updateBindState(2, false);
        }
        if (currentUser.isBindWeixin) {
            updateBindState(3, true);
        } else {
            updateBindState(3, false);
        }
    }

    /**
     * Opens the screen without extras; everything it shows comes from the logged-in user.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ThirdAccountBindActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentUser = LoginUserManager.getInstance().getCurrentUser();
        setContentView(R.layout.activity_bind_third_account);
        initTitleBar();
        initViews();
        setListeners();
        refreshBindStates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code matches the one onClick passed for that row: 10017 Weibo, 10018 QQ,
        // 10027 Weixin. Only the label changes here; currentUser's flags, which onClick checks,
        // are not written by this method. Results other than RESULT_OK leave the rows as they
        // were.
        if (resultCode == RESULT_OK) {
            if (requestCode == 10017) {
                updateBindState(1, true);
            } else if (requestCode == 10018) {
                updateBindState(2, true);
            } else if (requestCode == 10027) {
                updateBindState(3, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_weibo_layout:
                // A bound account cannot be unbound from here, so the tap only shows a toast;
                // otherwise the login screen is started with this row's request code.
                if (currentUser.isBindSina) {
                    showToast("已绑定，不可取消绑定");
                } else {
                    ThirdpartyLoginActivity.startActivityForResult(this, 4, 10017);
                }
                break;
            case R.id.bind_qq_layout:
                if (currentUser.isBindQq) {
                    showToast("已绑定，不可取消绑定");
                } else {
                    ThirdpartyLoginActivity.startActivityForResult(this, 3, 10018);
                }
                break;
            case R.id.bind_weixin_layout:
                if (currentUser.isBindWeixin) {
                    showToast("已绑定，不可取消绑定");
                } else {
                    ThirdpartyLoginActivity.startActivityForResult(this, 7, 10027);
                }
                break;

            default:
                break;
        }
    }

}
