/*
 * Keeps one Tencent instance, created by registerToQQ, and builds the share bundles from a
 * QQSendParam. Both share calls first check that registration happened. The field-by-field
 * overload of shareToQQ only packs its arguments into a QQSendParam and then takes the same path.
 */
package com.bravero.ymsdk.utility.thirdparty.qq;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * Shares to QQ chats and QZone through the QQ open SDK. The outcome reaches the listener; when
 * the app was never registered with QQ it hears an error at once.
 */
public class QQUtility {

    /**
     * Bundle keys under which the QQ SDK reads the share fields.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_SUMMARY = "summary";
    private static final String KEY_TARGET_URL = "targetUrl";
    private static final String KEY_IMAGE_URL = "imageUrl";
    private static final String KEY_APP_NAME = "appName";

    private static final QQUtility INSTANCE = new QQUtility();

    /**
     * Null until registerToQQ runs; a later call replaces it with an instance for the new app id.
     */
    private Tencent tencent;

    private QQUtility() {
    }

    public static QQUtility getInstance() {
        return INSTANCE;
    }

    public void registerToQQ(Context context, String appId) {
        // Built on the application context, so the instance does not hold on to the calling
        // screen.
        tencent = Tencent.createInstance(appId, context.getApplicationContext());
    }

    public void shareToQQ(Activity activity, QQSendParam param, IUiListener listener) {
        // An unregistered instance reports through the listener and sends nothing.
        if (notRegistered(listener)) {
            return;
        }
        Bundle params = new Bundle();
        params.putString(KEY_TITLE, param.getTitle());
        params.putString(KEY_SUMMARY, param.getSummary());
        params.putString(KEY_TARGET_URL, param.getTargetUrl());
        params.putString(KEY_IMAGE_URL, param.getImageUrl());
        params.putString(KEY_APP_NAME, param.getAppName());
        tencent.shareToQQ(activity, params, listener);
    }

    public void shareToQQ(Activity activity, String title, String summary, String targetUrl, String imageUrl,
                          String appName, IUiListener listener) {
        QQSendParam param = new QQSendParam();
        param.setTitle(title);
        param.setSummary(summary);
        param.setTargetUrl(targetUrl);
        param.setImageUrl(imageUrl);
        param.setAppName(appName);
        shareToQQ(activity, param, listener);
    }

    /** QZone takes a list of pictures; the one picture goes in it. */
    public void shareToQZone(Activity activity, QQSendParam param, IUiListener listener) {
        if (notRegistered(listener)) {
            return;
        }
        Bundle params = new Bundle();
        params.putString(KEY_TITLE, param.getTitle());
        params.putString(KEY_SUMMARY, param.getSummary());
        params.putString(KEY_TARGET_URL, param.getTargetUrl());
        ArrayList<String> images = new ArrayList<String>();
        // An empty or null address leaves the list empty rather than holding a blank entry.
        if (!TextUtils.isEmpty(param.getImageUrl())) {
            images.add(param.getImageUrl());
        }
        // The picture goes under the same key as for chats, but as a list.
        params.putStringArrayList(KEY_IMAGE_URL, images);
        tencent.shareToQzone(activity, params, listener);
    }

    private boolean notRegistered(IUiListener listener) {
        if (tencent != null) {
            return false;
        }
        if (listener != null) {
            // The error code is -1, and there is no detail.
            listener.onError(new UiError(-1, "QQ未注册", null));
        }
        return true;
    }
}
