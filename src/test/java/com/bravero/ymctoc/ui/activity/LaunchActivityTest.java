/*
 * Starts LaunchActivity under Robolectric and follows the intent it starts. The guide version, the
 * device id and the location singleton are reset before each test. The launch helper advances the
 * main looper by 1300 ms so the delayed hand-off runs, then returns the intent that was started.
 * The tests cover the first-run guide, the start's background calls (user refresh, city lookup,
 * device id), a log-out that keeps the guide seen, and a push link that skips the guide.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.api.LoginApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymsdk.utility.ConfigUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

/** The start: the launch screen, the guide on a first run, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
        LoginApis.clearUser();
        // With the saved guide version removed, each test is a first run unless it calls
        // guideShowed.
        ConfigUtils.remove("guide_version");
        // Cleared so that the wait below sees the device id set by this start and not an earlier
        // one.
        SysConstant.SM_DEVICEID = null;
        // A new process: the locator of an earlier test's application is gone.
        ReflectionHelpers.setStaticField(com.bravero.ymsdk.location.LocationManager.class, "instance", null);
    }

    /**
     * Asserts that the launch screen is finishing once the delay has passed, and returns the
     * intent it started.
     */
    private static Intent launch() {
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertTrue(launch.isFinishing());
        return shadowOf(launch).getNextStartedActivity();
    }

    @Test
    public void aFirstRunShowsTheGuideWhoseLastPageOpensTheMainScreen() {
        Intent next = launch();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        Activity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
        // The guide has four pages, so item 3 is the last.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3, false);
        // Idling lets the pager lay out its pages at the new position.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The visible page is the one whose left edge matches the pager's scroll offset, and
            // only its image is clicked.
            if (page.getLeft() == pager.getScrollX()) {
                page.findViewById(R.id.guide_image).performClick();
            }
        }
        Intent main = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen opens on tab 0.
        assertEquals(0, main.getIntExtra("tab", -1));
        // The guide shows once: the next start goes to the main screen.
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void theStartRefreshesTheUserLocatesTheCityAndGetsTheDeviceId() {
        TestSupport.registerAndLogin("13800010001", "start1");
        // This is the server's own user record; renaming it after the log-in lets the wait show
        // that the start fetched the user again.
        Map<String, Object> user = TestSupport.server().store.get("users", LoginUserManager.getInstance().getCurrentUserId());
        user.put("nickname", "老王");
        LaunchActivity.guideShowed();
        Context app = RuntimeEnvironment.getApplication();
        // The granted permissions, an enabled GPS provider and a fresh fix let the locator get a
        // position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager system = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        // The fix is stamped with the current elapsed time, so it counts as current.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(system).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(system).simulateLocation(fix);

        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        // The three answers arrive independently, so the wait polls for all of them together.
        TestSupport.waitFor("the start's answers", () -> SysConstant.SM_DEVICEID != null
                && "老王".equals(LoginUserManager.getInstance().getCurrentUser().nickname)
                && ConfigUtils.getString("location_city_name") != null);
        // The fix at 31.23, 121.47 must come back as the city 上海, saved in the config.
        assertEquals("上海", ConfigUtils.getString("location_city_name"));
        // The server keeps the device under SM_DEVICEID, with the app's DEVICEID as its clientId.
        assertEquals(SysConstant.DEVICEID, TestSupport.server().store.get("devices", SysConstant.SM_DEVICEID).get("clientId"));
        // From then on, request params carry the device id.
        assertEquals(SysConstant.SM_DEVICEID, new BaseRequestParams("get_user_info").get("sm_device_id"));
    }

    @Test
    public void aLogOutDropsTheStoredSessionButNotThatTheGuideWasSeen() {
        TestSupport.registerAndLogin("13800010002", "start2");
        LaunchActivity.guideShowed();
        LoginApis.clearUser();
        // What a later start reads from the preferences: no user, and the guide seen.
        ReflectionHelpers.setStaticField(LoginUserManager.class, "_instance", null);
        // A fresh LoginUserManager reads back no user.
        assertFalse(LoginUserManager.getInstance().isLogin());
        // guide_version survived clearUser, so the start skips the guide.
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void aPushLinkGoesToTheMainScreenWithoutTheGuide() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class).putExtra("push_uri", "liequ://my_coupon");
        Activity launch = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        // The same 1300 ms delay as a normal start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The push link is passed on as the "uri" extra.
        assertEquals("liequ://my_coupon", next.getStringExtra("uri"));
        // A start from a push does not mark the guide as seen.
        assertNull(ConfigUtils.getString("guide_version"));
    }
}
