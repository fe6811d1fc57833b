/*
 * Reports a product as a second user. A seller and a product are created, and the report screen is
 * opened for that product. A reason is picked, a description typed and one photo attached through
 * the album picker. The stored report is then found by the reporter's id, and its reason, text and
 * photo are checked.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bravero.ymctoc.Products;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.LoginApis;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    /**
     * Sets up the test server and logs out before each test.
     */
    @Before
    public void setUp() {
        TestSupport.server();
        LoginApis.clearUser();
    }

    @Test
    public void aReportWithAReasonAndAPhotoIsStored() {
        String seller = Products.user("13820010021");
        Map<String, Object> product = Products.product(seller, "可疑的手表", 10);
        String reporter = Products.user("13820010022");
        ReportActivity screen = Products.open(ReportActivity.class, host ->
                ReportActivity.startActivity(host, (String) product.get("id"), ReportActivity.ReportType.PRODUCT));
        Products.waitForText(screen, "价格欺诈");
        // Submit stays disabled until a reason has been chosen.
        assertFalse(screen.findViewById(R.id.reportBtn).isEnabled());
        Products.clickText(screen, "价格欺诈");
        ((EditText) screen.findViewById(R.id.report_description)).setText("标价和实物不符");

        screen.findViewById(R.id.addPic).performClick();
        Products.choose("从相册中选取");
        // The album choice starts a pick activity for result; the test answers it with a file Uri,
        // as a gallery would.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(Products.photo("evidence"))));
        ViewGroup photos = screen.findViewById(R.id.refund_pic);
        // The photo shows only after its upload, so the test waits for exactly one child in the
        // photo container.
        TestSupport.waitFor("the uploaded photo", () -> photos.getChildCount() == 1);

        screen.findViewById(R.id.reportBtn).performClick();
        TestSupport.waitFor("the report", screen::isFinishing);
        Map<String, Object> report = TestSupport.server().store.all("reports").stream()
                .filter(r -> reporter.equals(r.get("reporterId"))).findFirst().get();
        assertEquals("价格欺诈", report.get("reason"));
        assertEquals("标价和实物不符", report.get("reportDes"));
        assertEquals(reporter, report.get("reporterId"));
        String photo = (String) ((List<?>) report.get("photos")).get(0);
        assertTrue(Products.served(photo) > 0);
    }
}
