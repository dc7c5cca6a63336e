/*
 * Drives the old MainActivity end to end under Robolectric against StubServer, which each test
 * starts before any activity is created because loading begins during setup. A city is cached
 * through CitySearchRepository, and the screen is then opened one of three ways: through a
 * Widget1x1 broadcast, through a committed default_city preference, or from a faked GPS fix. Each
 * test waits with Idle.until for either the content view or the error view to become visible. The
 * static helpers are shared with other screen tests; locateAt is public so the Meteo3 picker test
 * can fake a position.
 */
package screens;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.repository.CitySearchRepository;
import geocode.City;
import kotlin.Unit;
import pl.telvonix.icm.pogoda.R;
import pl.telvonix.icm.pogoda.appwidgets.Widget1x1;
import pl.telvonix.icm.pogoda.ui.AboutActivity;
import pl.telvonix.icm.pogoda.ui.ChartsActivity;
import pl.telvonix.icm.pogoda.ui.MainActivity;
import pl.telvonix.icm.pogoda.ui.SendFeedbackActivity;
import pl.telvonix.icm.pogoda.ui.SettingsActivity;
import pl.telvonix.icm.pogoda.ui.WeatherExplorerActivity;
import pl.telvonix.icm.pogoda.ui.WhatsNewActivity;
import pl.telvonix.icm.pogoda.ui.maps.MapsActivity;
import pl.telvonix.icm.pogoda.ui.search_city.SearchCityActivity;
import stubserver.StubServer;
import testutil.Idle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The old main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The Robolectric application, used here for default shared preferences and string resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Saves a city file the way the city search does; returns its name. */
    static String saveCity(String name, double lat, double lon) {
        // A lambda can only write to effectively final locals, so the callback stores the name in
        // a one-element array. The method returns null if cacheCity does not call back before it
        // returns.
        String[] saved = new String[1];
        new CitySearchRepository(RuntimeEnvironment.getApplication())
                .cacheCity(new City(lat, lon, name, "Polska", "Polska"), n -> { saved[0] = n; return Unit.INSTANCE; });
        return saved[0];
    }

    /** MainActivity opened as a widget tap opens it, on the shown forecast of the saved city. */
    static MainActivity openFromWidget(String city) {
        Application app = RuntimeEnvironment.getApplication();
        // The cached city's name travels as the Intent action. onReceive must start MainActivity
        // on the shadow application's started-activity queue, which the next line pops.
        new Widget1x1().onReceive(app, new Intent(city));
        // getNextStartedActivity removes the intent from the queue and returns null when nothing
        // was started, which would make the next line throw.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Building from the captured intent replays exactly what the widget launched; setup runs
        // create, start, resume and visible.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        // The content view must be visible first; then both lists must have bound children, so
        // callers can safely read getChildAt(0).
        Idle.until(() -> main.findViewById(R.id.main_content).getVisibility() == View.VISIBLE);
        RecyclerView hourly = main.findViewById(R.id.main_hourly_list), daily = main.findViewById(R.id.main_daily_list);
        Idle.until(() -> hourly.getChildCount() > 0 && daily.getChildCount() > 0);
        return main;
    }

    /** The list's row at the position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        // scrollToPosition only requests a scroll, and the holder exists after the next layout
        // pass, hence the polling below. Without it, positions past the visible window would
        // return a null holder.
        list.scrollToPosition(position);
        Idle.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        // Throws a ClassCastException if the view is not a TextView, and a NullPointerException if
        // the row has no such id.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Grants the location permissions and puts the device at the point. */
    public static void locateAt(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        // Background location and network state are granted as well, so every permission check the
        // screen might make passes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        // The fix is stamped with the current wall-clock time, so it is as recent as any fix can
        // be.
        here.setTime(System.currentTimeMillis());
        LocationManager manager = app.getSystemService(LocationManager.class);
        // The provider is enabled and the fix stored on the shadow LocationManager; nothing is
        // delivered until the app asks for a location.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void widgetTapShowsTheCityForecastWhoseItemsAndMenuOpenTheScreens() {
        StubServer.start();
        String city = saveCity("Kraków", 50.0647, 19.9450);
        // Read before loading; the expected first hourly label is derived from this instant.
        long now = System.currentTimeMillis();
        MainActivity main = openFromWidget(city);
        // After the tap, no widget_selected_city preference is left behind.
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("widget_selected_city", null));
        assertEquals("Kraków", main.getTitle().toString());
        assertFalse(((TextView) main.findViewById(R.id.main_summary)).getText().toString().trim().isEmpty());

        // The hourly list starts at the coming full hour of the stand-in's run.
        RecyclerView hourly = main.findViewById(R.id.main_hourly_list);
        // Integer division floors to the current whole hour since the epoch, and adding one gives
        // the next one. For example, now = 10_000_000 ms gives 10_000_000 / 3_600_000 = 2, and (2
        // + 1) * 3_600_000 = 10_800_000. SimpleDateFormat renders this in the default time zone;
        // Locale.US only fixes the digits.
        long nextHour = (now / 3_600_000 + 1) * 3_600_000;
        assertEquals(new SimpleDateFormat("HH:mm", Locale.US).format(nextHour), text(hourly.getChildAt(0), R.id.um_hour_label));
        // This is the adapter's full count, not just the rows currently laid out.
        int hours = hourly.getAdapter().getItemCount();
        // Adapter binding: only the last hour drops its divider.
        assertEquals(View.VISIBLE, hourly.getChildAt(0).findViewById(R.id.um_divider).getVisibility());
        // row() scrolls to the last position first, since that holder is usually off screen.
        assertEquals(View.GONE, row(hourly, hours - 1).findViewById(R.id.um_divider).getVisibility());

        // Items open the details on the whole list.
        ShadowActivity shadow = shadowOf(main);
        // The screen starts details for a result, so the intent is read from
        // getNextStartedActivityForResult rather than the plain queue.
        row(hourly, hours - 1).findViewById(R.id.um_layout).performClick();
        Intent details = shadow.getNextStartedActivityForResult().intent;
        assertEquals(WeatherExplorerActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("hour_summary", details.getStringExtra("type"));
        assertEquals("Kraków", details.getStringExtra("cityname"));
        // element is the clicked adapter position, and um_list carries every item, so the explorer
        // can page across the whole list.
        assertEquals(hours - 1, details.getIntExtra("element", -1));
        assertEquals(hours, details.getParcelableArrayListExtra("um_list").size());
        RecyclerView daily = main.findViewById(R.id.main_daily_list);
        // Daily rows react on um_card, while hourly rows react on um_layout.
        row(daily, 1).findViewById(R.id.um_card).performClick();
        details = shadow.getNextStartedActivityForResult().intent;
        assertEquals("day_summary", details.getStringExtra("type"));
        assertEquals(1, details.getIntExtra("element", -1));
        assertEquals(daily.getAdapter().getItemCount(), details.getParcelableArrayListExtra("um_list").size());

        // The menu opens each screen; charts for this city, maps for the forecast's model run.
        int[] items = {R.id.action_search_city, R.id.action_charts, R.id.action_maps, R.id.action_settings,
                R.id.action_about, R.id.action_send_feedback, R.id.action_whats_new};
        Class<?>[] screens = {SearchCityActivity.class, ChartsActivity.class, MapsActivity.class, SettingsActivity.class,
                AboutActivity.class, SendFeedbackActivity.class, WhatsNewActivity.class};
        // items and screens are parallel arrays; each click must start exactly one activity, which
        // is popped in the same order.
        for (int i = 0; i < items.length; i++) {
            shadow.clickMenuItem(items[i]);
            Intent next = shadow.getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (items[i] == R.id.action_charts) assertEquals(city, next.getStringExtra("city_name"));
            if (items[i] == R.id.action_maps)
                assertEquals(StubServer.latestRun() * 1000, next.getLongExtra(MapsActivity.EXTRA_MAPS_MODEL_DATE, 0));
        }
    }

    @Test
    public void showsTheErrorForACityOutsideTheModelThenTheCityChosenInTheSearch() {
        StubServer.start();
        // commit writes synchronously, so the value is stored before setup reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("default_city", saveCity("Stockholm", 59.3293, 18.0686)).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView error = main.findViewById(R.id.main_error);
        Idle.until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.main_load_error), error.getText().toString());
        // While the error shows, the forecast content stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.main_content).getVisibility());

        // The second city is cached first, so the search result can name an existing file.
        String city = saveCity("Warszawa", 52.2297, 21.0122);
        shadowOf(main).clickMenuItem(R.id.action_search_city);
        Intent search = shadowOf(main).getNextStartedActivityForResult().intent;
        // Delivers what the search screen would return. The activity must load that city and also
        // store it as default_city.
        shadowOf(main).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("city_name", city));
        Idle.until(() -> main.findViewById(R.id.main_content).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals("Warszawa", main.getTitle().toString());
        assertEquals(city, PreferenceManager.getDefaultSharedPreferences(app).getString("default_city", null));
    }

    /** No default city: the current place, here outside the model area, shows the error instead of loading on. */
    @Test
    public void currentPlaceOutsideTheModelShowsTheError() {
        StubServer.start();
        // No default_city is set, so the screen falls back to the last known location.
        locateAt(59.3293, 18.0686);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView error = main.findViewById(R.id.main_error);
        Idle.until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.main_load_error), error.getText().toString());
    }
}
