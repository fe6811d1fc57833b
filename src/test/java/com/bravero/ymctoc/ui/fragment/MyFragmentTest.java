/*
 * Tests MyFragment inside Host, a minimal BaseActivity that adds only that fragment. Each test
 * starts with no user, registers one, builds Host and waits for the profile before checking. The
 * first test edits the user in the test store, so the nickname and the publish count must come
 * from the server. The second checks that the instalments row, once visible, opens the finance web
 * screen.
 */
package com.bravero.ymctoc.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravero.ymctoc.Catalog;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.Steps;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.LoginApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.minofen.finance.business.FinanceWebMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** The "me" tab shows the logged-in user and the counts that the server computes. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    /** Hosts the tab as MainActivity does: the fragment in a content frame of a BaseActivity. */
    public static class Host extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The frame takes R.id.main_content so the transaction can find its container.
            // commitNow attaches the fragment before onCreate returns, so setup() yields a host
            // whose fragment views are already in place.
            FrameLayout frame = new FrameLayout(this);
            frame.setId(R.id.main_content);
            setContentView(frame);
            getSupportFragmentManager().beginTransaction().add(R.id.main_content, new MyFragment()).commitNow();
        }
    }

    @Before
    public void setUp() {
        TestSupport.server();
        LoginApis.clearUser();
    }

    @Test
    public void showsTheUserAndTheCountsOfTheirItems() {
        TestSupport.registerAndLogin("13850010001", "secret1");
        String me = LoginUserManager.getInstance().getCurrentUserId();
        for (int i = 0; i < 3; i++) {
            // Three products give a publish count of 3, and the prices 10, 11 and 12 only keep
            // them distinct.
            Catalog.product(me, "旧书" + i, 10 + i, "平板", "北京", 39.9, 116.4);
        }
        // The nickname is changed in the server's store after registration, so "小林" can only
        // appear if the fragment loaded the user from the server.
        TestSupport.server().store.get("users", me).put("nickname", "小林");

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        TextView nickname = host.findViewById(R.id.tv_user_nikename);
        TextView published = host.findViewById(R.id.my_pub_count);
        // Both conditions are waited for, because the user and the counts may arrive separately.
        TestSupport.waitFor("the user and the counts", () -> "小林".contentEquals(nickname.getText())
                && published.getText().length() > 0);

        assertEquals("3", published.getText().toString());
        assertEquals("未认证", ((TextView) host.findViewById(R.id.tv_auth_status)).getText().toString());
        // A user with no evaluations gets an empty percent field.
        assertEquals("", ((TextView) host.findViewById(R.id.evaluate_percent_id)).getText().toString());
    }

    @Test
    public void myInstalmentsOpenTheFinancePages() {
        TestSupport.registerAndLogin("13850010002", "secret1");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        View instalments = host.findViewById(R.id.rl_my_instalments);
        // The row is tapped only once it is visible, since it is shown after setup.
        TestSupport.waitFor("my instalments", () -> instalments.getVisibility() == View.VISIBLE);
        Steps.tap(instalments);
        assertEquals(FinanceWebMainActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
