/*
 * Wraps a caller's ResponseCallback and routes each BaseResponse by its success flag and error
 * code, passing cache, start, type and context calls through unchanged. Succeeded responses reach
 * the caller's onSuccess. Depending on the code, a failed response becomes onFailed, onSuccess or
 * a forced return to the login screen, and an error toast is shown when the caller allows it.
 * onFinish follows each success or failure delivery.
 */
package com.bravero.ymctoc.liequnet.callback;

import android.text.TextUtils;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.api.LoginApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.ui.activity.LogonActivity;
import com.bravero.ymctoc.ui.activity.MainActivity;
import com.bravero.ymsdk.net.callback.ResponseCallback;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.YmActivityManager;
import com.bravero.ymsdk.utility.YmToastUtils;

import java.lang.reflect.Type;

/**
 * 需要登陆的回调
 */
public class ResponseCallbackBR extends ResponseCallbackImpl<BaseResponse> {
    private ResponseCallback<BaseResponse> callback;
    public ResponseCallbackBR(ResponseCallback<BaseResponse> callback){
        this.callback=callback;
    }

    /**
     * If the caller's onSuccess throws, the exception becomes onFailed with the network error text
     * and errorNo 0, so an error in the caller's handler is reported like a failed request.
     */
    private void notifySuccess(BaseResponse respon){
        try {
            callback.onSuccess(respon);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailed(new Throwable(YmApp.getInstance().getResources().getString(R.string.network_error)), 0);
        }
    }

    @Override
    public String getCacheFileName() {
        return callback.getCacheFileName();
    }

    @Override
    public Type getClazz() {
        return callback.getClazz();
    }

    @Override
    public Object getContextOrFragment() {
        return callback.getContextOrFragment();
    }

    @Override
    public void onCacheLoaded(BaseResponse o, long cacheTime) {
        callback.onCacheLoaded(o,cacheTime);
    }

    @Override
    public void onFailed(Throwable t, int errorNo) {
        // The toast comes first and does not depend on the try block below; an exception from the
        // caller's onFailed or onFinish is only logged.
        showToast(R.string.network_error);
        try {
            callback.onFailed(t,errorNo);
            callback.onFinish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStart() {
        callback.onStart();
    }

    @Override
    public void onSuccess(BaseResponse response) {

        if (response!=null){
            if (response.isSucceeded()){
                if (response.unReadMsgCount!=null){
                }
                notifySuccess(response);
            }
            // This check stands apart from the block above rather than being an else, but the two
            // conditions exclude each other, so exactly one of them runs.
            if (!response.isSucceeded()) {

                // Code 88888 drops the stored user through LoginApis.clearUser and fails the
                // request; when an activity is in front, it then opens MainActivity and
                // LogonActivity from it. Code 200 only fails the request. Any other failed code is
                // still passed to onSuccess, so callers must check isSucceeded themselves.
                if (response.getErrorCode() == 88888) {
                    LoginApis.clearUser();
                    callback.onFailed(new Throwable(response.serverMsg),0);
                    if (YmActivityManager.getInstance().getCurrentActivity()!=null){
                        MainActivity.startActivity(YmActivityManager.getInstance().getCurrentActivity(),0);
                        LogonActivity.startActivity(YmActivityManager.getInstance().getCurrentActivity());
                    }
                } else if (response.getErrorCode() == 200) {
                    callback.onFailed(new Throwable(response.serverMsg),0);
                } else {
                    notifySuccess(response);
                }
                // A failed response with no server message gets the network error text, except for
                // error code 1, which keeps its empty message.
                if (TextUtils.isEmpty(response.serverMsg)&&response.getErrorCode()!=1) {
                    response.serverMsg = YmApp.getInstance().getString(R.string.network_error);
                }
                showToast(response.serverMsg);
            }
        }else {
            showToast(R.string.network_error);
            callback.onFailed(new Throwable("baseData is null"), 0);
        }
        // Reached on every path, including after the failure for a null response.
        callback.onFinish();
    }

    /**
     * Shows a toast only when the wrapped callback asks for error toasts.
     */
    public void showToast(int resourcesId) {
        if (callback!=null&&callback.isShowErrorToast()){
            YmToastUtils.showToast(YmApp.getInstance(), resourcesId);
        }
    }

    public void showToast(String msg){
        if (callback!=null&&callback.isShowErrorToast()){
            YmToastUtils.showToast(YmApp.getInstance(),msg);
        }
    }
}
