/*
 * Lets the user set up a newly placed 4x2 widget and stores its settings in default shared
 * preferences. The keys have the form "appwidget_4x2_<id>_" followed by city, dark_font,
 * summary_type or display_clock. The static getters read those keys back with defaults for
 * Widget4x2, and removeWidgetPreferences deletes them. onCreate fills a city spinner, with a
 * current-location entry first when Play services are usable. The OK button then passes through a
 * battery dialog or location-permission checks before saveWidgetSettings stores the choices and
 * returns the widget id with RESULT_OK.
 */
package pl.telvonix.icm.pogoda.appwidgets;

import app.city.CityStorage;

import app.weather.AnalyticsLogger;
import app.weather.DialogHelper;
import app.weather.PermissionRequester;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import kotlin.Unit;

import pl.telvonix.icm.pogoda.R;
import pl.telvonix.icm.pogoda.services.UpdateWorkerService;

public class Widget4x2ConfigureActivity extends AppCompatActivity {

    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries an id, and onCreate finishes
     * in that case.
     */
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Held so requestLocationPermissions can pass the activity to ActivityCompat.
     */
    AppCompatActivity activity = this;
    FirebaseAnalytics analytics;

    /**
     * Removes all four keys for one widget in a single asynchronous apply.
     */
    public static void removeWidgetPreferences(Context context, int widgetId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = preferences.edit();

        prefsEditor.remove("appwidget_4x2_" + widgetId + "_city");
        prefsEditor.remove("appwidget_4x2_" + widgetId + "_dark_font");
        prefsEditor.remove("appwidget_4x2_" + widgetId + "_summary_type");
        prefsEditor.remove("appwidget_4x2_" + widgetId + "_display_clock");

        prefsEditor.apply();
    }

    /**
     * Returns "!not_defined" for a widget that was never saved, or one whose settings were
     * removed.
     */
    public static String getWidgetCity(Context context, int widgetId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        return preferences.getString("appwidget_4x2_" + widgetId + "_city",
                "!not_defined");

    }

    public static boolean isDarkFont(Context context, int widgetId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        return preferences.getBoolean("appwidget_4x2_" + widgetId + "_dark_font",
                false);

    }

    public static boolean isClockDisplayed(Context context, int widgetId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        return preferences.getBoolean("appwidget_4x2_" + widgetId + "_display_clock",
                false);

    }

    private static List<String> loadCities(Context context) {
        return CityStorage.listCities(context);
    }

    /**
     * Returns 0 for the hourly-forecast choice and 1 for the other radio option. It defaults to 0.
     */
    public static int getSummaryType(Context context, int widgetId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        return preferences.getInt("appwidget_4x2_" + widgetId + "_summary_type",
                0);

    }

    /**
     * Reads the current state of the form views and writes all four keys for widgetId. It then
     * schedules updates, reports success to the widget host, and closes the activity.
     */
    private void saveWidgetSettings() {
        Spinner cities_spinner = findViewById(R.id.cities_spinner);
        Switch dark_font_switch = findViewById(R.id.switch_dark_font);
        RadioGroup radioSummaryType = findViewById(R.id.radioSummaryType);
        RadioButton radioHourlyForecast = findViewById(R.id.radioButtonHourlyForecast);
        CheckBox display_clock_checkbox = findViewById(R.id.checkbox_display_clock);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefsEditor = preferences.edit();

        // With Play services usable, the first spinner entry stands for the current location
        if (DialogHelper.isPlayServicesUsable(this) && cities_spinner.getSelectedItemPosition() == 0) {
            prefsEditor.putString("appwidget_4x2_" + widgetId + "_city",
                    "CURRENT_LOCATION");
        } else {
            prefsEditor.putString("appwidget_4x2_" + widgetId + "_city",
                    cities_spinner.getSelectedItem().toString());
        }
        prefsEditor.putBoolean("appwidget_4x2_" + widgetId + "_dark_font",
                dark_font_switch.isChecked());

        // Any state other than the hourly button being checked, including no button checked,
        // stores 1.
        if (radioSummaryType.getCheckedRadioButtonId() == radioHourlyForecast.getId()) {
            prefsEditor.putInt("appwidget_4x2_" + widgetId + "_summary_type",
                    0);
        } else {
            prefsEditor.putInt("appwidget_4x2_" + widgetId + "_summary_type",
                    1);
        }

        prefsEditor.putBoolean("appwidget_4x2_" + widgetId + "_display_clock",
                display_clock_checkbox.isChecked());

        prefsEditor.apply();

        // Called after apply so the scheduled work can read the in-memory values already written.
        UpdateWorkerService.scheduleUpdates(this);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(Activity.RESULT_OK, resultValue);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(this);

        // Set before anything else so that leaving the screen without saving reports cancellation
        // to the widget host. The host then does not keep the widget.
        setResult(Activity.RESULT_CANCELED);
        setContentView(R.layout.activity_widget_4x2_configure);
        setTitle(getString(R.string.configure_4x2_widget_title));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID
            );
        }

        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        CheckBox display_clock_checkbox = findViewById(R.id.checkbox_display_clock);
        display_clock_checkbox.setVisibility(View.VISIBLE);

        FloatingActionButton fabOk = findViewById(R.id.fabOk);
        Spinner cities_spinner = findViewById(R.id.cities_spinner);
        // Saved cities fill the spinner. Inserting the current-location entry at index 0 shifts
        // each saved city up by one, which is why saving treats position 0 specially.
        List<String> cities = loadCities(this);
        if (DialogHelper.isPlayServicesUsable(this)) {
            cities.add(0, getResources().getString(R.string.current_location));
        } else if (!DialogHelper.isPlayServicesUsable(this) && cities.size() == 0) {
            fabOk.setVisibility(View.GONE);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, cities);
        cities_spinner.setAdapter(adapter);

        // Shown on every creation; the empty callback means nothing runs after confirmation.
        DialogHelper.showConfirmDialog(this, () -> { });

        // The battery dialog takes priority, and that tap saves nothing. The current-location
        // entry needs location permissions before saving. Any other city saves at once.
        fabOk.setOnClickListener(view -> {
            if (DialogHelper.isSupported(this)) {
                DialogHelper.showBatteryDialog(this);
            }
            else if (DialogHelper.isPlayServicesUsable(this) && cities_spinner.getSelectedItemPosition() == 0) {
                // Android 10 (Q) and later also need background location. It is requested through
                // an explanatory dialog under request code 1. Older releases request three
                // permissions directly under code 2.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED)
                    saveWidgetSettings();
                    else
                        PermissionRequester.showPermissionDialog(this, this::requestLocationPermissions, () -> null);

                } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED)
                    saveWidgetSettings();
                else
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE}, 2);
            } else {
                saveWidgetSettings();
            }
        });

    }

    /**
     * Code 1 needs four grants and code 2 needs three. A denial, or an empty result from a
     * cancelled request, leaves the screen open without saving.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1:
                if (grantResults.length >= 4 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    saveWidgetSettings();
                }
                break;
            case 2:
                if (grantResults.length >= 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    saveWidgetSettings();
                }
        }
    }

    /**
     * Asks for the four location and network permissions under request code 1, which
     * onRequestPermissionsResult checks. It returns null as the Unit result the dialog callback
     * expects.
     */
    private Unit requestLocationPermissions() {
        ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                        Manifest.permission.ACCESS_NETWORK_STATE},
                1);

        return null;
    }

    @Override
    protected void onResume() {
        // Logs a screen view named after this class on every resume, including returns from the
        // permission dialogs.
        super.onResume();
        AnalyticsLogger.Companion.logScreenView(analytics, getClass().getSimpleName());
    }
}
