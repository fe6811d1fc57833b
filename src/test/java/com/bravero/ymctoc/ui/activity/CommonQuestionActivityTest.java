/*
 * Follows the help path from the feedback screen. Tapping its common-questions entry must start
 * CommonQuestionActivity. Tapping a topic there must start WebViewActivity, with the topic's label
 * passed as the "title" extra.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The feedback screen's 常见问题 entry opens the help topics (a layout and views named by numbers of
 * an older numbering), which open their pages.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonQuestionActivityTest {

    @Test
    public void theFeedbackEntryOpensTheTopicsAndATopicItsHelpPage() {
        SuggestionFeedbackActivity feedback = Robolectric.buildActivity(SuggestionFeedbackActivity.class).setup().get();
        Steps.tap(feedback.findViewById(R.id.suggestion_common_question));
        CommonQuestionActivity screen = Steps.next(feedback, CommonQuestionActivity.class);
        // The topic view is found by a raw resource id rather than an R field; its first child
        // holds the label that must also reach the page as its title.
        View seller = screen.findViewById(2131230866);
        assertEquals("我是卖家", ((TextView) ((ViewGroup) seller).getChildAt(0)).getText().toString());

        Steps.tap(seller);

        // Only the intent the topic screen started is inspected; the web page screen is never
        // built.
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("我是卖家", page.getStringExtra("title"));
    }
}
