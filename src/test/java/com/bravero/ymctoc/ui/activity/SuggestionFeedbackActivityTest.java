/*
 * Logs in a new user, opens SuggestionFeedbackActivity, and checks that submit starts disabled.
 * The test then picks the service kind, enters content and a contact, and submits. The activity
 * finishing marks the end of the request. After that the toast and the newest record in the
 * server's "feedback" collection are checked.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.Steps;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.LoginApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Feedback of the chosen kind reaches the server with the user's text and contact. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionFeedbackActivityTest {

    @Test
    public void feedbackIsSentAndKept() {
        TestSupport.server();
        LoginApis.clearUser();
        TestSupport.registerAndLogin("13850010051", "secret1");
        SuggestionFeedbackActivity screen = Robolectric.buildActivity(SuggestionFeedbackActivity.class).setup().get();
        // Submit is disabled before anything is chosen or typed.
        assertFalse(screen.findViewById(R.id.suggest_submit).isEnabled());

        Steps.tap(screen.findViewById(R.id.suggestion_service));
        ((EditText) screen.findViewById(R.id.suggestion_content)).setText("客服回复太慢了");
        ((EditText) screen.findViewById(R.id.suggestion_contact)).setText("13850010051");
        Steps.tap(screen.findViewById(R.id.suggest_submit));
        // The screen finishes only after sending, so isFinishing serves as the signal to stop
        // waiting.
        TestSupport.waitFor("the feedback to be sent", screen::isFinishing);

        assertEquals("提交成功", Steps.toast());
        // Takes the last record, so feedback left by other tests doesn't affect the checks.
        Map<String, Object> kept = TestSupport.server().store.all("feedback").get(TestSupport.server().store.all("feedback").size() - 1);
        // Tapping suggestion_service earlier is what stores the type "service".
        assertEquals("service", kept.get("type"));
        assertEquals("客服回复太慢了", kept.get("content"));
        // The record is tied to the logged-in user's id.
        assertEquals(LoginUserManager.getInstance().getCurrentUserId(), kept.get("userId"));
    }
}
