/*
 * Maps the caller's type to a platform and an operation, asks that platform's SDK for a sign-in,
 * and hands the resulting token to LoginApis.loginToPlatform, whose answer decides the result. QQ
 * and Weibo report through SDK listeners; WeChat reports to a separate entry screen, so this
 * screen waits for a local broadcast carrying a state value it made. Every path ends in finish():
 * fail() shows a toast first, done() sets RESULT_OK first, and a refused nickname on log-in goes
 * through ModifyNicknameActivity, whose result is passed on. The platform and operation fields,
 * set once in onCreate, are read by every later step.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.api.LoginApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.LoginUserResult;
import com.bravero.ymctoc.net.model.User;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.ThirdConstant;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Logs in with, or binds, a Weibo, QQ or WeChat account. The platform's client lets the user sign
 * in and hands back its token; the app sends it with login_from_other_platform (operation
 * login_third_party or bind_third_party). Answers RESULT_OK once the server accepted it (the
 * session is then stored), RESULT_CANCELED otherwise. Has no layout of its own. WeChat answers
 * through its entry screen (wxapi.WXEntryActivity), which hands the answer on with
 * {@link #weixinAnswered}.
 * <p>
 * Types, as the callers pass them: 1 Weibo log-in, 2 QQ log-in, 6 WeChat log-in, 3 bind QQ,
 * 4 bind Weibo (also to read the Weibo friends), 7 bind WeChat.
 */
public class ThirdpartyLoginActivity extends BaseActivity {

    /**
     * Callers pass these numbers through EXTRA_TYPE; the log-in and bind types of a platform share
     * it, and only the operation differs.
     */
    public static final int TYPE_LOGIN_SINA = 1;
    public static final int TYPE_LOGIN_QQ = 2;
    public static final int TYPE_BIND_QQ = 3;
    public static final int TYPE_BIND_SINA = 4;
    public static final int TYPE_LOGIN_WEIXIN = 6;
    public static final int TYPE_BIND_WEIXIN = 7;

    private static final String EXTRA_TYPE = "type";
    /**
     * The only request code onActivityResult acts on; other results go to the base class alone.
     */
    private static final int REQUEST_MODIFY_NICKNAME = 10016;
    /**
     * The local broadcast action that carries WeChat's answer from weixinAnswered to the receiver
     * registered in authorize.
     */
    private static final String ACTION_WEIXIN_AUTH = "com.bravero.ymctoc.action.WEIXIN_AUTH";

    /**
     * Non-null only from registration in authorize until stopWaitingForWeixin, whose null check
     * lets it be called twice, e.g. by the receiver and later by onDestroy.
     */
    private BroadcastReceiver weixinReceiver;

    /**
     * Its ordinal() is the platform number sent to the server and to ModifyNicknameActivity, so
     * the order of the enum's constants matters.
     */
    private User.LoginPlatform platform;
    /**
     * BIND for types 3, 4 and 7, LOGIN for every other; only LOGIN may go on to the nickname
     * screen.
     */
    private LoginApis.LoginOperation operation;

    public static void startActivityForResult(Activity activity, int type, int requestCode) {
        Intent intent = new Intent(activity, ThirdpartyLoginActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a type the screen signs in with WeChat, and an unknown number also falls to
        // WeChat below, e.g. 5 gives a WeChat log-in.
        int type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_LOGIN_WEIXIN);
        switch (type) {
            case TYPE_LOGIN_SINA:
            case TYPE_BIND_SINA:
                platform = User.LoginPlatform.SINA;
                break;
            case TYPE_LOGIN_QQ:
            case TYPE_BIND_QQ:
                platform = User.LoginPlatform.QQ;
                break;
            default:
                platform = User.LoginPlatform.WEIXIN;
                break;
        }
        operation = (type == TYPE_BIND_QQ || type == TYPE_BIND_SINA || type == TYPE_BIND_WEIXIN)
                ? LoginApis.LoginOperation.BIND : LoginApis.LoginOperation.LOGIN;
        // Set first, so every exit that does not reach done() or a successful nickname change
        // answers RESULT_CANCELED, including cancelling in the platform's client.
        setResult(RESULT_CANCELED);
        // Only on the first creation, so a recreated screen does not start a second sign-in.
        if (savedInstanceState == null) {
            authorize();
        }
    }

    /** Asks the platform's client for the user's sign-in. */
    private void authorize() {
        if (platform == User.LoginPlatform.QQ) {
            // optString turns a missing token, openid or expires_in into an empty string, and no
            // nickname is sent.
            Tencent.createInstance(ThirdConstant.QQ_APPID, this).login(this, ThirdConstant.QQ_SCOPE, new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    if (response instanceof JSONObject) {
                        JSONObject json = (JSONObject) response;
                        onAuthorized(json.optString("access_token"), json.optString("openid"),
                                json.optString("expires_in"), "");
                    } else {
                        fail("QQ登录失败");
                    }
                }

                @Override
                public void onError(UiError error) {
                    // A missing QQ client gets its own message; any other error, or a null one,
                    // gets the general failure.
                    fail(error != null && error.errorCode == Tencent.ERROR_QQ_NOT_INSTALLED ? "未安装QQ客户端" : "QQ登录失败");
                }

                @Override
                public void onCancel() {
                    // Cancelling closes without a toast and with RESULT_CANCELED.
                    finish();
                }
            });
        } else if (platform == User.LoginPlatform.WEIXIN) {
            IWXAPI api = YmApp.getWXAPI();
            // Checked before anything is registered, so a missing client ends the screen with no
            // receiver left behind.
            if (!api.isWXAppInstalled()) {
                fail("未安装微信客户端");
                return;
            }
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The current time in milliseconds is both the state and the transaction; the receiver
            // accepts only an answer carrying this same state.
            req.state = String.valueOf(System.currentTimeMillis());
            req.transaction = req.state;
            // WeChat answers with a code in its own entry screen, which hands it to onAuthorized.
            weixinReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Answers to another request, e.g. one left over from an earlier attempt, are
                    // ignored and the receiver stays registered.
                    if (!TextUtils.equals(req.state, intent.getStringExtra("state"))) {
                        return;
                    }
                    // Unregistered before acting, so a repeated broadcast cannot start
                    // onAuthorized twice.
                    stopWaitingForWeixin();
                    // A missing errCode counts as ERR_COMM and so ends in the failure branch.
                    int errCode = intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_COMM);
                    String code = intent.getStringExtra("code");
                    if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                        finish();
                    } else if (errCode != BaseResp.ErrCode.ERR_OK || TextUtils.isEmpty(code)) {
                        fail("微信登录失败");
                    } else {
                        // WeChat's code goes where the other platforms put an access token, with
                        // the openId and an empty expiry and nickname.
                        onAuthorized(code, intent.getStringExtra("openId"), "", "");
                    }
                }
            };
            // Registered before sendReq, so the receiver is in place whenever the entry screen
            // broadcasts.
            LocalBroadcastManager.getInstance(this).registerReceiver(weixinReceiver, new IntentFilter(ACTION_WEIXIN_AUTH));
            // false means WeChat did not take the request; the receiver is removed again before
            // failing.
            if (!api.sendReq(req)) {
                stopWaitingForWeixin();
                fail("微信登录失败");
            }
        } else {
            // This API object is only used to check that the Weibo client is installed.
            if (!WeiboShareSDK.createWeiboAPI(this, ThirdConstant.SINAWEIBO_APPKEY).isWeiboAppInstalled()) {
                fail("未安装微博客户端");
                return;
            }
            AuthInfo authInfo = new AuthInfo(this, ThirdConstant.SINAWEIBO_APPKEY,
                    ThirdConstant.SINAWEIBO_REDIRECT_URI, ThirdConstant.SINAWEIBO_SCOPE);
            new SsoHandler(this, authInfo).authorize(new WeiboAuthListener() {
                @Override
                public void onComplete(Bundle values) {
                    String token = values == null ? null : values.getString("access_token");
                    String uid = values == null ? null : values.getString("uid");
                    // Both token and uid are required; a null bundle counts as a failure too.
                    if (TextUtils.isEmpty(token) || TextUtils.isEmpty(uid)) {
                        fail("微博登录失败");
                    } else {
                        onAuthorized(token, uid, values.getString("expires_in"), "");
                    }
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    fail("微博登录失败");
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
        }
    }

    /** WeChat's answer to a sign-in, handed on by its entry screen to the screen that waits for it. */
    public static void weixinAnswered(Context context, SendAuth.Resp resp) {
        // Copies the four fields the receiver reads, under the same keys; a local broadcast
        // reaches only receivers in this app's process.
        Intent answer = new Intent(ACTION_WEIXIN_AUTH);
        answer.putExtra("state", resp.state);
        answer.putExtra("errCode", resp.errCode);
        answer.putExtra("code", resp.code);
        answer.putExtra("openId", resp.openId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(answer);
    }

    private void stopWaitingForWeixin() {
        if (weixinReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(weixinReceiver);
            weixinReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes a receiver still waiting, e.g. when the user never comes back from WeChat and
        // this screen is destroyed.
        stopWaitingForWeixin();
        super.onDestroy();
    }

    private void fail(String message) {
        // The result stays the RESULT_CANCELED set in onCreate.
        showToast(message);
        finish();
    }

    /** The platform accepted the sign-in: the server logs in or binds with its token. */
    private void onAuthorized(final String token, final String openId, final String expires, String nickname) {
        // Hidden again in both the success and the failure branch of the callback.
        showLoadingProgress();
        // expires and nickname may be empty strings, as for WeChat and QQ.
        LoginApis.loginToPlatform(platform.ordinal(), token, openId, expires, nickname, operation,
                new ResponseCallbackImpl<LoginUserResult>(LoginUserResult.class) {
                    @Override
                    public void onSuccess(LoginUserResult result) {
                        hideLoadingProgress();
                        // A null answer closes with RESULT_CANCELED and no message.
                        if (result == null) {
                            finish();
                        } else if (result.isSucceeded()) {
                            done();
                        } else if (result.errorCode == 1) {
                            // A new user: the account was made with the platform's data.
                            LoginUserManager.getInstance().setUserToken(result.token);
                            LoginUserManager.getInstance().setPrivateKey(result.privateKey);
                            // Token, private key and user are stored before done() sets RESULT_OK.
                            LoginUserManager.getInstance().setCurrentUser(result.getUser());
                            done();
                        } else if (operation == LoginApis.LoginOperation.LOGIN) {
                            // The platform's nickname was refused: the user gives another one.
                            ModifyNicknameActivity.startActivityForResult(ThirdpartyLoginActivity.this,
                                    platform.ordinal(), token, openId, expires, REQUEST_MODIFY_NICKNAME);
                        } else {
                            // A refused bind closes with RESULT_CANCELED; binding never offers the
                            // nickname screen.
                            finish();
                        }
                    }

                    @Override
                    public void onFailed(Throwable t, int code) {
                        hideLoadingProgress();
                        // A failed request closes with RESULT_CANCELED and no message.
                        finish();
                    }

                    @Override
                    public Object getContextOrFragment() {
                        return ThirdpartyLoginActivity.this;
                    }
                });
    }

    private void done() {
        if (operation == LoginApis.LoginOperation.LOGIN) {
            MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        }
        // Besides a successful nickname change, the only place that sets RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MODIFY_NICKNAME) {
            if (resultCode == RESULT_OK) {
                // The nickname screen's RESULT_OK becomes this screen's; any other result keeps
                // RESULT_CANCELED.
                setResult(RESULT_OK);
            }
            // Closes in every case, because this sign-in attempt is over.
            finish();
        }
    }
}
