/*
 * Hosts the settings fragment and handles the runtime permissions its notification options need.
 * Its public methods ensureLocationPermission, requestNotificationPermission, changeLanguage and
 * restartActivity are the entry points. Permission dialogs report back to
 * onRequestPermissionsResult, which either schedules background updates through
 * UpdateWorkerService or turns the related preference off through settingsFragment. Request codes
 * tie the two ends together: 1 for current weather, 2 for weather alerts, 3 for notifications.
 * Language changes and restarts set RESULT_OK and relaunch the activity.
 */
package pl.telvonix.icm.pogoda.ui;

import app.weather.AnalyticsLogger;
import app.weather.PermissionRequester;
import app.weather.LocaleHelper;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

import kotlin.Unit;

import pl.telvonix.icm.pogoda.R;
import pl.telvonix.icm.pogoda.services.UpdateWorkerService;

import app.settings.SettingsFragment;

public class SettingsActivity extends AppCompatActivity {

    FirebaseAnalytics analytics;

    SettingsFragment settingsFragment;

    /**
     * The activity itself, passed as the target of ActivityCompat.requestPermissions.
     */
    AppCompatActivity activity = this;

    /**
     * Returns Unit so it can be passed as a Kotlin function callback to PermissionRequester.
     * Request code 1 (current weather) or 2 (weather alerts) is matched in onRequestPermissionsResult.
     * From Android 11 the system denies background location asked together with the foreground
     * permissions, so these are asked first and background location after their grant.
     */
    private Unit requestLocationPermissions(int requestCode) {
        boolean foregroundFirst = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        ActivityCompat.requestPermissions(activity, foregroundFirst
                ? new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE }
                : new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE }, requestCode);
        return null;
    }
    /**
     * Returns Unit like requestLocationPermissions so it fits the decline callback of
     * PermissionRequester; it turns off the preference whose key asked for location.
     */
    private Unit disableNotification(String key) {
        settingsFragment.disablePreference(key);
        return null;
    }

    /**
     * Acts only on Android 10 and newer, and only when at least one of the four permissions is
     * missing; otherwise nothing is shown. The accept callback picks request code 2 for the
     * "notification_weather_alerts" key and 1 for any other key. The decline callback disables the
     * preference for that same key.
     */
    public void ensureLocationPermission(String key) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED)) {
            PermissionRequester.showPermissionDialog(
                    this,
                    () -> requestLocationPermissions("notification_weather_alerts".equals(key) ? 2 : 1),
                    () -> disableNotification(key)
            );
        }
    }

    /**
     * Asks for POST_NOTIFICATIONS with request code 3 only on Android 13 and newer and only when
     * it is not yet held; older versions grant notifications without a runtime request.
     */
    public void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.POST_NOTIFICATIONS }, 3);
            }
        }
    }


    /**
     * Changes the locale of this activity's resources, for example "de" gives a German Locale,
     * then relaunches the screen so its text is loaded again in the new language.
     */
    public void changeLanguage(String language) {
        Locale myLocale = new Locale(language);
        android.content.res.Configuration config = getResources().getConfiguration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        // reload activity
        Intent localIntent = new Intent(this, SettingsActivity.class);
        Intent intentResult = new Intent();
        // RESULT_OK tells the caller that settings changed. It is set before finish so the caller
        // receives it.
        setResult(RESULT_OK, intentResult);
        // The fresh instance is started before this one finishes, so the settings screen is
        // replaced by a new copy.
        startActivity(localIntent);
        finish();
    }

    /**
     * Same relaunch as changeLanguage without touching the locale; the caller still receives
     * RESULT_OK.
     */
    public void restartActivity() {
        Intent localIntent = new Intent(this, SettingsActivity.class);
        Intent intentResult = new Intent();

        setResult(RESULT_OK, intentResult);
        startActivity(localIntent);
        finish();
    }


    /**
     * settingsFragment is assigned here, and the permission callbacks call disablePreference on
     * it, so they rely on onCreate having run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int color;
        if (LocaleHelper.isNightMode(this)) {
            color = this.getResources().getColor(R.color.colorPrimary);
            this.setTheme(R.style.ActivityThemeBlack);
        } else {
            color = this.getResources().getColor(R.color.colorPrimaryDay);
        }

        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.activity_settings);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));

        // Uses the platform fragment manager from android.app, so SettingsFragment must be a
        // platform Fragment to be accepted by replace.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        this.settingsFragment = new SettingsFragment();
        fragmentTransaction.replace(R.id.settings_container, settingsFragment);
        fragmentTransaction.commit();

        // add back arrow to toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(R.string.menu_settings);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The foreground location permissions granted (Android 11 and newer): background location next.
        if ((requestCode == 1 || requestCode == 2) && grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
            // Example on Android 11 with nothing granted: the first request holds three
            // permissions. If all three come back granted, the call is repeated with the same
            // code; fine location is now held, so it asks for the four-permission set that
            // includes background location. Those four results then reach the switch below. A
            // partial grant of the three falls through to the switch and counts there as a denial,
            // because fewer than four results arrived.
            requestLocationPermissions(requestCode);
            return;
        }

        switch (requestCode) {
            // Current weather needs all four location permissions; a full grant schedules updates,
            // anything else turns the preference off.
            case 1: {
                // An interrupted request delivers empty arrays; like a dismissed dialog it counts as a denial.
                if (grantResults.length < 4
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED
                        || grantResults[1] != PackageManager.PERMISSION_GRANTED
                        || grantResults[2] != PackageManager.PERMISSION_GRANTED
                        || grantResults[3] != PackageManager.PERMISSION_GRANTED) {
                    settingsFragment.disablePreference("notification_current_weather");
                } else {
                    UpdateWorkerService.scheduleUpdates(this);
                }
                return;
            }
            case 2: {
                // The same rule as case 1, written the other way round, for the weather alerts
                // preference.
                if (grantResults.length == 4
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    UpdateWorkerService.scheduleUpdates(this);
                } else {
                    settingsFragment.disablePreference("notification_weather_alerts");
                }
                return;
            }
            case 3: {
                // Leaves the switch so the notification result is handled after it; any other code
                // returns at once.
                break;
            }
            default:
                return;
        }

        // The notification permission (code 3). The results array can be empty when the request
        // is cancelled, so it is checked before indexing. Only the first result decides: a denial
        // disables both notification preferences, a grant schedules updates.
        if (grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                settingsFragment.disablePreference("notification_current_weather");
                settingsFragment.disablePreference("notification_weather_alerts");
            } else {
                UpdateWorkerService.scheduleUpdates(this);
            }
        }
    }

    /**
     * Logs a screen view under the class's simple name each time the activity comes to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsLogger.Companion.logScreenView(analytics, this.getClass().getSimpleName());
    }
}
