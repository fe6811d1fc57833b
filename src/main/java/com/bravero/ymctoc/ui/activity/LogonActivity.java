/*
 * Logs in with two requests in a row: logon checks the fields and fetches the salt, login sends
 * the hash, and onLoggedIn runs the waiting work once. State shared with other screens lives in
 * the static fields from and mTwoColumnProductViewItem and in Observer. onLoggedIn consumes that
 * state, and onDestroy drops it when the screen closes without a log-in.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.LoginApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.LoginUserResult;
import com.bravero.ymctoc.net.http.response.UserPwdSaltResult;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.TwoColumnProductViewItem;
import com.bravero.ymctoc.utility.Observer;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.AuthUtils;

/**
 * Log-in with phone number and password. The password is not sent as typed: the server gives the
 * account's salt (get_user_salt) and the app sends the lower-case hex MD5 of password + salt
 * (log_in). Links lead to registration, the forgotten-password steps and the third-party log-ins.
 * A successful log-in (here, through registration or through a third party) answers RESULT_OK
 * and closes the screen; leaving it otherwise answers RESULT_CANCELED.
 * <p>
 * Layout activity_logon: logon_account_textview, logon_password_textview (EditTexts),
 * logon_button, gotoregister, forget_pwd_button, login_weixin, login_qq, login_sina.
 */
public class LogonActivity extends BaseActivity {

    /**
     * Where the log-in was asked from, set by the callers before they open this screen. 3 is the
     * my-page area: a log-in that nobody waits for as a result then brings up the my page tab.
     */
    public static int from = 0;

    /** A product cell whose favourite tap waits for the log-in; it adds the favourite after it. */
    public static TwoColumnProductViewItem mTwoColumnProductViewItem;

    /**
     * The value of from that onLoggedIn checks; MainActivity assigns 3 directly.
     */
    private static final int FROM_MY_PAGE = 3;

    /**
     * Request codes for the screens opened from here, matched in onActivityResult.
     */
    private static final int REQUEST_REGISTER = 10022;
    private static final int REQUEST_FORGET_PASSWORD = 1001;
    private static final int REQUEST_THIRD_PARTY_LOGIN = 10007;

    private EditText accountEdit;
    private EditText passwordEdit;
    /**
     * Set by onLoggedIn, so onDestroy can tell a close after a log-in from a plain exit.
     */
    private boolean loggedIn;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LogonActivity.class);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** From a notification, when the app runs but nobody is logged in. */
    public static void startActivityFromPush(Context context) {
        Intent intent = new Intent(context, LogonActivity.class);
        // Always adds NEW_TASK, whatever the context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LogonActivity.class), requestCode);
    }

    public static void startActivityForResult(Activity activity, int requestCode, int fromWhere) {
        // from is static: it stays set until onLoggedIn or onDestroy resets it.
        from = fromWhere;
        startActivityForResult(activity, requestCode);
    }

    /**
     * A logged-out favourite tap on a product cell: the cell adds the favourite once the user has
     * logged in.
     */
    public static void favoritesLogin(Context context, BaseProduct product, TwoColumnProductViewItem item) {
        // Static, so the cell outlives this screen; onLoggedIn or onDestroy clears it.
        mTwoColumnProductViewItem = item;
        startActivity(context);
    }

    /**
     * A logged-out favourite tap in the nearby list, whose adapter and product wait in Observer.
     */
    public static void favritesProduct(Context context) {
        startActivity(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logon);
        accountEdit = (EditText) findViewById(R.id.logon_account_textview);
        passwordEdit = (EditText) findViewById(R.id.logon_password_textview);
        // The account stored by the last successful log-in fills the field in advance.
        String account = LoginUserManager.getInstance().getAccount();
        if (!TextUtils.isEmpty(account)) {
            accountEdit.setText(account);
        }

        NoDoubleClickListener clickListener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                processClick(v);
            }
        };
        findViewById(R.id.logon_button).setOnClickListener(clickListener);
        findViewById(R.id.gotoregister).setOnClickListener(clickListener);
        findViewById(R.id.forget_pwd_button).setOnClickListener(clickListener);
        findViewById(R.id.login_weixin).setOnClickListener(clickListener);
        findViewById(R.id.login_qq).setOnClickListener(clickListener);
        findViewById(R.id.login_sina).setOnClickListener(clickListener);
        // The default answer, so the back key or any close before onLoggedIn reports a cancel.
        setResult(RESULT_CANCELED);
    }

    private void processClick(View v) {
        switch (v.getId()) {
            case R.id.logon_button:
                logon();
                break;
            case R.id.gotoregister:
                RegisterActivity.startActivityForResult(this, REQUEST_REGISTER);
                break;
            case R.id.forget_pwd_button:
                ForgetPasswordActivity1.startActivityForResult(this);
                break;
            case R.id.login_weixin:
                ThirdpartyLoginActivity.startActivityForResult(this, ThirdpartyLoginActivity.TYPE_LOGIN_WEIXIN, REQUEST_THIRD_PARTY_LOGIN);
                break;
            case R.id.login_qq:
                ThirdpartyLoginActivity.startActivityForResult(this, ThirdpartyLoginActivity.TYPE_LOGIN_QQ, REQUEST_THIRD_PARTY_LOGIN);
                break;
            case R.id.login_sina:
                ThirdpartyLoginActivity.startActivityForResult(this, ThirdpartyLoginActivity.TYPE_LOGIN_SINA, REQUEST_THIRD_PARTY_LOGIN);
                break;
            default:
                break;
        }
    }

    private void logon() {
        // Only the account is trimmed; spaces in the password are kept as typed.
        final String account = accountEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(account)) {
            showToast("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
            return;
        }
        // The indicator stays up through the salt and log-in requests; every callback that ends
        // the chain hides it.
        showLoadingProgress(getString(R.string.loading), false, null);
        LoginApis.getPasswordSalt(account, new ResponseCallbackImpl<UserPwdSaltResult>(UserPwdSaltResult.class) {
            @Override
            public void onSuccess(UserPwdSaltResult result) {
                if (result != null && result.isSucceeded()) {
                    // A null salt counts as empty, so the hash is then of the bare password; e.g.
                    // password abc with salt xy is hashed as abcxy.
                    login(account, AuthUtils.md5(password + (result.salt == null ? "" : result.salt)));
                } else {
                    // A refused salt request ends the chain here without calling login.
                    hideLoadingProgress();
                }
            }

            @Override
            public void onFailed(Throwable t, int code) {
                hideLoadingProgress();
            }

            @Override
            public Object getContextOrFragment() {
                return LogonActivity.this;
            }
        });
    }

    private void login(final String account, String passwordHash) {
        LoginApis.login(account, passwordHash, new ResponseCallbackImpl<LoginUserResult>(LoginUserResult.class) {
            @Override
            public void onSuccess(LoginUserResult result) {
                hideLoadingProgress();
                // A refused log-in has been told by a toast already; the screen stays for a retry.
                if (result != null && result.isSucceeded()) {
                    // The account is remembered, so the next log-in screen fills it in during
                    // onCreate.
                    LoginUserManager.getInstance().setAccount(account);
                    onLoggedIn();
                }
            }

            @Override
            public void onFailed(Throwable t, int code) {
                hideLoadingProgress();
            }

            @Override
            public Object getContextOrFragment() {
                return LogonActivity.this;
            }
        });
    }

    /** The session is stored (LoginCallback): finish what waited for it, answer OK, close. */
    private void onLoggedIn() {
        // Set before finish, so onDestroy leaves the shared state alone.
        loggedIn = true;
        MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        // The nearby list's pending favourite runs only when both the adapter and the product are
        // still held in Observer.
        if (Observer.fav != null && Observer.product != null) {
            Observer.fav.favProduct(Observer.product);
        }
        if (mTwoColumnProductViewItem != null) {
            // Read and cleared before addFavorite, so the stored cell is used at most once.
            TwoColumnProductViewItem item = mTwoColumnProductViewItem;
            mTwoColumnProductViewItem = null;
            item.addFavorite();
        }
        // Runs only when nothing waits for the result. A caller using startActivityForResult, as
        // MainActivity does for my page, switches tabs itself.
        if (from == FROM_MY_PAGE && getCallingActivity() == null) {
            MainActivity.startActivity(this, MainActivity.TAB_MY);
        }
        // Reset so the next log-in screen does not inherit this origin.
        from = 0;
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled registration or password recovery leaves this screen as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_REGISTER || requestCode == REQUEST_THIRD_PARTY_LOGIN) {
            // Registration and the third-party log-in store the session themselves.
            if (LoginUserManager.getInstance().isLogin()) {
                onLoggedIn();
            }
        } else if (requestCode == REQUEST_FORGET_PASSWORD) {
            // The old password text is cleared, so the new one has to be typed.
            passwordEdit.setText("");
            showToast("密码已重置，请用新密码登录");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing tells a real close apart from a destroy during a configuration change, which
        // must keep the waiting taps.
        if (!loggedIn && isFinishing()) {
            // Left without logging in: the favourite taps that waited are dropped.
            Observer.removeObj();
            mTwoColumnProductViewItem = null;
            from = 0;
        }
    }
}
