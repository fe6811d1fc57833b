/*
 * Drives the card-scan SDK's VerifiedManager against a licence server on the test server, which
 * refuses the client. Before each test, the licence URL is set as a system property, camera and
 * network permissions are granted, and a back camera is registered with ShadowCamera. That way the
 * scan screens can open their preview. Each test starts a scan through the manager and builds the
 * screen from the recorded intent. It then waits until the screen finishes with RESULT_NOT_VALID
 * and the refusal message.
 */
package minofen.com.sdkManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.bravero.ymctoc.TestSupport;
import com.minofen.finance.R;

import backend.LicenceServer;

import minofen.com.idbankcard.bankcard.BankCardScanActivity;
import minofen.com.idbankcard.idcard.IDCardScanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/** The card-scan screens ask the SDK's licence server first; it refuses, and the screens close saying so. */
@RunWith(RobolectricTestRunner.class)
public class VerifiedManagerTest {

    private Activity host;
    private VerifiedManager manager;

    @Before
    public void placeTheCamera() {
        // The licence URL is set before the manager or any scan screen is built.
        System.setProperty("minofen.auth.url", LicenceServer.url(TestSupport.server()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_NETWORK_STATE);
        Camera.CameraInfo backCamera = new Camera.CameraInfo();
        backCamera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        backCamera.orientation = 90;
        // Camera id 0 is registered as facing back with orientation 90.
        ShadowCamera.addCameraInfo(0, backCamera);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new VerifiedManager(host);
    }

    @Test
    public void bothScanScreensRefuseBehindTheLicenceCheck() {
        manager.IDCardDetection(31, true);
        Intent idScan = shadowOf(host).getNextStartedActivity();
        // The default of -1 makes a missing "side" extra fail distinctly from a wrong one.
        assertEquals(0, idScan.getIntExtra("side", -1));
        refused(Robolectric.buildActivity(IDCardScanActivity.class, idScan).setup().get());

        manager.BankCardDetection(32);
        refused(Robolectric.buildActivity(BankCardScanActivity.class, shadowOf(host).getNextStartedActivity()).setup().get());
    }

    @Test
    public void aTapAndAFrameBeforeTheLicenceAnswerHandBackNoPicture() {
        manager.IDCardDetection(31, true);
        IDCardScanActivity scan = Robolectric.buildActivity(IDCardScanActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The tap and the frame both come before the licence answer has arrived.
        scan.findViewById(R.id.idcardscan_layout_surface).performClick();
        // The buffer has 1920 * 1080 * 3 / 2 = 3,110,400 bytes, the size of a 1920x1080 frame at
        // 12 bits per pixel.
        scan.onPreviewFrame(new byte[1920 * 1080 * 3 / 2], null);
        refused(scan);
    }

    private static void refused(Activity scan) {
        // The licence answer arrives asynchronously, so the test polls until the screen is
        // finishing.
        TestSupport.waitFor("the licence answer", scan::isFinishing);
        assertEquals(ZAIDBankCardSDKManager.RESULT_NOT_VALID, shadowOf(scan).getResultCode());
        // The message names the client id taken from Constant, so the expected text follows it.
        assertEquals("授权校验失败：客户端 " + minofen.com.idbankcard.Constant.getClientId() + " 未获授权",
                shadowOf(scan).getResultIntent().getStringExtra("msg"));
    }
}
