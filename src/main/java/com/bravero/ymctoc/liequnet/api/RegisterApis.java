/*
 * Builds the form requests of the mobile-number registration and posts them to the secure base
 * url. Each method names its endpoint with a constant from HttpApiBase, adds its fields and hands
 * the server's answer to the callback. The calls keep no state between them, so the caller carries
 * the phone number from step to step and the register token from the second answer into the third
 * call.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.LoginUserResult;
import com.bravero.ymctoc.net.http.response.RegisterTokenResult;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * Registering with a mobile number in three steps: the number (the server texts a code to it),
 * the code (answered with a register token), then the password with that token.
 */
public class RegisterApis extends HttpApiBase {

    /**
     * Step one sends only phone_num, and the callback gets a plain BaseResponse that carries
     * nothing besides success.
     */
    public static void registerSendPhoneNum(String phoneNum, ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams(REGISTER_SEND_PHONE_NUM);
        params.put("phone_num", phoneNum);
        post(getSecureBaseUrl(), params, callback);
    }

    /**
     * Step two sends the same phone_num with the code. On success, the RegisterTokenResult holds
     * the token that registerCompleteInfo needs.
     */
    public static void registerSendVerificationCode(String phoneNum, String verificationCode,
            ResponseCallbackImpl<RegisterTokenResult> callback) {
        BaseRequestParams params = new BaseRequestParams(REGISTER_SEND_VERIFICATION_CODE);
        params.put("phone_num", phoneNum);
        params.put("verification_code", verificationCode);
        post(getSecureBaseUrl(), params, callback);
    }

    /**
     * Answers the new session (user, token, private key). The register token goes as
     * register_token, apart from the token of a logged-in user.
     */
    public static void registerCompleteInfo(String phoneNum, String account, String password, String registerToken,
            ResponseCallbackImpl<LoginUserResult> callback) {
        BaseRequestParams params = new BaseRequestParams(REGISTER_COMPLETE_INFORMATION);
        params.put("phone_num", phoneNum);
        params.put("account", account);
        params.put("password", password);
        params.put("register_token", registerToken);
        post(getSecureBaseUrl(), params, callback);
    }
}
