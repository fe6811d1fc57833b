/*
 * Stores a successful login answer in the LoginUserManager singleton. Subclasses extend this class
 * and pass the result on afterwards.
 */
package com.bravero.ymctoc.liequnet.api.login;

import com.bravero.ymctoc.net.http.response.LoginUserResult;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * Callback of the login requests. A succeeded answer is stored as the session (token, private
 * key, then user); subclasses call super.onSuccess first, so the session is in place before the
 * caller hears of the result.
 */
public class LoginCallback extends ResponseCallbackImpl<LoginUserResult> {

    @Override
    public void onSuccess(LoginUserResult result) {
        // A null or failed answer (errorCode not 0) touches none of the three setters, so the
        // session stored earlier stays as it was.
        if (result != null && result.isSucceeded()) {
            LoginUserManager manager = LoginUserManager.getInstance();
            manager.setUserToken(result.token);
            manager.setPrivateKey(result.privateKey);
            manager.setCurrentUser(result.getUser());
        }
    }
}
