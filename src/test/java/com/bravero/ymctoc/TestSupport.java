/*
 * Shared test plumbing: a lazily started backend server reused by every test, account setup
 * through the app's own register and login requests, and the wait loop that all helpers use. Each
 * step issues a request, and waitFor runs the main looper until a callback has stored the result
 * in a one-element array. The register and login steps must run in the server's order, because
 * each one needs the previous answer.
 */
package com.bravero.ymctoc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import com.bravero.ymctoc.liequnet.api.LoginApis;
import com.bravero.ymctoc.liequnet.api.RegisterApis;
import com.bravero.ymctoc.liequnet.api.login.LoginCallback;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.RegisterTokenResult;
import com.bravero.ymctoc.net.http.response.UserPwdSaltResult;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.AuthUtils;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * What the tests share: the backend stand-in, started once per JVM on a free loopback port, with
 * the app pointed at it, and a wait that runs the main looper until the app has what it waited for.
 */
public final class TestSupport {
    private static BackendServer server;

    private TestSupport() {
    }

    public static synchronized BackendServer server() {
        // The server starts only once; port 0 lets the system choose a free port.
        if (server == null) {
            try {
                server = BackendServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // The properties are set again on every call, not only when the server starts.
        System.setProperty("ymctoc.base.url", server.baseUrl());
        System.setProperty("ymctoc.upload.url", server.uploadUrl());
        return server;
    }

    /**
     * Registers a new user through the app's RegisterApis (phone, the SMS code the server keeps,
     * password) and keeps the session that the answer carries, as the register screens do.
     */
    public static void registerAndLogin(final String phone, final String password) {
        final BaseResponse[] answer = new BaseResponse[1];
        RegisterApis.registerSendPhoneNum(phone, new ResponseCallbackImpl<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                answer[0] = result;
            }
        });
        waitFor("the SMS code", () -> answer[0] != null);
        // The server keeps the code it sent in its sms table under the phone, and reading it there
        // takes the place of receiving the SMS.
        String code = (String) server().store.get("sms", phone).get("code");
        final RegisterTokenResult[] token = new RegisterTokenResult[1];
        RegisterApis.registerSendVerificationCode(phone, code, new ResponseCallbackImpl<RegisterTokenResult>() {
            @Override
            public void onSuccess(RegisterTokenResult result) {
                token[0] = result;
            }
        });
        waitFor("the register token", () -> token[0] != null);
        // LoginCallback keeps the session the answer carries, and the wait below ends once that
        // session is stored.
        RegisterApis.registerCompleteInfo(phone, "", password, token[0].token, new LoginCallback());
        waitFor("the login", () -> LoginUserManager.getInstance().isLogin());
    }

    /** Logs a registered user in as the log-in screen does: the server's salt, then the salted password. */
    public static void login(final String phone, final String password) {
        // Clearing the current user first keeps an earlier session from meeting the wait at once.
        LoginApis.clearUser();
        final UserPwdSaltResult[] salt = new UserPwdSaltResult[1];
        LoginApis.getPasswordSalt(phone, new ResponseCallbackImpl<UserPwdSaltResult>() {
            @Override
            public void onSuccess(UserPwdSaltResult result) {
                salt[0] = result;
            }
        });
        waitFor("the salt", () -> salt[0] != null);
        // The password sent is the md5 of the password followed by the salt, for example secret1
        // with the salt string appended.
        LoginApis.login(phone, AuthUtils.md5(password + salt[0].salt), new LoginCallback());
        waitFor("the log-in of " + phone, () -> LoginUserManager.getInstance().isLogin()
                && phone.equals(LoginUserManager.getInstance().getCurrentUser().mobile));
    }

    /** Runs the main looper until the condition holds (the server's answers arrive on it). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        // The loop is bounded by 30 s of wall-clock time. On timeout, fail throws an
        // AssertionError, which is an Error and so passes the catch below unwrapped.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                shadowOf(Looper.getMainLooper()).idle();
                // The short sleep gives the server's threads time to answer before the next round.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Checked and runtime exceptions from the condition are turned into AssertionErrors.
            throw new AssertionError(e);
        }
    }
}
