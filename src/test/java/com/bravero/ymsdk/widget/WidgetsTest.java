/*
 * Tests three SDK widgets as the app's screens use them. YmDialog's buttons must call their
 * listeners and close the dialog. WebImageView must load a picture from the test server, and the
 * title bar in AboutBraveroActivity must take its texts from the layout.
 */
package com.bravero.ymsdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import com.bravero.ymctoc.Pictures;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.LoginApis;
import com.bravero.ymctoc.ui.activity.AboutBraveroActivity;
import com.bravero.ymsdk.R;
import com.bravero.ymsdk.widget.image.WebImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The SDK's dialog, web image and title bar, as the app's screens use them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void aDialogShowsItsTitleAndItsButtonsCallTheirListeners() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> heard = new ArrayList<>();
        YmDialog dialog = new YmDialog.Builder(screen)
                .setTitle("删除商品")
                .setContent("确定删除吗？")
                .setLeftBtn("确定", (d, which) -> heard.add("确定 " + (which == DialogInterface.BUTTON_POSITIVE)))
                .setRightBtn("取消", (d, which) -> heard.add("取消"))
                .createYmDialog();
        dialog.show();
        assertEquals("删除商品", ((TextView) dialog.findViewById(R.id.ymdialog_title)).getText().toString());

        dialog.findViewById(R.id.ymdialog_left_button).performClick();
        // A click on a button also closes the dialog.
        assertFalse(dialog.isShowing());
        // The dialog is shown again so that its right button can be clicked.
        dialog.show();
        dialog.findViewById(R.id.ymdialog_right_button).performClick();
        // The order in the list shows that each listener ran once, the left one first.
        assertEquals("[确定 true, 取消]", heard.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aWebImageShowsThePictureTheServerServes() {
        TestSupport.server();
        LoginApis.clearUser();
        // A new account logs in before the picture is requested from the server.
        TestSupport.registerAndLogin("13860010001", "widget1");
        String url = Pictures.served("widget");
        WebImageView image = new WebImageView(Robolectric.buildActivity(Activity.class).setup().get());
        image.setImageUrl(url);
        // The image loads asynchronously, so the test polls until a drawable is set.
        TestSupport.waitFor("the picture", () -> image.getDrawable() != null);
        // 400 is the intrinsic width expected of the served picture.
        assertEquals(400, image.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void theTitleBarTakesItsTextsFromTheLayout() {
        AboutBraveroActivity about = Robolectric.buildActivity(AboutBraveroActivity.class).setup().get();
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.ymtitlebar_title_text)).getText().toString());
        TextView left = about.findViewById(R.id.ymtitlebar_left_btn);
        // isShown is true only if the view and all its ancestors are visible.
        assertTrue(left.isShown());
        assertEquals("返回", left.getText().toString());
    }
}
