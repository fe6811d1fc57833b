/*
 * Drives LoginApis and UserApis against the server that TestSupport.server() returns, and checks
 * both the typed results and the state LoginUserManager keeps afterwards. Answers come back on
 * callbacks, so each test stores them in a one-element array and polls with TestSupport.waitFor
 * before asserting. setUp clears any logged-in user first, so every test starts with
 * LoginUserManager empty. The cases covered are a salted login, a refused login reaching onFailed
 * with the server's text, and a session whose token no longer matches the server's record.
 */
package com.bravero.ymctoc.liequnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.LoginApis;
import com.bravero.ymctoc.liequnet.api.UserApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.LoginUserResult;
import com.bravero.ymctoc.net.http.response.UserInfoResult;
import com.bravero.ymctoc.net.http.response.UserPwdSaltResult;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.AuthUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** A command sent by the app's Apis reaches the backend stand-in and comes back typed. */
@RunWith(RobolectricTestRunner.class)
public class HttpApiBaseTest {

    @Before
    public void setUp() {
        // server() is called before clearUser so the server is ready before any request, and
        // clearing means a session left by an earlier test cannot leak into this one.
        TestSupport.server();
        LoginApis.clearUser();
    }

    @Test
    public void aSaltedLoginComesBackAsLoginUserResult() throws Exception {
        TestSupport.registerAndLogin("13800000001", "secret1");
        LoginApis.clearUser();
        // A final one-element array lets the anonymous callback hand its result to the test
        // thread. It is typed as Object, so the salt result is cast when it is read.
        final Object[] salt = new Object[1];
        LoginApis.getPasswordSalt("13800000001", new ResponseCallbackImpl<UserPwdSaltResult>() {
            @Override
            public void onSuccess(UserPwdSaltResult result) {
                salt[0] = result;
            }
        });
        TestSupport.waitFor("the salt", () -> salt[0] != null);
        // The password goes out as the md5 of the plain password followed by the salt just
        // fetched. A different order or a stale salt would give a hash the server does not accept.
        String hash = AuthUtils.md5("secret1" + ((UserPwdSaltResult) salt[0]).salt);
        final LoginUserResult[] login = new LoginUserResult[1];
        LoginApis.login("13800000001", hash, new ResponseCallbackImpl<LoginUserResult>() {
            @Override
            public void onSuccess(LoginUserResult result) {
                login[0] = result;
            }
        });
        TestSupport.waitFor("the login", () -> login[0] != null);
        assertTrue(login[0].isSucceeded());
        assertEquals("13800000001", login[0].getUser().mobile);
        // Login must also store the returned token in LoginUserManager, not only pass it to the
        // callback.
        assertEquals(login[0].token, LoginUserManager.getInstance().getUserToken());
    }

    @Test
    public void aRefusedAnswerReachesOnFailedWithTheServersMessage() {
        final String[] failure = new String[1];
        // No account exists for this number, so only onFailed is overridden and the wait below
        // ends only on a failure.
        LoginApis.login("13800000009", "nothing", new ResponseCallbackImpl<LoginUserResult>() {
            @Override
            public void onFailed(Throwable t, int code) {
                failure[0] = t.getMessage();
            }
        });
        TestSupport.waitFor("the refusal", () -> failure[0] != null);
        // The Throwable's message is the server's own refusal text, passed through unchanged.
        assertEquals("wrong account or password", failure[0]);
        assertFalse(LoginUserManager.getInstance().isLogin());
    }

    @Test
    public void anExpiredSessionClearsTheUser() {
        TestSupport.registerAndLogin("13800000002", "secret2");
        // The user's record in the server's store is looked up by the id the client holds.
        // Overwriting its token makes the client's token stop matching, as happens when the
        // session ends on another device.
        Map<String, Object> user = TestSupport.server().store.get("users", LoginUserManager.getInstance().getCurrentUserId());
        user.put("token", "ended elsewhere");
        final Throwable[] failure = new Throwable[1];
        UserApis.requestUserInfo(RuntimeEnvironment.getApplication(), new ResponseCallbackImpl<UserInfoResult>() {
            @Override
            public void onFailed(Throwable t, int code) {
                failure[0] = t;
            }
        });
        TestSupport.waitFor("the session end", () -> failure[0] != null);
        // The failed request must also clear the local user and token, not just report the error
        // to the callback.
        assertFalse(LoginUserManager.getInstance().isLogin());
        assertNull(LoginUserManager.getInstance().getUserToken());
    }
}
