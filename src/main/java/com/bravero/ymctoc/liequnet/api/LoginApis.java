/*
 * Sends account login, third-party login or binding, logout, platform unbinding and password-salt
 * requests to the secure base URL, and clearUser resets local session state. Both login methods
 * wrap the caller's callback in a LoginCallback whose own handler runs first through super, so its
 * processing finishes before the caller sees the result. When a required argument is null, the
 * request is dropped with no callback. clearUser first saves two guide version keys. It then
 * clears LoginUserManager, ConfigUtils, notifications and WebView cookies, and writes the guide
 * keys back last.
 */
package com.bravero.ymctoc.liequnet.api;

import android.app.NotificationManager;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.liequnet.api.login.LoginCallback;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.LoginUserResult;
import com.bravero.ymctoc.net.http.response.UserPwdSaltResult;
import com.bravero.ymctoc.net.model.User;
import com.bravero.ymctoc.ui.activity.LaunchActivity;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.ConfigUtils;

public class LoginApis extends HttpApiBase {
    public enum LoginOperation {LOGIN, BIND}

    public static void loginToPlatform(
            int thirdType,
            String token,
            String openId,
            String expire,
            String nickName,
            LoginOperation operation,
            final ResponseCallbackImpl<LoginUserResult> callback) {
        // With a null token or operation nothing is sent and the callback never fires; openId and
        // expire are not checked.
        if (token != null && operation != null) {
            BaseRequestParams param = new BaseRequestParams("login_from_other_platform");
            param.put("type", thirdType);
            param.put("platform_token", token);
            param.put("open_id", openId);
            param.put("expire", expire);
            // A null nickname is sent as an empty string.
            nickName = nickName == null ? "" : nickName;
            param.put("nickname", nickName);

            // The empty default is never sent, because operation is non-null here and
            // LoginOperation has only LOGIN and BIND.
            String operationStr = "";
            if (operation == LoginOperation.LOGIN) {
                operationStr = "login_third_party";
            } else if (operation == LoginOperation.BIND) {
                operationStr = "bind_third_party";
            }
            param.put("operation", operationStr);
            HttpApiBase.post(getSecureBaseUrl(), param, new LoginCallback() {
                @Override
                public void onFailed(Throwable throwable, int i) {
                    // Calling super first lets LoginCallback handle the failure before the caller
                    // is notified.
                    super.onFailed(throwable, i);
                    callback.onFailed(throwable, i);
                }

                @Override
                public void onSuccess(LoginUserResult loginUserResult) {
                    // LoginCallback's own onSuccess processes the result first, then the same
                    // object is passed to the caller.
                    super.onSuccess(loginUserResult);
                    callback.onSuccess(loginUserResult);
                }
            });
        }
    }

    /**
     * 退出登录
     *
     * @param callback
     */
    public static void logout(ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams param = new BaseRequestParams("log_out");
        HttpApiBase.post(getSecureBaseUrl(), param, callback);
    }

    /**
     * 断开与第三方平台的绑定关系
     *
     * @param platform
     * @param callback
     */
    @Deprecated
    public static void logoutFromPlatform(User.LoginPlatform platform, ResponseCallbackImpl<BaseResponse> callback) {
        // A null platform sends nothing; any platform other than SINA or QQ sends an empty "from"
        // value.
        if (platform == null) {
            return;
        }
        BaseRequestParams param = new BaseRequestParams("logout_from");
        String fromStr = "";
        if (platform == User.LoginPlatform.SINA) {
            fromStr = "sina";
        } else if (platform == User.LoginPlatform.QQ) {
            fromStr = "qq";
        }
        param.put("from", fromStr);
        HttpApiBase.post(getSecureBaseUrl(), param, callback);
    }


    /**
     * 登录
     *
     * @param account
     * @param password
     * @param callback
     */
    public static void login(
            String account,
            String password,
            final ResponseCallbackImpl<LoginUserResult> callback) {
        // If either argument is null there is no request and no callback; the password goes to the
        // server as given.
        if (account != null && password != null) {
            BaseRequestParams param = new BaseRequestParams("log_in");
            param.put("account", account);
            param.put("password", password);
            HttpApiBase.post(getSecureBaseUrl(), param, new LoginCallback() {
                @Override
                public void onFailed(Throwable throwable, int i) {
                    super.onFailed(throwable, i);
                    callback.onFailed(throwable, i);
                }

                @Override
                public void onSuccess(LoginUserResult loginUserResult) {
                    super.onSuccess(loginUserResult);
                    callback.onSuccess(loginUserResult);
                }
            });
        }
    }

    /**
     * 获取密码盐
     *
     * @param userName
     * @param callback
     */
    public static void getPasswordSalt(String userName, ResponseCallbackImpl<UserPwdSaltResult> callback) {
        // A null userName sends nothing and never calls the callback.
        if (userName != null) {
            BaseRequestParams param = new BaseRequestParams("get_user_salt");
            param.put("userName", userName);
            HttpApiBase.post(getSecureBaseUrl(), param, callback);
        }
    }

    public static void clearUser() {
        // Read before ConfigUtils.clear wipes them, so they can be written back after the reset.
        String guidePubSuccessVersion = ConfigUtils.getString("guide_pub_success_version");
        String guideRaiseRankingsVersion = ConfigUtils.getString("guide_raise_rankings_version");

        LoginUserManager.getInstance().clear();
        ConfigUtils.clear();

        // 清除所有通知
        NotificationManager manager = (NotificationManager) YmApp.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification the app has posted.
        manager.cancelAll();

        // 清除cookie
        CookieSyncManager.createInstance(YmApp.getInstance().getApplicationContext());  //Create a singleton CookieSyncManager
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        // Runs after notification and cookie removal, so only the values written below survive the
        // reset.
        ConfigUtils.clear();
        LaunchActivity.guideShowed();
        // 恢复清除前保存的引导版本
        ConfigUtils.putString("guide_pub_version", SysConstant.VERSION_NAME);
        ConfigUtils.putString("guide_pub_success_version", guidePubSuccessVersion);
        ConfigUtils.putString("guide_raise_rankings_version", guideRaiseRankingsVersion);
    }
}
