package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the QQ open SDK: sharing to QQ chats and QZone and signing in with QQ, as on a
 * device without QQ. Every share or sign-in fails at once through the listener's onError; nothing
 * is sent.
 */
public class Tencent {

    /** Error code of a share that could not start because QQ is not installed. */
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    /**
     * Asks QQ to let the user sign in to the app. The answer (access_token, openid, expires_in)
     * would reach the listener's onComplete; here QQ is not installed.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        notInstalled(listener);
    }

    private static void notInstalled(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ未安装", null));
        }
    }
}
