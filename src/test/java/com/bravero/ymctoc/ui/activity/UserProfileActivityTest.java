/*
 * Covers another user's profile against the test server. Products creates a seller with one
 * product and a visitor, then opens UserProfileActivity for the seller. The first test follows and
 * unfollows the seller through the button, checking the server's "friends" records and the follows
 * list, then blocks through the title-bar menu and unblocks from BlockUsersListActivity. The
 * second test starts logged out, logs in from the message button, and checks that no follow
 * appears.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import backend.ProductCommands;

import com.bravero.ymctoc.Products;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.Steps;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.LoginApis;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Another user's profile: their goods, follow and unfollow (the follows list), block; the list of blocked users. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
        LoginApis.clearUser();
    }

    /**
     * Follows are directed: only a record with this userId and friendId, in that order, counts.
     */
    private static boolean follows(String userId, String friendId) {
        return TestSupport.server().store.all("friends").stream()
                .anyMatch(f -> f.get("userId").equals(userId) && f.get("friendId").equals(friendId));
    }

    @Test
    public void aSellersProfileShowsTheirGoodsAndTheyCanBeFollowedAndBlocked() {
        String seller = Products.user("13820010031");
        Products.product(seller, "主页上的收音机", 60);
        String visitor = Products.user("13820010032");
        UserProfileActivity profile = Products.open(UserProfileActivity.class, host -> UserProfileActivity.startActivity(host, seller));
        Products.waitForText(profile, "主页上的收音机");

        Button follow = profile.findViewById(R.id.btn_friend);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        // The label changes only after the server answers, so it is polled.
        TestSupport.waitFor("the follow", () -> "已关注".contentEquals(follow.getText()));
        assertEquals(true, follows(visitor, seller));
        MyFriendActivity followed = Products.open(MyFriendActivity.class, MyFriendActivity::startActivity);
        // The follows list shows the seller once the follow is stored.
        Products.waitForText(followed, "user0031");
        Products.laterClick(follow);
        TestSupport.waitFor("the unfollow", () -> "关注".contentEquals(follow.getText()));
        // After the unfollow, no record remains in either the label or the server.
        assertEquals(false, follows(visitor, seller));

        // The right button of the profile's title bar opens the menu used to block.
        profile.findViewById(R.id.headerView_title_bar).findViewById(R.id.ymtitlebar_right_btn_layout).performClick();
        Products.chooseInMenu("屏蔽");
        Products.press("确定");
        // ProductCommands.blocked reads the block straight from the server store.
        TestSupport.waitFor("the block", () -> ProductCommands.blocked(TestSupport.server().store, visitor, seller));

        BlockUsersListActivity blocked = Products.open(BlockUsersListActivity.class, BlockUsersListActivity::startActivity);
        Products.waitForText(blocked, "user0031");
        // The list header counts the single blocked user.
        Products.waitForText(blocked, "屏蔽的用户(1)");
        Products.clickText(blocked, "取消屏蔽");
        Products.waitForText(blocked, "你还没有屏蔽任何人");
        // Unblocking from the list removes the server's block as well.
        assertEquals(false, ProductCommands.blocked(TestSupport.server().store, visitor, seller));
    }

    @Test
    public void loggingInToChatFollowsNobody() {
        String seller = Products.user("13820010033");
        String visitor = Products.user("13820010034");
        // Clears the local login after both users exist, so the profile opens logged out.
        LoginApis.clearUser();
        UserProfileActivity profile = Products.open(UserProfileActivity.class, host -> UserProfileActivity.startActivity(host, seller));
        Products.waitForText(profile, "user0033");

        profile.findViewById(R.id.btn_message_btn).performClick();
        Intent logOn = shadowOf(profile).getNextStartedActivity();
        assertEquals(LogonActivity.class.getName(), logOn.getComponent().getClassName());
        Products.login("13820010034");
        // Logging in and handing back RESULT_OK brings the profile to the state it is in after a
        // successful log-in.
        shadowOf(profile).receiveResult(logOn, Activity.RESULT_OK, new Intent());
        Steps.settle();
        // Logging in through the message button adds no follow, and the button still shows the
        // follow label.
        assertEquals(false, follows(visitor, seller));
        assertEquals("关注", ((Button) profile.findViewById(R.id.btn_friend)).getText().toString());
    }
}
