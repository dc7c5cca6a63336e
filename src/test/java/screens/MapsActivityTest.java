/*
 * Tests MapsActivity, which is opened with a model run time in milliseconds and shows hourly map
 * frames fetched from StubServer. The frames are cached as PNG files under filesDir/um_maps_cache.
 * Each test derives the expected frame from the run and the current time, then steps through
 * frames with the refresh, previous-frame and autoplay menu items. shows() waits for both the time
 * label and the drawn bitmap. Network loss is switched on with SearchCityActivityTest.offline, and
 * online() switches it off after every test so later tests are not left offline.
 */
package screens;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import pl.telvonix.icm.pogoda.R;
import pl.telvonix.icm.pogoda.ui.maps.MapsActivity;
import stubserver.StubServer;
import testutil.Idle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static screens.SearchCityActivityTest.find;
import static screens.SearchCityActivityTest.offline;

/** The model's map frames. */
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    /**
     * Milliseconds in one hour.
     */
    private static final long HOUR = 3_600_000;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open(); shows() and cached() read it, so open must run first.
     */
    private MapsActivity maps;

    @After
    public void online() {
        offline(false);
    }

    /**
     * The controller is returned so a test can later drive the lifecycle to destroy.
     */
    private ActivityController<MapsActivity> open(long run) {
        ActivityController<MapsActivity> screen = Robolectric.buildActivity(MapsActivity.class, new Intent(app, MapsActivity.class)
                .putExtra(MapsActivity.EXTRA_MAPS_MODEL_DATE, run)).setup();
        maps = screen.get();
        return screen;
    }

    /** Waits for the frame of that time, drawn as the map with its legend on the right. */
    private void shows(long time) {
        // The expected label uses the default time zone, as does the formatted time it is compared
        // with.
        String label = new SimpleDateFormat("dd.MM HH:mm", Locale.US).format(time);
        TextView shown = maps.findViewById(R.id.weathermap_image_time_passed);
        View data = maps.findViewById(R.id.rl_data);
        Idle.until(() -> label.equals(shown.getText().toString()) && data.getVisibility() == View.VISIBLE);
        Bitmap frame = ((BitmapDrawable) ((ImageView) maps.findViewById(R.id.weathermap_image)).getDrawable()).getBitmap();
        assertEquals(600 + 150, frame.getWidth());
        assertEquals(500, frame.getHeight());
    }

    private boolean cached(String name) {
        // Checks only that the file exists, not its content.
        return new File(app.getFilesDir(), "um_maps_cache/" + name + ".png").exists();
    }

    @Test
    public void showsTheFrameOfTheRunStepsPlaysAndSwitchesTheCategory() {
        StubServer.start();
        // hour is the floor of whole hours elapsed since the run. For example, a run at 00:00 with
        // now at 03:40 gives hour 3, so the expected frame is run + 3 h and its cache file ends in
        // __4.
        long run = StubServer.latestRun() * 1000, hour = (System.currentTimeMillis() - run) / HOUR;
        open(run);
        shows(run + hour * HOUR);
        assertTrue(cached("16222__" + (hour + 1)) && cached("legend_0"));
        ShadowActivity shadow = shadowOf(maps);
        // Refresh advances one frame, and previous steps back one.
        shadow.clickMenuItem(R.id.menu_refresh);
        shows(run + (hour + 1) * HOUR);
        shadow.clickMenuItem(R.id.menu_previous_frame);
        shows(run + hour * HOUR);

        // Category 3 is the hourly precipitation map with legend 16.
        ((Spinner) maps.findViewById(R.id.bottom_app_bar_spinner)).setSelection(3);
        // Changing the category fetches a new frame for the same hour, along with that category's
        // legend.
        Idle.until(() -> cached("PRECIP1H__" + (hour + 1)) && cached("legend_16"));

        Menu menu = ((Toolbar) maps.findViewById(R.id.toolbar)).getMenu();
        Spinner days = maps.findViewById(R.id.bottom_app_bar_spinner);
        shadow.clickMenuItem(R.id.menu_start_autoplay);
        Idle.until(() -> menu.findItem(R.id.menu_stop_autoplay).isVisible());
        // All three checks share one assertFalse, so any control left active during autoplay fails
        // the test.
        assertFalse(menu.findItem(R.id.menu_start_autoplay).isVisible() || menu.findItem(R.id.menu_refresh).isEnabled() || days.isEnabled());
        // Autoplay started from hour + 1 and must reach hour + 2 on its own.
        shows(run + (hour + 2) * HOUR);
        shadow.clickMenuItem(R.id.menu_stop_autoplay);
        Idle.until(() -> menu.findItem(R.id.menu_start_autoplay).isVisible());
        assertTrue(!menu.findItem(R.id.menu_stop_autoplay).isVisible() && menu.findItem(R.id.menu_refresh).isEnabled() && days.isEnabled());
    }

    @Test
    public void autoplayEndsWithTheScreen() {
        StubServer.start();
        long run = StubServer.latestRun() * 1000, hour = (System.currentTimeMillis() - run) / HOUR;
        ActivityController<MapsActivity> screen = open(run);
        shows(run + hour * HOUR);
        shadowOf(maps).clickMenuItem(R.id.menu_start_autoplay);
        shows(run + (hour + 1) * HOUR);

        // Closed while it plays: no frame is fetched afterwards.
        maps.finish();
        // finish alone does not run the lifecycle in Robolectric, so pause, stop and destroy are
        // driven explicitly.
        screen.pause().stop().destroy();
        int[] files = new int[2];
        // Counts the cache files twice, each count after at least one more second of wall clock.
        // Equal counts mean no frame was written after destroy.
        for (int i = 0; i < 2; i++) {
            long end = System.currentTimeMillis() + 1000;
            Idle.until(() -> System.currentTimeMillis() > end);
            files[i] = new File(app.getFilesDir(), "um_maps_cache").list().length;
        }
        assertEquals(files[0], files[1]);
    }

    @Test
    public void framesWrapBetweenTheSixtiethAndTheFirstHour() {
        StubServer.start();
        // Moving the run 54 hours earlier puts the elapsed hour near the end of the frame range.
        // From there only a few refreshes reach the last frame.
        long run = (StubServer.latestRun() - 54 * 3600) * 1000;
        open(run);
        long hour = (System.currentTimeMillis() - run) / HOUR;
        shows(run + hour * HOUR);
        // Runs 59 - hour times. For example, hour 55 gives four clicks, landing on frame 59.
        for (long h = hour; h < 59; h++) shadowOf(maps).clickMenuItem(R.id.menu_refresh);
        shows(run + 59 * HOUR);
        shadowOf(maps).clickMenuItem(R.id.menu_refresh);
        // One step past frame 59 wraps to frame 0, the run itself; stepping back from 0 wraps to
        // 59.
        shows(run);
        shadowOf(maps).clickMenuItem(R.id.menu_previous_frame);
        shows(run + 59 * HOUR);
    }

    @Test
    public void showsTheConnectionErrorAndRetries() {
        StubServer.start();
        // The network is cut before opening, so the very first fetch fails.
        offline(true);
        long run = StubServer.latestRun() * 1000;
        open(run);
        View root = maps.getWindow().getDecorView();
        Idle.until(() -> find(root, app.getString(R.string.no_internet_connection)) != null);
        assertEquals(View.VISIBLE, maps.findViewById(R.id.rl_error).getVisibility());
        offline(false);
        // The retry action in the snackbar restarts the load, now that the network is back.
        find(root, app.getString(R.string.snackbar_retry)).performClick();
        shows(run + (System.currentTimeMillis() - run) / HOUR * HOUR);
        assertEquals(View.GONE, maps.findViewById(R.id.rl_error).getVisibility());
    }
}
