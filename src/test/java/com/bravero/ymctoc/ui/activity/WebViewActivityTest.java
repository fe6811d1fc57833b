/*
 * Checks the web screen's JavaScript bridge from logged out to logged in. The screen is built
 * while no user is logged in, and the bridge object registered under "liequ" is taken from the
 * shadow WebView and called directly. The log-in screen that the bridge starts is answered with
 * RESULT_OK only after a real registration. The script that the screen then loads into the page
 * must carry the id and token that LoginUserManager holds after that log-in.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.Steps;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.LoginApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** A web page asks the bridge for the user: logged out it opens the log-in, then it gets the user. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void theBridgeOpensTheLogInAndThenGivesThePageTheUser() {
        TestSupport.server();
        // Starting logged out forces the bridge to take the log-in path, so a user left over from
        // another test cannot skip it.
        LoginApis.clearUser();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "http://shop.example/H5/activity").putExtra("title", "活动");
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ShadowWebView page = shadowOf((WebView) screen.findViewById(R.id.webView));
        // A null last URL shows that no javascript: call has reached the page yet.
        assertNull("nothing is given to the page while logged out", page.getLastLoadedUrl());
        // getJavascriptInterface returns the object that the activity added with
        // addJavascriptInterface under the name the page script uses.
        WebViewActivity.LqBannerShareInterface bridge = (WebViewActivity.LqBannerShareInterface) page.getJavascriptInterface("liequ");

        bridge.getUserInfoOrLogin();
        Intent logOn = shadowOf(screen).getNextStartedActivity();
        assertEquals(LogonActivity.class.getName(), logOn.getComponent().getClassName());

        TestSupport.registerAndLogin("13850010061", "secret1");
        // Delivers the log-in screen's result as a success after the user exists, and Steps.settle
        // lets the pending work run before the script is read.
        shadowOf(screen).receiveResult(logOn, Activity.RESULT_OK, new Intent());
        Steps.settle();
        String script = page.getLastLoadedUrl();
        // The JSON keys and quotes are matched as literal text, so a change in field names or
        // quoting breaks these checks.
        assertTrue(script, script.startsWith("javascript:MM.setUser("));
        assertTrue(script, script.contains("\"userId\":\"" + LoginUserManager.getInstance().getCurrentUserId() + "\""));
        assertTrue(script, script.contains("\"token\":\"" + LoginUserManager.getInstance().getUserToken() + "\""));
    }
}
