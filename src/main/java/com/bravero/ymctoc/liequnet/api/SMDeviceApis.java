/*
 * Fetches a device id with a form request to the plain base url and stores it in the shared static
 * SysConstant.SM_DEVICEID. The call returns at once, and the field changes later, when the answer
 * arrives.
 */
package com.bravero.ymctoc.liequnet.api;

import android.text.TextUtils;

import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * The device id that the server's device tracking gives this install (sent back as sm_device_id
 * with every request).
 */
public class SMDeviceApis extends HttpApiBase {

    /** The answer of sm_device_id. */
    public static class SMDeviceIdResult extends BaseResponse {
        private static final long serialVersionUID = 1L;
        public String smDeviceId;
    }

    /**
     * Asks for the id once per start; the answer is kept in SysConstant.SM_DEVICEID. Nothing is
     * shown on failure, and requests go on without the id.
     */
    public static void getSMDeviceid() {
        // The request carries no fields of its own.
        BaseRequestParams params = new BaseRequestParams(SM_DEVICE_ID);
        post(getBaseUrl(), params, new ResponseCallbackImpl<SMDeviceIdResult>() {
            @Override
            public boolean isShowErrorToast() {
                return false;
            }

            @Override
            public void onSuccess(SMDeviceIdResult result) {
                // A failed or empty answer leaves the field as it was, so an id stored earlier is
                // not replaced by an empty one.
                if (result != null && result.isSucceeded() && !TextUtils.isEmpty(result.smDeviceId)) {
                    SysConstant.SM_DEVICEID = result.smDeviceId;
                }
            }
        });
    }
}
