/*
 * Collects a nickname and then logs in to the platform with credentials handed over by the calling
 * screen. startActivityForResult packs the login type, access token, openId and expiry into intent
 * extras, and onCreate reads them back before wiring up the views. Submitting sends those
 * credentials plus the typed nickname through LoginApis, and handleLoginResult either finishes
 * with RESULT_OK or shows the server message and keeps the screen open. The nickname field and the
 * next-step button share the nickname field, which is refreshed on every edit and again at submit
 * time.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.LoginApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.LoginUserResult;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;

public class ModifyNicknameActivity extends BaseActivity{
    @From(R.id.title_bar)
    private YmTitleBar titleBar;

    @From(R.id.modify_nickname_edittext)
    private EditText nicknameEdit;

    @From(R.id.next_step)
    private View nextStepView;

    private static final String KEY_LOGIN_TYPE = "type";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_OPENID = "openId";
    private static final String KEY_EXPIRES = "expires";

    int loginType;
    String accessToken;
    String openId;
    String expires;
    String nickname;

    private void initViews(){
        titleBar.setLeftDrawable(0);
        titleBar.setBackgroundColor(Color.WHITE);

        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the widget's full text rather than the changed range, so the field always
                // holds the whole current nickname.
                nickname = nicknameEdit.getText().toString();
                // The button is enabled only while the text is non-empty, so deleting the last
                // character disables it again.
                nextStepView.setEnabled(!TextUtils.isEmpty(nickname));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        nextStepView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                submitNickname();
            }
        });
        // Starts disabled because no text change has fired yet, so the nickname is still empty.
        nextStepView.setEnabled(false);

    }

    private void submitNickname(){
        // Re-read here so the request uses the exact text at click time, not only the value cached
        // by the watcher.
        nickname = nicknameEdit.getText().toString();
        showLoadingProgress();
        // The progress indicator shown above is hidden in onFailed or at the start of
        // handleLoginResult, so each path clears it once.
        LoginApis.loginToPlatform(loginType, accessToken, openId, expires, nickname, LoginApis.LoginOperation.LOGIN, new ResponseCallbackImpl(LoginUserResult.class) {
            @Override
            public void onSuccess(Object result) {
               handleLoginResult((LoginUserResult)result);
            }

            @Override
            public void onFailed(Throwable e, int statusCode) {
                hideLoadingProgress();
            }

            @Override
            public Object getContextOrFragment() {
                return ModifyNicknameActivity.this;
            }
        });
    }

    private void handleLoginResult(LoginUserResult result) {
        hideLoadingProgress();
        if (result.isSucceeded()) {
            MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");

            setResult(RESULT_OK);
            finish();
        } else if (result.errorCode == 1) {
            LoginUserManager.getInstance().setUserToken(result.token);
            LoginUserManager.getInstance().setPrivateKey(result.privateKey);
            LoginUserManager.getInstance().setCurrentUser(result.getUser());

            MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");

            setResult(RESULT_OK);
            finish();
        } else {
            // Any other outcome leaves the activity open so the user can change the nickname and
            // submit again.
            showToast(result.serverMsg);
        }
    }

    /**
     * The caller gets RESULT_OK through onActivityResult with requestCode only after a completed
     * login; leaving any other way gives Android's default RESULT_CANCELED.
     */
    public static void startActivityForResult(Activity activity, int loginType,  String accessToken, String openId, String expires, int requestCode){
        Intent intent = new Intent(activity, ModifyNicknameActivity.class);
        intent.putExtra(KEY_LOGIN_TYPE, loginType);
        intent.putExtra(KEY_TOKEN, accessToken);
        intent.putExtra(KEY_OPENID, openId);
        intent.putExtra(KEY_EXPIRES, expires);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nickname);

        // Falls back to login type 1 when the extra is absent.
        loginType = getIntent().getIntExtra(KEY_LOGIN_TYPE, 1);
        accessToken = getIntent().getStringExtra(KEY_TOKEN);
        openId = getIntent().getStringExtra(KEY_OPENID);
        expires = getIntent().getStringExtra(KEY_EXPIRES);

        // The @From fields are assigned nowhere else in this class, so injection must happen after
        // setContentView and before initViews dereferences them.
        Injector.inject(this);
        initViews();
    }
}
