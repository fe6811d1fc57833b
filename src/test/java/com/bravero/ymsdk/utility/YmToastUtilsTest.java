/*
 * Checks YmToastUtils through Robolectric's ShadowToast. The toast uses its own view: the message
 * goes into a TextView, and the icon is hidden without a drawable and shown with one. A new toast
 * must cancel the one before it, and an empty message must show nothing at all.
 */
package com.bravero.ymsdk.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import com.bravero.ymsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YmToastUtilsTest {

    @Test
    public void showsTheMessageThroughItsOwnLayoutAndReplacesTheLastToast() {
        Application app = RuntimeEnvironment.getApplication();
        YmToastUtils.showToast(app, "first");
        Toast first = ShadowToast.getLatestToast();
        // The first toast is kept so the test can check, after the second one, that it was
        // cancelled.
        View view = first.getView();
        assertEquals("first", ((android.widget.TextView) view.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.icon).getVisibility());

        YmToastUtils.showToast(app, "second", R.drawable.ymsdk_toast_bg);
        View second = ShadowToast.getLatestToast().getView();
        assertEquals("second", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, second.findViewById(R.id.icon).getVisibility());
        // Showing the second toast cancels the first.
        assertTrue(org.robolectric.Shadows.shadowOf(first).isCancelled());
    }

    @Test
    public void anEmptyMessageShowsNothing() {
        // reset() forgets toasts from earlier calls, so null afterwards means this call showed
        // none.
        ShadowToast.reset();
        YmToastUtils.showToast(RuntimeEnvironment.getApplication(), "");
        assertNull(ShadowToast.getLatestToast());
    }
}
