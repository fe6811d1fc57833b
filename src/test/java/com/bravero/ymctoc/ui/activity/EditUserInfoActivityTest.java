/*
 * Tests the profile editor against the server. The first test walks the avatar path: the album
 * pick intent, then the crop intent, each answered through the activity shadow. It then unlocks
 * and saves the nickname, and checks that the server record, the logged-in user and the uploaded
 * bytes all agree. The other tests show that a blank nickname is refused before any request, and
 * that an area returned from the province picker is saved. The write helper creates the picked and
 * cropped files.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.Steps;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.LoginApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.model.YMCtoCArea;
import com.bravero.ymctoc.ui.widget.YmTitleBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

/** The user changes their nickname and avatar; the server keeps them and the app shows them. */
@RunWith(RobolectricTestRunner.class)
public class EditUserInfoActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
        // Clearing the stored user before each test makes registerAndLogin set up a new current
        // user.
        LoginApis.clearUser();
    }

    @Test
    public void aNewNicknameAndAvatarAreSavedOnTheServer() throws Exception {
        TestSupport.registerAndLogin("13850010011", "secret1");
        EditUserInfoActivity screen = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(screen);

        // avatar: pick a picture from the album, the crop screen writes its result, the app uploads it
        Steps.tap(screen.findViewById(R.id.edit_user_avatar));
        // The dialog item at index 1 must be the album choice, which the ACTION_PICK check below
        // confirms.
        Steps.pickDialogItem(1);
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(screen.getCacheDir(), "picked.jpg");
        write(picked, new byte[]{1, 2, 3});
        // The picked file's URI comes back as the pick result, and the screen must then start a
        // crop intent.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadow.getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        byte[] cropped = {9, 8, 7, 6};
        // The cropped bytes go to the path the screen put in EXTRA_OUTPUT, because the crop result
        // intent is null. These four bytes differ from the picked three, so the download check
        // later can tell which file was uploaded.
        write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), cropped);
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        // The upload must finish, shown by the progress indicator hiding, before the nickname is
        // edited.
        TestSupport.waitFor("the avatar upload", () -> !screen.isProgressShowing());

        // nickname: unlock the field after the warning, type, save
        EditText nickname = screen.findViewById(R.id.edit_user_nickname);
        // One ACTION_DOWN at (1,1) is enough to raise the dialog. Confirming it with the positive
        // button must leave the field focusable, and only then is text typed.
        nickname.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 1, 1, 0));
        Steps.tapDialogButton(true);
        assertTrue(nickname.isFocusable());
        nickname.setText("山间旧物");
        Steps.tap(((YmTitleBar) screen.findViewById(R.id.title_bar)).getRightButton());
        TestSupport.waitFor("the save", screen::isFinishing);

        // The screen must hand RESULT_OK back to whoever started it.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("山间旧物", LoginUserManager.getInstance().getCurrentUser().nickname);
        Map<String, Object> saved = Steps.serverUser(LoginUserManager.getInstance().getCurrentUserId());
        String url = (String) ((Map<?, ?>) saved.get("avatar")).get("url");
        assertEquals(url, LoginUserManager.getInstance().getCurrentUser().avatar.getImageUrl());
        // Downloading the saved URL and comparing bytes proves the server stored the cropped image
        // (9, 8, 7, 6), not the picked one.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(cropped, in.readAllBytes());
        }
        // After a successful save, the current user's nickname-modify flag must read false.
        assertFalse(LoginUserManager.getInstance().getCurrentUser().isNickNameModifyFlag());
    }

    @Test
    public void anEmptyNicknameIsRefusedBeforeAnythingIsSent() {
        TestSupport.registerAndLogin("13850010012", "secret1");
        // The server nickname is captured first, so the end of the test can show it was left
        // unchanged.
        String before = (String) Steps.serverUser(LoginUserManager.getInstance().getCurrentUserId()).get("nickname");
        EditUserInfoActivity screen = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edit_user_nickname)).setText("   ");

        Steps.tap(((YmTitleBar) screen.findViewById(R.id.title_bar)).getRightButton());

        // No wait comes before this check: the toast must already be there right after the tap, so
        // the blank check runs on the screen before any request.
        assertEquals("昵称不能为空", Steps.toast());
        assertFalse(screen.isFinishing());
        assertEquals(before, Steps.serverUser(LoginUserManager.getInstance().getCurrentUserId()).get("nickname"));
    }

    @Test
    public void anAreaPickedForTheFirstTimeIsSaved() {
        TestSupport.registerAndLogin("13850010013", "secret1");
        // A description is put straight into the server record, and the user logs in again, so the
        // screen opens from the updated record.
        Steps.serverUser(LoginUserManager.getInstance().getCurrentUserId()).put("description", "爱收旧物");
        TestSupport.login("13850010013", "secret1");
        EditUserInfoActivity screen = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(screen);

        Steps.tap(screen.findViewById(R.id.edit_province_layout));
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(ProvinceActivity.class.getName(), pick.getComponent().getClassName());
        // The picker's result carries province, city and district as YMCtoCArea extras; only
        // province and district are checked on the server.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("province", area("广东"))
                .putExtra("city", area("深圳")).putExtra("district", area("南山区")));
        Steps.tap(((YmTitleBar) screen.findViewById(R.id.title_bar)).getRightButton());
        TestSupport.waitFor("the save", screen::isFinishing);

        Map<String, Object> saved = Steps.serverUser(LoginUserManager.getInstance().getCurrentUserId());
        assertEquals("广东", ((Map<?, ?>) saved.get("province")).get("name"));
        assertEquals("南山区", ((Map<?, ?>) saved.get("district")).get("name"));
    }

    private static YMCtoCArea area(String name) {
        // Both name and displayName get the same text; all other fields keep their defaults.
        YMCtoCArea area = new YMCtoCArea();
        area.name = name;
        area.displayName = name;
        return area;
    }

    private static void write(File file, byte[] bytes) throws Exception {
        // Parent directories are made first, because the crop output path can sit in a directory
        // that is not there yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
