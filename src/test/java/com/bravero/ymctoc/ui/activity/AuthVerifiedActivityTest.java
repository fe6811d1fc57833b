/*
 * Fills in AuthVerifiedActivity for a logged-in user, uploads one photo per card cell and submits.
 * The accepted case checks the finished result, the toast, a reopened screen shown as under review
 * with its fields locked, and the server's authStatus. In the first test each photo goes through
 * AuthPostCertificateActivity and a gallery pick. The second test feeds onActivityResult directly,
 * as that screen would, and submits an id number the server refuses. open(), cells() and photo()
 * build the screen, collect its three photo cells and write a real JPEG for the picks.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.Steps;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.LoginApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.ui.widget.UploadCardPhotoItemView;
import com.bravero.ymctoc.ui.widget.UploadCardPhotoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The user sends name, id number and three card photos; the verification shows as submitted. */
@RunWith(RobolectricTestRunner.class)
public class AuthVerifiedActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
        // Clearing the user stops a session from another test deciding which account submits.
        LoginApis.clearUser();
    }

    @Test
    public void theVerificationIsSubmittedWithPhotosAndShownAsUnderReview() throws Exception {
        TestSupport.registerAndLogin("13850010121", "secret1");
        AuthVerifiedActivity auth = open();
        for (UploadCardPhotoItemView cell : cells(auth)) {
            // Tapping a cell opens AuthPostCertificateActivity. The album button there starts a
            // picker, whose result returns a file URI of a fresh photo.
            Steps.tap(cell.findViewById(R.id.tv_default_style_1));
            AuthPostCertificateActivity howTo = Steps.next(auth, AuthPostCertificateActivity.class);
            Steps.tap(howTo.findViewById(R.id.btn_auth_album));
            Intent pick = shadowOf(howTo).getNextStartedActivity();
            shadowOf(howTo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(auth))));
            // returnTo passes howTo's result back to auth, and that is what starts the upload into
            // this cell.
            Steps.returnTo(auth, howTo);
            // The wait ends when this cell's uploadState becomes 1; the submit below relies on all
            // three cells reaching it.
            TestSupport.waitFor("the photo upload", () -> cell.getUploadPhotoInfo().uploadState == 1);
        }
        ((EditText) auth.findViewById(R.id.et_auth_name)).setText("林小白");
        ((EditText) auth.findViewById(R.id.et_auth_id_card)).setText("11010519491231002X");
        Steps.tap(auth.findViewById(R.id.tv_renew_verify));
        // Submission finishes the screen with RESULT_OK once the server accepts.
        TestSupport.waitFor("the submission", auth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertEquals("提交成功，请等待审核", Steps.toast());

        // A fresh screen loads the user's state from the server. It must now show the verifying
        // panel, keep the name but disable editing, and hide the resubmit button.
        AuthVerifiedActivity again = open();
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_authenticate_verifying_top).getVisibility());
        assertEquals("林小白", ((EditText) again.findViewById(R.id.et_auth_name)).getText().toString());
        assertFalse(again.findViewById(R.id.et_auth_name).isEnabled());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.tv_renew_verify).getVisibility());
        assertEquals("SUBMITED", Steps.serverUser(LoginUserManager.getInstance().getCurrentUserId()).get("authStatus"));
    }

    @Test
    public void aWrongIdNumberIsRefusedByTheServer() throws Exception {
        TestSupport.registerAndLogin("13850010122", "secret1");
        AuthVerifiedActivity auth = open();
        for (UploadCardPhotoItemView cell : cells(auth)) {
            // Request code 20001 with auth_card_path and auth_card_photo_type is the result shape
            // the certificate screen returns. The cell's tag holds its PhotoType, so each photo
            // lands in its own cell.
            auth.onActivityResult(20001, Activity.RESULT_OK, new Intent()
                    .putExtra("auth_card_path", photo(auth).getAbsolutePath())
                    .putExtra("auth_card_photo_type", (UploadCardPhotoItemView.PhotoType) cell.getTag()));
            TestSupport.waitFor("the photo upload", () -> cell.getUploadPhotoInfo().uploadState == 1);
        }
        ((EditText) auth.findViewById(R.id.et_auth_name)).setText("林小白");
        ((EditText) auth.findViewById(R.id.et_auth_id_card)).setText("110105194912310021");

        Steps.tap(auth.findViewById(R.id.tv_renew_verify));

        // The server's refusal arrives as a toast, and the screen stays open.
        TestSupport.waitFor("the refusal", () -> "身份证号码不正确".equals(Steps.toast()));
        assertFalse(auth.isFinishing());
    }

    private static AuthVerifiedActivity open() {
        // The unverified type and an empty renew value open the screen as a first, editable
        // submission.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthVerifiedActivity.class)
                .putExtra(AuthVerifiedActivity.VERIFIED_TYPE_KEY, AuthVerifiedActivity.VerifiedType.unverified)
                .putExtra(AuthVerifiedActivity.VERIFIED_RENEW_VERIFIED_KEY, "");
        AuthVerifiedActivity screen = Robolectric.buildActivity(AuthVerifiedActivity.class, intent).setup().get();
        // settle lets the screen's startup loading finish before callers read its views.
        Steps.settle();
        return screen;
    }

    private static List<UploadCardPhotoItemView> cells(AuthVerifiedActivity screen) {
        // Only UploadCardPhotoItemView children are kept, so other children of the row are
        // skipped. Exactly three cells are required.
        UploadCardPhotoView row = screen.findViewById(R.id.ll_card_photo);
        List<UploadCardPhotoItemView> cells = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof UploadCardPhotoItemView) {
                cells.add((UploadCardPhotoItemView) row.getChildAt(i));
            }
        }
        assertEquals(3, cells.size());
        return cells;
    }

    /** A photo in the phone's gallery. */
    private static File photo(Activity screen) throws Exception {
        // A 320 by 200 RGB image is written as JPEG into the screen's cache directory, so the
        // picked file holds real image data.
        File file = File.createTempFile("card", ".jpg", screen.getCacheDir());
        ImageIO.write(new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }
}
