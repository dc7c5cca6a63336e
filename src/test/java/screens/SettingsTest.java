/*
 * Exercises SettingsActivity and its SettingsFragment by tapping rows of the preference ListView
 * and answering the dialogs they open. It then reads the default shared preferences or the started
 * intents. Before each test WorkManagerImpl gets a delegate whose executor discards work and whose
 * task executor runs inline, so enqueued work can be inspected but never runs. tap, choose, press
 * and answer each idle the main looper afterwards, so listeners and dialogs settle before the next
 * step. Choices that need a restart finish with RESULT_OK and start a new SettingsActivity, which
 * restarted() verifies and builds.
 */
package screens;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.util.TypedValue;
import android.widget.ListView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.city.UnitFormat;
import app.settings.SettingsFragment;
import app.weather.LocaleHelper;
import pl.telvonix.icm.pogoda.R;
import pl.telvonix.icm.pogoda.meteo3.ui.StartActivity;
import pl.telvonix.icm.pogoda.ui.MainActivity;
import pl.telvonix.icm.pogoda.ui.SettingsActivity;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SettingsActivity + SettingsFragment, driven through the preference list and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Keys of the two notification switches, both of which go through the location permission flow
     * below.
     */
    private static final String CURRENT = "notification_current_weather", ALERTS = "notification_weather_alerts";
    /**
     * answer() and the tests index into this array: 0 is fine location and 2 is background
     * location, so the order matters.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE};

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private SettingsActivity activity;
    private SettingsFragment fragment;

    @Before
    public void open() {
        // The worker itself is not run here (its executor drops it): only what is enqueued is checked.
        Configuration c = new Configuration.Builder().setExecutor(r -> { }).setTaskExecutor(Runnable::run).build();
        // The delegate is set before the activity is built, so WorkManager.getInstance returns
        // this instance rather than one with default executors.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, c, new WorkManagerTaskExecutor(c.getTaskExecutor()), true));
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The framework fragment manager is used, matching the android.preference classes this
        // screen is built on.
        fragment = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** Taps the preference's row in the settings list. */
    private void tap(String key) {
        PreferenceScreen screen = fragment.getPreferenceScreen();
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Rows are matched by identity with the Preference object, so a key not in the root
        // adapter taps nothing; only the position matters to the list's click handling.
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++)
            if (screen.getRootAdapter().getItem(i) == fragment.findPreference(key)) list.performItemClick(null, i, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a list preference and picks the entry with the given value in its dialog. */
    private void choose(String key, String value) {
        tap(key);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The value must be one of the preference's entry values; findIndexOfValue maps it to the
        // dialog row to click.
        dialog.getListView().performItemClick(null, ((ListPreference) fragment.findPreference(key)).findIndexOfValue(value), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen finished with RESULT_OK and started itself again; returns the new one. */
    private SettingsActivity restarted() {
        assertTrue(activity.isFinishing());
        assertEquals(SettingsActivity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // The restart intent is turned into a new activity so tests can read the recreated
        // screen's configuration and theme.
        return Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
    }

    private boolean switchOn(String key) {
        // Both the switch widget and the stored boolean must be on, so a switch shown on but not
        // saved, or the other way round, counts as off.
        return ((TwoStatePreference) fragment.findPreference(key)).isChecked() && prefs.getBoolean(key, false);
    }

    @Test
    public void unitChoiceChangesWhatUnitFormatPrints() {
        // By default a comma separator and Celsius; after choosing f and ".", 20 prints as 68.0 °F
        // (20 × 9/5 + 32 = 68).
        assertEquals("20,0 °C", UnitFormat.formatTemperature(app, 20, true));
        choose("temperature_unit", "f");
        choose("double_separator", ".");
        assertEquals("68.0 °F", UnitFormat.formatTemperature(app, 20, true));
    }

    @Test
    public void languageChoiceRestartsTheScreenInThatLanguage() {
        choose("language", "lang_de");
        // The locale changes on the old instance before it finishes, and the restarted one keeps
        // it.
        assertEquals("de", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("de", restarted().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void nightModeChoiceRestartsTheScreenDark() {
        choose("night_mode", "true");
        TypedValue background = new TypedValue();
        // Dark mode is checked through the windowBackground the restarted screen's theme resolves
        // to.
        restarted().getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        assertEquals(Color.BLACK, background.data);
    }

    @Test
    public void startupChoiceIsTheOneStartActivityFollows() {
        choose("default_startup_screen", "meteo2");
        Robolectric.buildActivity(StartActivity.class).setup();
        // StartActivity reads the stored startup choice, and "meteo2" routes to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system's answer to the pending permission request, one result per permission; no results: the request
     *  was cancelled. Android 11 and newer refuse background location asked with an ungranted foreground one. */
    private void answer(int... results) {
        // The permission request appears as an intent started for a result, with the asked names
        // in an extra; the reply mirrors that format.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        List<String> names = Arrays.asList(request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        // Fails if the screen asks for LOCATION[2] while LOCATION[0] is still ungranted in the
        // shadow application.
        assertFalse(names.contains(LOCATION[2]) && app.checkSelfPermission(LOCATION[0]) != PERMISSION_GRANTED);
        if (results.length > 0) assertEquals(names.size(), results.length);
        // Results pair with names in request order, one code per name.
        shadowOf(activity).receiveResult(request, results.length == 0 ? Activity.RESULT_CANCELED : Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names.toArray(new String[0]))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationNeedsLocationPermissionAndSchedulesTheUpdates() throws Exception {
        // POST_NOTIFICATIONS is granted up front so only the location flow is under test.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Declined in the app's rationale dialog: the switch goes off again.
        tap(CURRENT);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(switchOn(CURRENT));

        // Allowed there, then refused by the system, or the system's request cancelled: off again.
        tap(ALERTS);
        press(AlertDialog.BUTTON_POSITIVE);
        // The first request carries three names (the asserted length), and a single denial among
        // them is enough to turn the switch back off.
        answer(PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_GRANTED);
        assertFalse(switchOn(ALERTS));
        tap(CURRENT);
        press(AlertDialog.BUTTON_POSITIVE);
        answer();
        assertFalse(switchOn(CURRENT));

        // Granted, the foreground permissions and then background location: the switch stays on and the update work is scheduled.
        tap(CURRENT);
        press(AlertDialog.BUTTON_POSITIVE);
        WorkManager work = WorkManager.getInstance(app);
        // Clears work the earlier steps may have enqueued, so the checks below see only what this
        // grant schedules.
        work.cancelAllWork().getResult().get();
        // The shadow grants come before each answer because answer()'s guard reads
        // checkSelfPermission. With the three foreground ones granted first, the follow-up request
        // that includes background location passes the guard.
        shadowOf(app).grantPermissions(LOCATION[0], LOCATION[1], LOCATION[3]);
        answer(PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED);
        shadowOf(app).grantPermissions(LOCATION);
        // The second request carries all four names including background location; granting them
        // all keeps the switch on.
        answer(PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED);
        assertTrue(switchOn(CURRENT));
        // Both unique works must exist: the periodic one ENQUEUED and the one-time one not yet
        // finished, which holds since the discarding executor never runs it.
        assertTrue(work.getWorkInfosForUniqueWork("pogodaicm_periodic_work").get().stream().anyMatch(w -> w.getState() == WorkInfo.State.ENQUEUED));
        assertTrue(work.getWorkInfosForUniqueWork("pogodaicm_one_time_work").get().stream().anyMatch(w -> !w.getState().isFinished()));

        // Location taken back, then refused for the alerts: only the alerts go off.
        shadowOf(app).denyPermissions(LOCATION);
        tap(ALERTS);
        press(AlertDialog.BUTTON_POSITIVE);
        // Only ALERTS is toggled again, so CURRENT keeps its stored on state even though location
        // was revoked.
        answer(PERMISSION_DENIED, PERMISSION_DENIED, PERMISSION_GRANTED);
        assertFalse(switchOn(ALERTS));
        assertTrue(switchOn(CURRENT));
    }

    @Test
    public void nightModeRule() {
        assertFalse(LocaleHelper.isNightMode(app));                                      // default "false"
        prefs.edit().putString("night_mode", "true").commit();
        assertTrue(LocaleHelper.isNightMode(app));
        // In auto mode the stored value is "sunrise|sunset" as HH:mm, and 00:00|23:59 covers all
        // but the day's last minute.
        prefs.edit().putString("night_mode", "auto").putString("sunrise_and_sunset_last_time", "00:00|23:59").commit();
        assertFalse(LocaleHelper.isNightMode(app));                                      // always between sunrise and sunset
        // Picks a window the current hour is surely outside: before noon, 13:00–14:00 puts now
        // before sunrise; from noon on, 01:00–02:00 puts now after sunset.
        boolean morning = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12;
        prefs.edit().putString("sunrise_and_sunset_last_time", morning ? "13:00|14:00" : "01:00|02:00").commit();
        assertTrue(LocaleHelper.isNightMode(app));                                       // before sunrise / after sunset
        prefs.edit().putString("sunrise_and_sunset_last_time", "garbage").commit();
        assertFalse(LocaleHelper.isNightMode(app));                                      // unreadable times: day
    }
}
