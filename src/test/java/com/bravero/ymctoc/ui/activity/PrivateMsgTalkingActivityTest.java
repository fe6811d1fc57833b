/*
 * Tests PrivateMsgTalkingActivity against the test server. It covers sending text, an album
 * picture and a held-to-record voice clip, a blocked user's disabled input, and the refusal of a
 * blank message. open() starts a chat with a given user, and last() reads the newest message
 * object from the chat list. The tests that need completed uploads wait with
 * Talks.waitWhileTimePasses until the newest message has both its media and an id. The block test
 * removes the blocks it made in a finally, so later tests sharing the server start unblocked.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.Products;
import com.bravero.ymctoc.Talks;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.UserApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.model.BaseUser;
import com.bravero.ymctoc.net.model.CTOCMessage;
import com.bravero.ymctoc.ui.widget.TalkingInput;
import com.bravero.ymctoc.utility.media.AudioAction;
import com.bravero.ymctoc.utility.media.AudioRecordButton;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PrivateMsgTalkingActivityTest {

    /** A chat started from another user: a text, then a picture from the album, both show. */
    @Test
    public void sendsAndShowsTextAndPicture() throws Exception {
        TestSupport.server();
        String sellerId = Talks.user("13840010011");
        Talks.user("13840010012");
        PrivateMsgTalkingActivity screen = open(sellerId, "user0011");
        TalkingInput input = (TalkingInput) screen.findViewById(R.id.private_talking_input);

        input.getmTalkingTxt().setText("这个还在吗");
        input.getmSendButton().performClick();
        Products.waitForText(screen, "这个还在吗");

        Talks.later();
        // Storage is set to mounted before the picture button is tapped, so the picture flow runs
        // with external storage available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        input.getmTalkingPic().performClick();
        Talks.clickDialogItem("相册");
        // Choosing the album starts an ACTION_PICK for result. receiveResult then answers it with
        // a file URI for the JPEG written by photo().
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        // A non-null id means the message came back from the server, and not only from the local
        // echo.
        Talks.waitWhileTimePasses("the picture in the chat", () -> {
            CTOCMessage last = last(screen);
            return last != null && last.privateMsgPic != null && last.id != null;
        });
        // The picture URL contains /files/, which shows it points to the uploaded file; the
        // receiver is the user the chat was opened with.
        assertTrue(last(screen).privateMsgPic.getImageUrl().contains("/files/"));
        assertEquals(sellerId, last(screen).receiver.id);
    }

    /**
     * A voice message: held to talk for over a second (the microphone's recording is written by
     * the test, as the device would), it uploads and shows as a clip of its length.
     */
    @Test
    public void sendsAVoiceMessage() throws Exception {
        TestSupport.server();
        String otherId = Talks.user("13840010017");
        Talks.user("13840010018");
        PrivateMsgTalkingActivity screen = open(otherId, "user0017");
        TalkingInput input = (TalkingInput) screen.findViewById(R.id.private_talking_input);
        input.getmVoiceSwitchTxt().performClick();
        AudioRecordButton button = input.getmAudioRecordButton();
        assertEquals(View.VISIBLE, button.getVisibility());

        // A press at (10,10) at time 0 starts recording. The clip is written to AudioAction's
        // outputFile between the press and the release, beginning with the AMR header line.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        try (FileOutputStream out = new FileOutputStream(AudioAction.getInstance().outputFile)) {
            out.write("#!AMR\n voice of the test".getBytes("UTF-8"));
        }
        // Real time passes for 1.5 seconds, and the release event's time is 1500, so the held
        // length exceeds one second.
        Thread.sleep(1500);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 10, 10, 0));
        Talks.waitWhileTimePasses("the voice in the chat", () -> {
            CTOCMessage last = last(screen);
            return last != null && last.privateMsgAudio != null && last.id != null;
        });
        // The clip length is at least 1, and the audio token contains /files/, which shows the
        // clip was uploaded.
        assertTrue(last(screen).privateMsgAudio.getIntervalTime() >= 1);
        assertTrue(last(screen).privateMsgAudio.getAudioToken().contains("/files/"));
    }

    /** A user whom the other side blocked cannot type: the bar is disabled (errorCode 6000). */
    @Test
    public void blockedUserCannotWrite() {
        TestSupport.server();
        String blockedId = Talks.user("13840010014");
        String blockerId = Talks.user("13840010013");
        // A one-slot array lets the anonymous callback set the result that the wait below reads.
        final boolean[] blocked = new boolean[1];
        // The block is made before Talks.login switches to the blocked user, so it runs under the
        // session that the second Talks.user call left.
        UserApis.blockUser(blockedId, BaseUser.Block.BLOCK, new ResponseCallbackImpl<BaseResponse>(BaseResponse.class) {
            @Override
            public void onSuccess(BaseResponse result) {
                blocked[0] = result.isSucceeded();
            }
        });
        TestSupport.waitFor("the block", () -> blocked[0]);
        Talks.login("13840010014");
        try {
            PrivateMsgTalkingActivity screen = open(blockerId, "user0013");
            TalkingInput input = (TalkingInput) screen.findViewById(R.id.private_talking_input);
            // Waits until the text field is disabled, then checks that its hint is the
            // blocked_by_others string.
            TestSupport.waitFor("the block", () -> !input.getmTalkingTxt().isEnabled());
            assertEquals(screen.getString(R.string.blocked_by_others), input.getmTalkingTxt().getHint().toString());
        } finally {
            // Removes every block whose userId is the blocker, even if the assertions fail.
            for (Map<String, Object> block : TestSupport.server().store.all("blocks")) {
                if (blockerId.equals(block.get("userId"))) {
                    TestSupport.server().store.remove("blocks", (String) block.get("id"));
                }
            }
        }
    }

    /** An empty message is not sent: the input's check says so and nothing reaches the server. */
    @Test
    public void emptyMessageIsNotSent() {
        TestSupport.server();
        String otherId = Talks.user("13840010015");
        Talks.user("13840010016");
        PrivateMsgTalkingActivity screen = open(otherId, "user0015");
        // Counts the stored messages first, so the check afterwards shows that the click added
        // none.
        int before = TestSupport.server().store.all("chat_messages").size();
        TalkingInput input = (TalkingInput) screen.findViewById(R.id.private_talking_input);
        // Whitespace only: the input treats it as empty.
        input.getmTalkingTxt().setText("   ");
        input.getmSendButton().performClick();
        // Checked right after the click with no wait, so the refusal toast is shown synchronously.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(before, TestSupport.server().store.all("chat_messages").size());
        assertFalse(Products.texts(screen).contains("[图片]"));
    }

    private static PrivateMsgTalkingActivity open(String userId, String nickname) {
        BaseUser other = new BaseUser();
        other.id = userId;
        other.nickname = nickname;
        // Passes a BaseUser with only its id and nickname as the "user" extra; the assertion
        // confirms the chat list inflated.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateMsgTalkingActivity.class).putExtra("user", other);
        PrivateMsgTalkingActivity screen = Robolectric.buildActivity(PrivateMsgTalkingActivity.class, intent).setup().get();
        assertNotNull(screen.findViewById(R.id.talking_list));
        return screen;
    }

    private static CTOCMessage last(PrivateMsgTalkingActivity screen) {
        // Returns the newest CTOCMessage, scanning the adapter from the end and skipping other
        // item types; it returns null if there is none.
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.talking_list)).getRefreshableView();
        for (int i = list.getAdapter().getCount() - 1; i >= 0; i--) {
            if (list.getAdapter().getItem(i) instanceof CTOCMessage) {
                return (CTOCMessage) list.getAdapter().getItem(i);
            }
        }
        return null;
    }

    private static File photo() throws Exception {
        // Writes a 40 by 30 ARGB bitmap as a JPEG at quality 90 into a temp file, to serve as the
        // album pick.
        File file = File.createTempFile("album", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
