/*
 * Runs one Robolectric test that follows the app's start-up chain activity by activity. It places
 * a simulated GPS position first, then pumps the main looper and swaps the current screen whenever
 * that screen has started another. placeTheDevice must run before LaunchActivity is built so that
 * the start can see the location. throughTheGuide steps through a guide screen whenever one is
 * current, and print dumps the visible texts. The only state shared is the local screen variable
 * and Robolectric's shadows of the application, the location service and the main looper.
 */
package com.bravero.ymctoc;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.ui.activity.GuideActivity;
import com.bravero.ymctoc.ui.activity.LaunchActivity;
import com.bravero.ymsdk.utility.ConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a phone's launcher does, on the backend stand-in: LaunchActivity from the
 * launcher intent, then each activity that the app starts in turn. Prints the texts that the last
 * screen shows and saves it as target/app-start.png. On a first start the guide shows: it goes
 * through its pages and taps the last one, as a user does; each screen's texts are printed. Run
 * it with `mvn -q test -Dtest=AppStart`. The device is where the system property start.location
 * ("latitude,longitude") says, by default in Shenzhen; the city that the start finds for it is
 * printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Runs the whole start in one pass: up to 50 rounds of pumping, each of which may swap in a
     * newly started activity, then the final dump and screenshot. Nothing is asserted, so the test
     * fails only when something throws.
     */
    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in at " + TestSupport.server().baseUrl());
        // The system property replaces the default position; its value must be two comma-separated
        // decimal numbers, latitude first, or placeTheDevice throws.
        placeTheDevice(System.getProperty("start.location", "22.5431,114.0579"));
        // The intent carries ACTION_MAIN and CATEGORY_LAUNCHER, so the launch activity receives
        // the same intent a launcher tap would send.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class);
        // setup() runs create, start and resume and makes the window visible, so the decor view
        // has a layout to print.
        Activity screen = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        // Fifty rounds of 200 ms on the main looper's clock give the start 10 seconds of simulated
        // time; the loop never ends early, so a start that settles sooner simply idles.
        for (int step = 0; step < 50; step++) {
            // idleFor advances the paused main looper's clock and runs every post that falls due
            // within it, delayed ones included.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // The real-time sleep gives work on other threads a moment to post its results back to
            // the main looper.
            Thread.sleep(20);
            // The guide is walked on every round in which it is still the current screen, not just
            // once.
            if (screen instanceof GuideActivity) {
                throughTheGuide(screen);
            }
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // picked up once; an intent without a component is ignored.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("started " + next.getComponent().getShortClassName());
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                // The new activity becomes the current screen; the previous one is not finished
                // here, but only the newest is inspected from now on.
                screen = Robolectric.buildActivity(type, next).setup().get();
                // One extra 200 ms idle lets the new screen's first posts run before its texts are
                // printed.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                System.out.println("screen: " + screen.getClass().getSimpleName());
                print(screen.getWindow().getDecorView());
            }
        }
        // Prints whatever the start has written under location_city_name by now; nothing checks
        // the value.
        System.out.println("city found for the device's location: " + ConfigUtils.getString("location_city_name"));
        System.out.println("top screen once the start has settled: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        print(root);
        // A zero-sized view would make createBitmap throw, so width and height are held at no less
        // than 1 pixel; under native graphics mode the draw renders real pixels.
        Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, which under Maven is the module root; the
        // target directory must already exist or the stream cannot be opened.
        File file = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    /** Gives the app the location permissions and puts the device's GPS fix at "lat,lng". */
    private static void placeTheDevice(String latLng) {
        // Splitting on the comma leaves surrounding spaces, which the trim calls below remove, so
        // "1.5, 2.5" works; a value without a comma throws ArrayIndexOutOfBoundsException.
        String[] parts = latLng.split(",");
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before the position is placed, so a permission check by the
        // app finds them granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager system = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(parts[0].trim()));
        fix.setLongitude(Double.parseDouble(parts[1].trim()));
        // The Location gets both a wall-clock time and an elapsed-realtime stamp from the emulated
        // clocks, so code that measures its age sees it as current.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The GPS provider is enabled before simulateLocation, so the position is reported for a
        // provider that is switched on.
        shadowOf(system).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(system).simulateLocation(fix);
        System.out.println("device location: " + fix.getLatitude() + "," + fix.getLongitude());
    }

    /**
     * What a user does on a first start: swipes through the guide's pages and taps the last one.
     */
    private static void throughTheGuide(Activity guide) {
        // The cast needs guide_viewpager to be a support ViewPager with an adapter already set.
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            // Jumping without smooth scrolling sets the scroll position at once, and idle then
            // runs the page-change work that was posted; after the loop the pager rests on the
            // last page.
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("  guide page " + (page + 1) + " of " + pager.getAdapter().getCount());
        }
        View current = null;
        // The child whose left edge equals the pager's scrollX is the page on screen. For example,
        // with three pages each 480 px wide, the last page sits at left 960 and scrollX is also
        // 960.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) {
                current = child;
            }
        }
        System.out.println("  tap on the last page");
        // Any activity that this click starts is picked up on the start loop's next round.
        current.findViewById(R.id.guide_image).performClick();
    }

    /**
     * Prints each non-empty text of a shown TextView, depth first; isShown requires the view and
     * all its ancestors to be visible and attached, so a hidden subtree is skipped whole.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
