/*
 * Builds form posts to the secure base url for the texted-code flows. No state is kept, so the
 * caller passes the same phone number and type first to requestSmsVerify and then to
 * sendSmsVerify.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * Codes texted to a mobile number. The type tells what the code is for (10 to request and 1 to
 * check a code sent to the bound number before changing it, 2 binding a number, 3 resetting the
 * password, 107 binding a withdraw account, 108 withdrawing).
 */
public class SmsVerifyApis extends HttpApiBase {

    /** Has a code texted to the number. */
    public static void requestSmsVerify(String phoneNum, int type, ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams(REQUEST_SMS_VERIFY);
        params.put("phone_num", phoneNum);
        // type goes as the int the caller gives; the values listed above are not checked here.
        params.put("type", type);
        post(getSecureBaseUrl(), params, callback);
    }

    /** Checks a texted code. */
    public static void sendSmsVerify(String phoneNum, int type, String verificationCode,
            ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams(SEND_SMS_VERIFY);
        params.put("phone_num", phoneNum);
        params.put("type", type);
        // The number and type go again with the code, and the answer is a plain BaseResponse, so a
        // success carries no token.
        params.put("verification_code", verificationCode);
        post(getSecureBaseUrl(), params, callback);
    }

    /** Sets a new password with a code texted for type 3. */
    public static void resetPassword(String phoneNum, String password, String verificationCode,
            ResponseCallbackImpl<BaseResponse> callback) {
        // No type field goes with this request; the phone number, new password and code go
        // together.
        BaseRequestParams params = new BaseRequestParams(RESET_PWD);
        params.put("phone_num", phoneNum);
        params.put("password", password);
        params.put("verification_code", verificationCode);
        post(getSecureBaseUrl(), params, callback);
    }
}
