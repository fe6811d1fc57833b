package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * Stand-in for the Weibo SDK: signs the user in to the app through the Weibo client. The client
 * of this device is a plain stand-in: it answers, on the main thread, with a new access token and
 * the user's uid for the app key (made here from the app key and {@link #account}).
 */
public class SsoHandler {

    /**
     * The Weibo account signed in on this device (a setting of the stand-in): it makes the uid.
     * Null: the user turns the sign-in down (onCancel).
     */
    public static volatile String account = "device";

    /** How long a sign-in's token lasts, in seconds (30 days). */
    private static final String TOKEN_LIFETIME = String.valueOf(30 * 24 * 3600);

    private static final SecureRandom RANDOM = new SecureRandom();

    private final AuthInfo authInfo;

    /**
     * The activity is ignored, since no client screen opens and the outcome arrives without
     * onActivityResult; the real handler starts the client from this activity and needs its result
     * passed back through authorizeCallBack.
     */
    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    /** Asks the client for the sign-in; the listener hears the outcome. */
    public void authorize(final WeiboAuthListener listener) {
        if (listener == null) {
            return;
        }
        final String signedIn = account;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A missing client gives an exception here; the real handler falls back to a web
                // sign-in page.
                if (!WeiboShareSDK.installed) {
                    listener.onWeiboException(new WeiboException("Weibo client not installed"));
                } else if (signedIn == null) {
                    listener.onCancel();
                } else {
                    Bundle values = new Bundle();
                    values.putString("uid", uid(authInfo.getAppKey(), signedIn));
                    byte[] token = new byte[16];
                    RANDOM.nextBytes(token);
                    values.putString("access_token", hex(token));
                    values.putString("expires_in", TOKEN_LIFETIME);
                    listener.onComplete(values);
                }
            }
        });
    }

    /** A number made from the app key and the account: the same for the same pair. */
    private static String uid(String appKey, String signedIn) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((appKey + "/" + signedIn).getBytes("UTF-8"));
            long number = 0;
            for (int i = 0; i < 6; i++) {
                number = (number << 8) | (digest[i] & 0xff);
            }
            return String.valueOf(number % 10000000000L);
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
