/*
 * Covers what happens outside any screen. The scheduled work pass posts the current-weather
 * notification and weather alerts. The boot broadcast reschedules the work, and push messages
 * become notifications. Every test runs against a fresh WorkManager that executes work on the
 * calling thread, with the stub server answering requests. Results arrive through the main looper
 * and are awaited with `Idle.until`. Tests that change the default time zone rely on the `@After`
 * method to restore it. Notifications are read from the shadow notification manager by id: 4 for
 * the current weather with its temperature icon, 1 for the plain style, 3 for an alert and 2 for a
 * push.
 */
package widgets;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import androidx.work.Data;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.TimeZone;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import app.model.WeatherSnapshot;
import notification.WeatherNotificationPlainHelper;
import pl.telvonix.icm.pogoda.R;
import pl.telvonix.icm.pogoda.appwidgets.Widget1x1;
import pl.telvonix.icm.pogoda.meteo3.ui.StartActivity;
import pl.telvonix.icm.pogoda.services.MessagingService;
import pl.telvonix.icm.pogoda.services.UpdateWorkerService;
import screens.MainActivityTest;
import stubserver.StubServer;
import testutil.Idle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The background pass, the boot receiver and push messages. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(
            Application.NOTIFICATION_SERVICE));
    /**
     * Captured when the test instance is created, before any test changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        WidgetsTest.initWork();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
        // Clears the WorkManager delegate installed by `initWork` so the next test starts without
        // it.
        WorkManagerImpl.setDelegate(null);
    }

    private static String title(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE);
    }

    /** Makes the local hour `hour` (the alerts' allowed hours are local). */
    private static void localHour(int hour) {
        // The current UTC hour, 0 to 23, taken from epoch milliseconds.
        int utc = (int) (System.currentTimeMillis() / 3_600_000 % 24);
        // Picks an offset in the range -12 to +11 that turns the UTC hour into `hour`. Example: at
        // 15 UTC, hour 5 gives (5 - 15 + 36) % 24 - 12 = -10, so GMT-10:00, and 15 - 10 = 5. Hour
        // 22 gives (43 % 24) - 12 = 7, so GMT+07:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (hour - utc + 36) % 24 - 12)));
    }

    @Test
    public void workPassShowsCurrentWeatherInBothStylesAndCancelsIt() throws Exception {
        WidgetsTest.saveCity("Warszawa", 52.2297, 21.0122);
        WidgetsTest.prefs().edit().putString("default_city", "Warszawa").putBoolean("notification_current_weather", true).commit();
        UpdateWorkerService.scheduleUpdates(app);
        assertTrue(WidgetsTest.scheduled());
        // Scheduling runs the first pass on the calling thread; its network work finishes in the
        // background.
        Idle.until(() -> notifications.getNotification(4) != null);
        Notification withTemperature = notifications.getNotification(4);
        // The title must be the city, a colon, then a temperature with at most one decimal place,
        // written with a comma or a dot. An optional plain or no-break space and °C follow.
        assertTrue(title(withTemperature), title(withTemperature).matches("Warszawa: -?\\d+([.,]\\d)?[\\s\u00a0]?°C"));
        // Keeps only digits, minus signs and separators, then parses with a dot as the decimal
        // separator. The value must lie within one degree of what the server holds for that point
        // and second.
        double shown = Double.parseDouble(title(withTemperature).replaceAll("[^-\\d.,]", "").replace(',', '.'));
        assertEquals(StubServer.value("airtmp_point", 52.2297, 21.0122, System.currentTimeMillis() / 1000), shown, 1.0);
        // With the temperature icon on, the small icon is something other than the generic
        // forecast drawable.
        assertNotEquals(R.drawable.ic_stat_forecast, withTemperature.getSmallIcon().getResId());

        WidgetsTest.prefs().edit().putBoolean("notification_current_weather_show_temp_icon", false).commit();
        UpdateWorkerService.scheduleUpdates(app);
        Idle.until(() -> notifications.getNotification(1) != null);
        // The first ten characters cover "Warszawa: ", so both styles show the same city prefix.
        assertEquals(title(withTemperature).substring(0, 10), title(notifications.getNotification(1)).substring(0, 10));
        assertEquals(R.drawable.ic_stat_forecast, notifications.getNotification(1).getSmallIcon().getResId());

        WidgetsTest.prefs().edit().putBoolean("notification_current_weather", false).commit();
        UpdateWorkerService.scheduleUpdates(app);
        // Turning the notification off must remove both styles, not just the one posted last.
        Idle.until(() -> notifications.getNotification(1) == null && notifications.getNotification(4) == null);
    }

    /** With no default city the notification shows the current place's weather. */
    @Test
    public void workPassShowsTheCurrentPlaceWeather() {
        // No default_city is saved here, so the pass has to take its city from the device
        // location.
        MainActivityTest.locateAt(52.2297, 21.0122);
        WidgetsTest.prefs().edit().putBoolean("notification_current_weather", true).commit();
        UpdateWorkerService.scheduleUpdates(app);
        Idle.until(() -> notifications.getNotification(4) != null);
        assertTrue(title(notifications.getNotification(4)), title(notifications.getNotification(4)).startsWith("Warsaw: "));
    }

    /** 15:00 UTC is 19:00 four hours east, between a 10:00 sunrise and a 22:00 sunset there: the notification shows the clear day. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void notificationIconFollowsTheLocalHourOutsideUtc() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+04:00"));
        // The worker is built directly with minimal WorkerParameters so that its notification code
        // can be called without scheduling.
        UpdateWorkerService worker = new UpdateWorkerService(app, new WorkerParameters(UUID.randomUUID(), Data.EMPTY, List.of(), null, 0, 0, null, null, null, null, null));
        // Calls the private notification method at 15 hours after the epoch, which is 15:00 UTC.
        // It posts notification 4.
        ReflectionHelpers.callInstanceMethod(worker, "showWeatherNotification", ClassParameter.from(WeatherSnapshot.class,
                WidgetsTest.quietDay("10:00", "22:00")), ClassParameter.from(String.class, "Warszawa"), ClassParameter.from(long.class, 15 * 3_600_000L));
        // Posts notification 1 from an explicit clear-day description. Its large icon is the
        // reference for the comparison below.
        WeatherNotificationPlainHelper.show(app, "Warszawa", "", app.getString(R.string.loc_wdsc_clear_day));
        // Native graphics mode makes the bitmaps real pixels, so `sameAs` compares the drawn
        // icons.
        assertTrue(largeIcon(4).sameAs(largeIcon(1)));
    }

    private Bitmap largeIcon(int id) {
        return ((BitmapDrawable) notifications.getNotification(id).getLargeIcon().loadDrawable(app)).getBitmap();
    }

    /** A rainy place now: the alert is due for the current hour of the stand-in's forecast. */
    private static double[] rainyPlace() {
        // The start of the current hour in epoch seconds, the unit the stub server's values take.
        long hour = System.currentTimeMillis() / 3_600_000 * 3600;
        for (double lat = 49.5; lat < 54.5; lat += 0.1)
            for (double lon = 15; lon < 23.5; lon += 0.1)
                if (StubServer.value("pcpttl_aver", lat, lon, hour) > 0.5 && StubServer.value("pcpttl_aver", lat, lon, hour + 3600) > 0.5)
                    return new double[]{lat, lon};
        throw new AssertionError("no rain anywhere");
    }

    /** Alerts only from 6 to 22 local time unless allowed at night; a rainy hour posts one naming the city. */
    @Test
    public void weatherAlertShownOnlyWithinAllowedHours() throws Exception {
        double[] place = rainyPlace();
        WidgetsTest.saveCity("Deszczno", place[0], place[1]);
        WidgetsTest.prefs().edit().putString("default_city", "Deszczno").putBoolean("notification_weather_alerts", true).commit();
        AtomicInteger tasks = new AtomicInteger();
        // Counts every AsyncTask the app starts while still running it, so hours that are filtered
        // out can be told apart from passes that simply post nothing.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasks.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(task);
        });
        for (int hour : new int[]{5, 6, 22, 23, 3}) {
            if (hour == 3) WidgetsTest.prefs().edit().putBoolean("notification_weather_alerts_night", true).commit();
            // Clears the record of the last alert so each hour is judged afresh, and no earlier
            // alert can hold back the next one.
            WidgetsTest.prefs().edit().remove("alert_saved_time_rainfalls_0mmph").commit();
            app.getSystemService(NotificationManager.class).cancelAll();
            tasks.set(0);
            localHour(hour);
            UpdateWorkerService.scheduleUpdates(app);
            // At 5 and 23 the pass must start no task at all. At 6 and 22, and at 3 once night
            // alerts are allowed, it must post alert 3.
            if (hour == 5 || hour == 23) assertEquals("at " + hour, 0, tasks.get());
            else Idle.until(() -> notifications.getNotification(3) != null);
        }
        assertTrue(title(notifications.getNotification(3)).endsWith(" Deszczno"));
    }

    /** A city the forecast server has no data for (outside the model area). */
    @Test
    public void cityWithoutForecastLeavesWidgetAndNotificationAsTheyAre() throws Exception {
        List<FutureTask<?>> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // Wrapping each task in a FutureTask lets the test see when it has finished, not just
            // that it was submitted.
            FutureTask<?> run = new FutureTask<>(task, null);
            tasks.add(run);
            AsyncTask.SERIAL_EXECUTOR.execute(run);
        });
        WidgetsTest.saveCity("Lizbona", 38.72, -9.14);
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        int id = host.createWidget(Widget1x1.class, R.layout.widget_1x1);
        String before = ((TextView) host.getViewFor(id).findViewById(R.id.widget_1x1_temp_textview)).getText().toString();
        WidgetsTest.prefs().edit().putString("appwidget_1x1_" + id + "_city", "Lizbona").putString("default_city", "Lizbona")
                .putBoolean("notification_current_weather", true).commit();
        UpdateWorkerService.scheduleUpdates(app);
        // Waits for two tasks to be submitted and both to complete. The looper is then idled once
        // more so their results are delivered.
        Idle.until(() -> tasks.size() == 2 && tasks.stream().allMatch(FutureTask::isDone));
        shadowOf(Looper.getMainLooper()).idle();
        // A failed fetch must leave the widget's earlier text unchanged.
        assertEquals(before, ((TextView) host.getViewFor(id).findViewById(R.id.widget_1x1_temp_textview)).getText().toString());
        assertNull(notifications.getNotification(4));
    }

    @Test
    public void bootReschedulesTheWork() throws Exception {
        // Sent as a system broadcast; the app's boot receiver must enqueue the periodic work
        // again.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WidgetsTest.scheduled());
    }

    /** A message with a notification payload opens its URL, or the app without one; data-only shows nothing. */
    @Test
    public void pushMessageBecomesNotificationOpeningItsUrlOrTheApp() {
        MessagingService service = Robolectric.setupService(MessagingService.class);
        // Notification 2 must show the payload's title and body, and its tap must view the "url"
        // from the data.
        service.onMessageReceived(message().addData("url", "https://example.org/news").build());
        Notification n = notifications.getNotification(2);
        assertEquals("Burza", title(n));
        assertEquals("Uwaga na wyładowania", n.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opens.getAction());
        assertEquals("https://example.org/news", opens.getDataString());

        // Without a url the same notification id is reused, and its tap opens StartActivity.
        service.onMessageReceived(message().build());
        assertEquals(StartActivity.class.getName(),
                shadowOf(notifications.getNotification(2).contentIntent).getSavedIntent().getComponent().getClassName());

        app.getSystemService(NotificationManager.class).cancelAll();
        // The message carries data but none of the notification keys, so it must post nothing.
        service.onMessageReceived(new RemoteMessage.Builder("server@fcm.googleapis.com").addData("url", "https://x.org").build());
        assertEquals(0, notifications.size());
    }

    /**
     * Builds a message with notification keys: "gcm.n.e" set to 1 plus a title and a body.
     */
    private static RemoteMessage.Builder message() {
        return new RemoteMessage.Builder("server@fcm.googleapis.com").addData("gcm.n.e", "1")
                .addData("gcm.n.title", "Burza").addData("gcm.n.body", "Uwaga na wyładowania");
    }
}
