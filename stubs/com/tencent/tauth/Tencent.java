package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * Stand-in for the QQ open SDK: sharing to QQ chats and QZone and signing in with QQ. The QQ of
 * this device is a plain stand-in: a share is accepted and kept in {@link #shares} (what QQ would
 * have posted), then reported complete; a sign-in answers, on the main thread, with a new access
 * token and the user's open id for the app id (made here from the app id and {@link #account}).
 */
public class Tencent {

    /** Error code of a request that could not start because QQ is not installed. */
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    /** Whether QQ is on this device (a setting of the stand-in); without it a sign-in fails. */
    public static volatile boolean installed = true;

    /**
     * The QQ account signed in on this device (a setting of the stand-in): it makes the open id.
     * Null: the user turns the sign-in down (onCancel).
     */
    public static volatile String account = "device";

    /** How long a sign-in's token lasts, in seconds (90 days). */
    private static final String TOKEN_LIFETIME = String.valueOf(90 * 24 * 3600);

    private static final SecureRandom RANDOM = new SecureRandom();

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

    /**
     * Here the listener hears onComplete(null) at once, on the calling thread, even when installed
     * is false, whereas the QQ SDK opens QQ and reports the share later.
     */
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
     * Asks QQ to let the user sign in to the app. The answer, a JSON object (ret, openid,
     * access_token, expires_in), reaches the listener's onComplete; onCancel when the user turns
     * it down, onError when QQ is not installed.
     */
    public void login(Activity activity, String scope, final IUiListener listener) {
        if (listener == null) {
            return;
        }
        final String signedIn = account;
        // The activity and scope are ignored, and the answer is posted straight to the main
        // thread, whereas in the QQ SDK the listener hears only after the activity passes its
        // result on through onActivityResultData.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!installed) {
                    listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ未安装", null));
                } else if (signedIn == null) {
                    listener.onCancel();
                } else {
                    listener.onComplete(signIn(signedIn));
                }
            }
        });
    }

    private JSONObject signIn(String signedIn) {
        try {
            JSONObject answer = new JSONObject();
            answer.put("ret", 0);
            answer.put("openid", hex(MessageDigest.getInstance("MD5").digest((appId + "/" + signedIn).getBytes("UTF-8"))).toUpperCase());
            byte[] token = new byte[16];
            RANDOM.nextBytes(token);
            answer.put("access_token", hex(token).toUpperCase());
            answer.put("expires_in", TOKEN_LIFETIME);
            return answer;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
