package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the QQ open SDK: sharing to QQ chats and QZone and signing in with QQ. There is no
 * QQ service here: a share is accepted and kept in {@link #shares} (what QQ would have posted),
 * then reported complete; a sign-in fails at once through the listener's onError.
 */
public class Tencent {

    /** Error code of a share that could not start because QQ is not installed. */
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    /** The shares accepted so far, newest last: the params the app handed over, and "target" (qq or qzone). */
    public static final java.util.List<Bundle> shares = new java.util.ArrayList<Bundle>();

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        accept(params, "qq", listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        accept(params, "qzone", listener);
    }

    private static void accept(Bundle params, String target, IUiListener listener) {
        Bundle share = new Bundle(params);
        share.putString("target", target);
        synchronized (shares) {
            shares.add(share);
        }
        if (listener != null) {
            listener.onComplete(null);
        }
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
