package com.bravero.ymctoc.ui.util;

import android.app.Activity;

import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.api.LoginApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.model.UnReadMsgCount;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * Logs the current user out of the app.
 */
public class LogoutUtils {

    /**
     * Drops the user's session here (user, token, saved settings, notifications, cookies and the
     * unread counts). With notifyServer the server is told first that the session ends; its answer
     * is not waited for.
     */
    public static void logout(Activity activity, boolean notifyServer) {
        if (notifyServer && LoginUserManager.getInstance().isLogin()) {
            // The request takes the user's id and token now, before they are cleared below.
            LoginApis.logout(new ResponseCallbackImpl<BaseResponse>(BaseResponse.class) {
                @Override
                public Object getContextOrFragment() {
                    return null;
                }
            });
        }
        LoginApis.clearUser();
        YmApp.getInstance().setUnReadMsgCount(new UnReadMsgCount());
    }
}
