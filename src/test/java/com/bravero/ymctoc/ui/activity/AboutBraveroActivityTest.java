/*
 * Opens AboutBraveroActivity and taps the update row, which asks the server for the latest release
 * and compares it with the installed version shown on the page. With no newer release stored, a
 * toast says the app is up to date. A newer release inserted into the server's store must instead
 * bring up a dialog built from its version name and notes, whose confirm button opens the app's
 * market page. The inserted release is removed in a finally block so later tests sharing the
 * server see no update.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.Steps;
import com.bravero.ymctoc.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

/** The about page checks the app's version against the release that the server offers. */
@RunWith(RobolectricTestRunner.class)
public class AboutBraveroActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @Test
    public void theInstalledVersionIsTheLatest() {
        AboutBraveroActivity screen = Robolectric.buildActivity(AboutBraveroActivity.class).setup().get();
        // The version label must end with the installed version name, which is the value the
        // server's releases are compared with.
        assertTrue(((TextView) screen.findViewById(R.id.about_version_text)).getText().toString().endsWith("3.8.6"));

        Steps.tap(screen.findViewById(R.id.about_version_update));
        // The check is asynchronous, so the test polls the latest toast until it shows the
        // up-to-date text.
        TestSupport.waitFor("the answer", () -> "当前已是最新版本".equals(Steps.toast()));
    }

    @Test
    public void aNewerReleaseIsOfferedAndOpensTheStore() {
        // A release with a higher version name than the installed one. The dialog text is built
        // from its versionName and notes.
        Map<String, Object> release = new LinkedHashMap<>();
        release.put("versionName", "3.9.0");
        release.put("versionCode", 390);
        release.put("oldestServed", 300);
        release.put("url", "http://shop.example/download/app-390.apk");
        release.put("notes", "新增分期付款");
        TestSupport.server().store.insert("releases", release);
        try {
            AboutBraveroActivity screen = Robolectric.buildActivity(AboutBraveroActivity.class).setup().get();
            Steps.tap(screen.findViewById(R.id.about_version_update));
            TestSupport.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing());
            TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.ymdialog_content);
            // The dialog joins the version name and the notes into one content line.
            assertEquals("发现新版本 3.9.0，新增分期付款", content.getText().toString());

            Steps.tapDialogButton(true);
            // Confirming the dialog must start an activity for the market URI of the app's
            // package, not for the release's download url.
            Intent store = shadowOf(screen).getNextStartedActivity();
            assertEquals("market://details?id=com.bravero.ymctoc", store.getDataString());
        } finally {
            // The release is removed even if an assertion fails, so other tests do not get offered
            // an update.
            TestSupport.server().store.remove("releases", (String) release.get("id"));
        }
    }
}
