/*
 * Builds MainActivity and switches tabs by tapping the children of the bottom bar, ll_tab_view,
 * then checks which page shows. Fragment tabs are found by the tag "main_tab_" plus a TAB_
 * constant. The nearby tab instead shows main_pos_layout, with a ViewPager of two fragments. The
 * tests cover the page each tab shows, the log-in that my page and publishing ask for, and a push
 * intent that opens MessageActivity over home.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.LoginApis;
import com.bravero.ymctoc.net.model.PushMsg;
import com.bravero.ymctoc.receiver.PushReceiver;
import com.bravero.ymctoc.ui.fragment.CategoryFragment;
import com.bravero.ymctoc.ui.fragment.HomeFragment;
import com.bravero.ymctoc.ui.fragment.MyFragment;
import com.bravero.ymctoc.ui.fragment.NearbyCityFragment;
import com.bravero.ymctoc.ui.fragment.TopicFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The main screen's bottom bar: home, categories, publish, nearby and topics, my page. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Each test sets this before it uses tab, shown or click.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.server();
        LoginApis.clearUser();
    }

    /**
     * Positions 0 to 4 follow the titles checked in the first test.
     */
    private View tab(int position) {
        return ((ViewGroup) main.findViewById(R.id.ll_tab_view)).getChildAt(position);
    }

    /**
     * Fails if the fragment is missing or hidden.
     */
    private Fragment shown(int tab) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("main_tab_" + tab);
        assertTrue(fragment.isVisible());
        return fragment;
    }

    private void click(View view) {
        view.performClick();
        // Lets main-looper work posted up to 1100 ms ahead run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void switchingTabsShowsEachTabsPage() {
        TestSupport.registerAndLogin("13800010801", "main801");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] titles = {"首页", "分类", "发布", "同城", "我的"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tab(i).findViewById(R.id.tv_tab_title)).getText().toString());
        }
        assertTrue(shown(MainActivity.TAB_HOME) instanceof HomeFragment);
        assertTrue(tab(0).isSelected());

        click(tab(1));
        assertTrue(shown(MainActivity.TAB_CATEGORY) instanceof CategoryFragment);
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("main_tab_1").isVisible());

        click(tab(3));
        // The nearby tab hides main_content and shows its own layout with the pager.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_pos_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_content).getVisibility());
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // instantiateItem returns the fragment the adapter holds for page 0, which is already
        // added.
        NearbyCityFragment nearby = (NearbyCityFragment) pager.getAdapter().instantiateItem(pager, 0);
        assertTrue(nearby.isAdded());
        // The topic label moves the pager to page 1.
        click(main.findViewById(R.id.viewpager_topic));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(pager.getAdapter().instantiateItem(pager, 1) instanceof TopicFragment);

        click(tab(4));
        assertTrue(shown(MainActivity.TAB_MY) instanceof MyFragment);
        assertTrue(tab(4).isSelected());
        // Leaving the nearby tab hides its layout again.
        assertEquals(View.GONE, main.findViewById(R.id.main_pos_layout).getVisibility());
    }

    @Test
    public void myPageAndPublishingAskForALogInFirst() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(tab(4));
        // While logged out, my page starts LogonActivity for a result, and no my page fragment
        // exists yet.
        Intent logon = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LogonActivity.class.getName(), logon.getComponent().getClassName());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("main_tab_4") == null);

        TestSupport.registerAndLogin("13800010802", "main802");
        // Handing back RESULT_OK once a user is logged in makes the main screen show my page.
        shadowOf(main).receiveResult(logon, android.app.Activity.RESULT_OK, null);
        assertTrue(shown(MainActivity.TAB_MY) instanceof MyFragment);

        click(tab(2));
        // Once logged in, publishing opens a dialog with two choices, 发布闲置 and 发布话题.
        assertTrue(main.checkPublishDialogShowing());
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ymdialog_listview);
        assertEquals("发布闲置", choices.getAdapter().getItem(0));
        assertEquals("发布话题", choices.getAdapter().getItem(1));
    }

    @Test
    public void aPushOpensItsMessageListOnAScreenOfItsOwn() {
        TestSupport.registerAndLogin("13800010803", "main803");
        PushMsg push = new PushMsg();
        push.setCmd(2);
        // PushReceiver.makeIntent wraps a message with cmd 2, and the started MessageActivity gets
        // that number as its EXTR_MSG_OBJ extra.
        main = Robolectric.buildActivity(MainActivity.class, PushReceiver.makeIntent(push)).setup().get();
        Intent messages = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), messages.getComponent().getClassName());
        assertEquals(2, messages.getIntExtra(SysConstant.Constants.EXTR_MSG_OBJ, -1));
        // Home stays the shown tab beneath the message screen.
        assertTrue(shown(MainActivity.TAB_HOME) instanceof HomeFragment);
    }
}
