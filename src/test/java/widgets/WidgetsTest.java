/*
 * Drives each home-screen widget as a launcher would. The widget is created, configured through
 * its configuration screen, and updated by the work pass. A tap opens the app, and removing the
 * widget clears its preferences. `widgetJob` holds that common scenario, parameterised by the
 * widget's views and preference prefix. Other tests cover the configuration screens without Play
 * services, the day/night icon choice in a shifted time zone, and the meteogram widget.
 * `initWork`, `saveCity`, `prefs`, `scheduled` and `quietDay` are shared with BackgroundTest.
 */
package widgets;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.TimeZone;

import app.model.WeatherSnapshot;
import app.model2.ModelDb;
import app.weather.IconRenderer;

import pl.telvonix.icm.pogoda.R;
import pl.telvonix.icm.pogoda.appwidgets.*;
import pl.telvonix.icm.pogoda.meteo3.appwidget.calbevex.WidgetCalbevex;
import pl.telvonix.icm.pogoda.meteo3.ui.StartActivity;
import pl.telvonix.icm.pogoda.ui.MainActivity;
import stubserver.StubServer;
import testutil.Idle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widgets driven as the launcher drives them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));

    /** The stand-in server and a fresh WorkManager (work-testing 2.9 does not fit runtime 2.8.1): its in-memory
     *  database and its own schedulers, running due work on the calling thread as work-testing's helper did. */
    static void initWork() {
        StubServer.start();
        String main = RuntimeEnvironment.getApplication().getPackageName();
        // The process name must match the configured default process name, or WorkManager will not
        // run its schedulers here.
        ShadowApplication.setProcessName(main);
        // Running both executors with `Runnable::run` makes enqueued work execute synchronously on
        // the caller.
        Configuration c = new Configuration.Builder().setDefaultProcessName(main)
                .setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), c, new WorkManagerTaskExecutor(c.getTaskExecutor()), true));
    }

    /** Play services read the manifest's version once per class loader, on the first thread that asks: analytics
     *  may ask between two tests, while Robolectric resets the package manager. Read it again in this test. */
    @Before
    public void readPlayServicesVersionAgain() {
        ReflectionHelpers.setStaticField(com.google.android.gms.common.internal.zzae.class, "zzb", false);
    }

    /** Leaves WorkManager as the next test class finds it. */
    @After
    public void endWork() {
        WorkManagerImpl.setDelegate(null);
    }

    /** A saved city as the city search stores it. */
    static void saveCity(String name, double lat, double lon) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cities");
        dir.mkdirs();
        // Latitude and longitude are stored as strings, matching the format CityStorage reads.
        Files.writeString(new File(dir, name + ".json").toPath(), "{\"city_name\":\"" + name + "\",\"pure_city_name\":\""
                + name + "\",\"latitude\":\"" + lat + "\",\"longitude\":\"" + lon + "\"}");
    }

    /**
     * True when the unique periodic work has an entry in the ENQUEUED state.
     */
    static boolean scheduled() throws Exception {
        return WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork("pogodaicm_periodic_work").get().stream()
                .anyMatch(w -> w.getState() == WorkInfo.State.ENQUEUED);
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Before
    public void setUp() throws Exception {
        initWork();
        // The two cities the spinners offer. The tests select the last entry to get Warszawa, and
        // the first to get Kraków.
        saveCity("Kraków", 50.0647, 19.9450);
        saveCity("Warszawa", 52.2297, 21.0122);
    }

    private String text(int widget, int view) {
        return String.valueOf(((TextView) host.getViewFor(widget).findViewById(view)).getText());
    }

    /**
     * A zero `name` or `clock` argument skips the city-name check or the clock-tap check for
     * widgets without that view.
     */
    private void widgetJob(Class<? extends AppWidgetProvider> provider, int layout, Class<? extends Activity> configure,
                           int spinner, int fab, String prefix, int temp, int name, int tap, int clock) throws Exception {
        int id = host.createWidget(provider, layout);
        // Clears any work queued when the widget was created, so `scheduled()` below proves the
        // configuration screen scheduled it.
        WorkManager.getInstance(app).cancelAllWork();
        Activity screen = Robolectric.buildActivity(configure, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        Spinner cities = screen.findViewById(spinner);
        cities.setSelection(cities.getCount() - 1);
        screen.findViewById(fab).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals("Warszawa", prefs().getString(prefix + id + "_city", null));
        assertTrue(scheduled());

        // the scheduled one-time work runs its pass at once: Warszawa's temperature from the stand-in
        Idle.until(() -> text(id, temp).endsWith("°"));
        double shown = Double.parseDouble(text(id, temp).replace("°", "").replace(',', '.'));
        double served = StubServer.value("airtmp_point", 52.2297, 21.0122, System.currentTimeMillis() / 1000);
        assertEquals(served, shown, 1.0);
        // Only the 4x1 and 4x2 widgets pass a name view.
        if (name != 0) assertEquals("Warszawa", text(id, name));

        while (shadowOf(app).getNextStartedActivity() != null) ;
        host.getViewFor(id).findViewById(tap).performClick();
        // A tap sends a broadcast whose action is the city name. The last such broadcast is
        // delivered to the provider directly.
        Intent tapped = shadowOf(app).getBroadcastIntents().stream().filter(i -> "Warszawa".equals(i.getAction()))
                .reduce((a, b) -> b).orElseThrow();
        assertEquals(provider.getName(), tapped.getComponent().getClassName());
        host.getAppWidgetProviderFor(id).onReceive(app, tapped);
        assertEquals("Warszawa", prefs().getString("widget_selected_city", null));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The provider starts MainActivity from a non-activity context, which Android requires to
        // carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        if (clock != 0) {
            host.getViewFor(id).findViewById(clock).performClick();
            assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(app).getNextStartedActivity().getAction());
        }

        host.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // Deletion must remove every preference of this widget id, not only its city.
        assertTrue(prefs().getAll().keySet().stream().noneMatch(k -> k.startsWith(prefix + id + "_")));
    }

    @Test
    public void widget1x1ConfiguredUpdatedTappedAndRemoved() throws Exception {
        widgetJob(Widget1x1.class, R.layout.widget_1x1, Widget1x1ConfigureActivity.class, R.id.widget_configure_city_dropdown,
                R.id.widget_configure_fab, "appwidget_1x1_", R.id.widget_1x1_temp_textview, 0, R.id.widget_root_constraint_layout, 0);
    }

    @Test
    public void widget4x1ConfiguredUpdatedTappedAndRemoved() throws Exception {
        widgetJob(Widget4x1.class, R.layout.widget_4x1, Widget4x1ConfigureActivity.class, R.id.widget_configure_city_dropdown,
                R.id.widget_configure_fab, "appwidget_4x1_", R.id.widget_4x1_current_temperature, R.id.widget_4x1_city_name_textview,
                R.id.widget_root_constraint_layout, R.id.text_clock);
    }

    @Test
    public void widget4x2ConfiguredUpdatedTappedAndRemoved() throws Exception {
        widgetJob(Widget4x2.class, R.layout.appwidget_4x2, Widget4x2ConfigureActivity.class, R.id.cities_spinner,
                R.id.fabOk, "appwidget_4x2_", R.id.temperature_textview, R.id.widget_city, R.id.button_refresh,
                R.id.widget_clock);
    }

    /** Without Play services (a Play Store, no services) the first entry is the first city, saved as such; an interrupted
     *  permission request (no results) saves nothing. */
    @Test
    public void configureWithoutPlayServicesSavesTheFirstCity() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Installing a package under the Play Store's name, with no services package, gives the
        // configuration screens a Play Store without Play services.
        shadowOf(app.getPackageManager()).installPackage(store);
        Object[][] screens = {{Widget1x1ConfigureActivity.class, R.id.widget_configure_fab, "appwidget_1x1_7_city"},
                {Widget4x1ConfigureActivity.class, R.id.widget_configure_fab, "appwidget_4x1_7_city"},
                {Widget4x2ConfigureActivity.class, R.id.fabOk, "appwidget_4x2_7_city"}};
        for (Object[] s : screens) {
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) s[0],
                    new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
            // Empty permission and result arrays mean the request was interrupted. The screen must
            // stay open and save nothing.
            screen.onRequestPermissionsResult(1, new String[0], new int[0]);
            assertFalse(screen.isFinishing());
            screen.findViewById((int) s[1]).performClick();
            // The fab then saves the first spinner entry, Kraków.
            assertEquals("Kraków", prefs().getString((String) s[2], null));
        }
    }

    /** A quiet forecast (every series 0: a clear sky) with the given local sunrise and sunset. */
    static WeatherSnapshot quietDay(String sunrise, String sunset) {
        StringBuilder json = new StringBuilder("{\"calbevex\":{\"x\":1,\"y\":1}");
        // Adds a one-point series of 0 for every ModelDb field whose type name ends in "Param", so
        // the snapshot has every series it reads.
        for (java.lang.reflect.Field f : ModelDb.class.getDeclaredFields())
            if (f.getType().getSimpleName().endsWith("Param"))
                json.append(",\"").append(f.getName()).append("\":{\"data\":[0],\"firstTimestamp\":0,\"dataInterval\":3600000}");
        WeatherSnapshot day = new WeatherSnapshot(ModelDb.factory.fromJson2(json + "}"), 52.23, 21.01);
        // Overwrites the sun times the snapshot would otherwise compute for its coordinates.
        day.sunTimes = new String[]{sunrise, sunset};
        return day;
    }

    /** 15:00 UTC is 19:00 four hours east, between a 10:00 sunrise and a 22:00 sunset there: each widget shows the clear day. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void iconsFollowTheLocalHourOutsideUtc() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+04:00"));
        try {
            WeatherSnapshot day = quietDay("10:00", "22:00");
            AppWidgetManager manager = AppWidgetManager.getInstance(app);
            int a = host.createWidget(Widget1x1.class, R.layout.widget_1x1), b = host.createWidget(Widget4x1.class, R.layout.widget_4x1),
                    c = host.createWidget(Widget4x2.class, R.layout.appwidget_4x2);
            // The widgets are updated directly with a time of 15:00 UTC, with no work pass
            // involved.
            Widget1x1.updateWidgetView(app, manager, a, 15 * 3_600_000L, day);
            Widget4x1.updateWidgetView(app, manager, b, 15 * 3_600_000L, day, "Warszawa");
            Widget4x2.updateWidgetViews(app, manager, c, new ArrayList<>(), 15 * 3_600_000L, day, "Warszawa");
            assertTrue(clearDay(a, R.id.widget_1x1_icon_imageview, 45));
            assertTrue(clearDay(b, R.id.widget_4x1_weather_icon_imageview, 70));
            assertTrue(clearDay(c, R.id.widget_condition, 70));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private boolean clearDay(int widget, int view, int size) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) host.getViewFor(widget).findViewById(view)).getDrawable()).getBitmap();
        // The reference icon is rendered at the given size with the remaining arguments as the
        // renderer takes them; the sizes 45 and 70 match each widget's icon view.
        return shown.sameAs(IconRenderer.renderIcon(app, app.getString(R.string.loc_wdsc_clear_day), size, -1, false));
    }

    /** No default city shows the hint; StartActivity's refresh shows the default city's meteogram. */
    @Test
    public void meteogramWidgetRefreshedAtStartShowsDefaultCity() {
        int id = host.createWidget(WidgetCalbevex.class, R.layout.widget_calbevex);
        // A new meteogram widget with no default city must show the hint text.
        Idle.until(() -> text(id, R.id.widget_calbevex_city).equals(app.getString(R.string.widget_calbevex_no_city)));

        int x = StubServer.col(21.0122), y = StubServer.row(52.2297);
        // This widget reads its default city from the "city" preferences, stored as the name, the
        // grid column and the grid row joined by semicolons.
        app.getSharedPreferences("city", 0).edit().putString("default_city", "Warszawa;" + x + ";" + y).commit();
        Robolectric.buildActivity(StartActivity.class).setup();
        // Starting StartActivity sends a refresh broadcast addressed to the meteogram widget's
        // provider. The last one is delivered by hand.
        Intent refresh = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.getComponent() != null && WidgetCalbevex.class.getName().equals(i.getComponent().getClassName()))
                .reduce((a, b) -> b).orElseThrow();
        host.getAppWidgetProviderFor(id).onReceive(app, refresh);
        Idle.until(() -> text(id, R.id.widget_calbevex_city).equals("Warszawa")
                && ((ImageView) host.getViewFor(id).findViewById(R.id.widget_calbevex_image)).getDrawable() != null);
        // The downloaded meteogram must also be cached as a PNG named after the grid column and
        // row.
        assertTrue(new File(app.getFilesDir(), "um_calbevex_cache/" + x + "," + y + ".png").exists());
    }
}
