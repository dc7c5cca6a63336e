/*
 * Runs when a 4x1 widget is placed, saving its city, font colour and clock choice under keys built
 * from the widget id. onCreate reads the id from the launching intent, shows the clock checkbox,
 * fills the city spinner, and wires the button. A tap either shows a battery dialog, checks or
 * requests location permissions for the current-location entry, or saves.
 * onRequestPermissionsResult saves only when every requested permission was granted. saveSettings
 * stores the choices, schedules updates, returns the id with RESULT_OK and closes. The static
 * getters feed Widget4x1.updateWidgetView, and clearPrefs is called from Widget4x1.onDeleted.
 */
package pl.telvonix.icm.pogoda.appwidgets;

import app.city.CityStorage;

import app.weather.DialogHelper;
import app.weather.AnalyticsLogger;
import app.weather.PermissionRequester;

import android.Manifest;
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
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import kotlin.Unit;

import pl.telvonix.icm.pogoda.R;
import pl.telvonix.icm.pogoda.services.UpdateWorkerService;

public class Widget4x1ConfigureActivity extends AppCompatActivity {

    /**
     * Needed by requestLocationPermissions, which runs later as a callback from the permission
     * dialog.
     */
    AppCompatActivity activity = this;
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Every preference key is built from this id; it is read in onCreate.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    public static String getCityPref(Context context, int appWidgetId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // "!not_defined" comes back for an unconfigured id and then becomes both the tap action
        // and the JSON file name in Widget4x1.
        return sharedPreferences.getString("appwidget_4x1_" + appWidgetId + "_city", "!not_defined");
    }

    public static boolean getDarkFontPref(Context context, int appWidgetId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("appwidget_4x1_" + appWidgetId + "_dark_font", false);
    }

    public static boolean getDisplayClockPref(Context context, int appWidgetId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // false selects the time text layout, and true selects the clock layout.
        return sharedPreferences.getBoolean("appwidget_4x1_" + appWidgetId + "_display_clock", false);
    }

    /**
     * The removed keys must match the three that saveSettings writes.
     */
    public static void clearPrefs(Context context, int appWidgetId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.remove("appwidget_4x1_" + appWidgetId + "_city");
        sharedPreferencesEditor.remove("appwidget_4x1_" + appWidgetId + "_dark_font");
        sharedPreferencesEditor.remove("appwidget_4x1_" + appWidgetId + "_display_clock");
        sharedPreferencesEditor.apply();
    }

    /**
     * Must return a modifiable list, because onCreate inserts the current-location entry at index
     * 0.
     */
    private static List<String> loadCities(Context c) { return CityStorage.listCities(c); }

    /**
     * Fits a Unit-returning callback; it does nothing and returns null.
     */
    private static Unit nullCallback() {
        return null;
    }

    /**
     * A no-op passed to showConfirmDialog.
     */
    private static void doNothing() {}

    private Unit requestLocationPermissions() {
        // Request code 1 with four permissions. Their order matches the four grantResults indexes
        // checked in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE}, 1);
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.widget_4x1_configure);
        setTitle(getString(R.string.widget_configure));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A missing extra leaves the id invalid, and the screen then closes below.
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If this activity was started with an intent without an app widget ID, finish with an error.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        CheckBox alternativeUI = findViewById(R.id.widget_4x1_configure_alternative_ui_ckbx);
        // The checkbox is made visible here, and its state is saved as the display-clock setting.
        alternativeUI.setVisibility(View.VISIBLE);

        FloatingActionButton fab = findViewById(R.id.widget_configure_fab);
        Spinner cityDropDown = findViewById(R.id.widget_configure_city_dropdown);

        List<String> cityList = loadCities(this);
        // Index 0 is the current-location entry only when Play Services are usable, and
        // saveSettings repeats the same test. With no entry and no saved cities, the button is
        // hidden so nothing can be saved.
        if (DialogHelper.isPlayServicesUsable(this)) {
            cityList.add(0, getResources().getString(R.string.current_location));
        } else if (!DialogHelper.isPlayServicesUsable(this) && cityList.size() == 0) {
            fab.setVisibility(View.GONE);
        }

        ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, cityList);
        cityDropDown.setAdapter(cityAdapter);
        // Shown on every creation of the screen, with a callback that does nothing.
        DialogHelper.showConfirmDialog(this, Widget4x1ConfigureActivity::doNothing);

        fab.setOnClickListener(v -> {
            // When isSupported is true, the tap shows the battery dialog and saves nothing.
            if (DialogHelper.isSupported(this))
                DialogHelper.showBatteryDialog(this);
            else {
                if (DialogHelper.isPlayServicesUsable(this) && cityDropDown.getSelectedItemPosition() == 0) {
                    // Current location selected
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Check additionally ACCESS_BACKGROUND_LOCATION
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
                            // permissions granted, preparing service.
                            saveSettings();
                        } else {
                            // permissions not granted, calling permission request dialog
                            PermissionRequester.showPermissionDialog(this, this::requestLocationPermissions, Widget4x1ConfigureActivity::nullCallback);
                        }
                    } else {
                        // Below Android 10, three permissions are checked, and a request for them
                        // comes back as code 2.
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
                            // permissions granted, preparing service.
                            saveSettings();
                        } else {
                            // permissions not granted, calling permission request dialog
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE}, 2);
                        }
                    }
                } else {
                    // A city selected
                    saveSettings();
                }
            }
        });
    }

    /**
     * Reached from the button or from a fully granted permission result, with the views looked up
     * again by id.
     */
    private void saveSettings() {
        // Init elements
        Spinner cityDropDown = findViewById(R.id.widget_configure_city_dropdown);
        Switch fontSwitch = findViewById(R.id.widget_configure_font_switch);
        CheckBox alternativeUI = findViewById(R.id.widget_4x1_configure_alternative_ui_ckbx);

        // Save the settings
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor sharedPreferencesEditor =  sharedPreferences.edit();
        // Stores "CURRENT_LOCATION" for the first entry when Play Services are usable, otherwise
        // the selected spinner text.
        if (DialogHelper.isPlayServicesUsable(this) && cityDropDown.getSelectedItemPosition() == 0)
            sharedPreferencesEditor.putString("appwidget_4x1_" + mAppWidgetId + "_city", "CURRENT_LOCATION");
        else
            sharedPreferencesEditor.putString("appwidget_4x1_" + mAppWidgetId + "_city", cityDropDown.getSelectedItem().toString());
        sharedPreferencesEditor.putBoolean("appwidget_4x1_" + mAppWidgetId + "_dark_font", fontSwitch.isChecked());
        // Read back by getDisplayClockPref to switch the strip between the time text and the
        // clock.
        sharedPreferencesEditor.putBoolean("appwidget_4x1_" + mAppWidgetId + "_display_clock", alternativeUI.isChecked());
        // apply updates the in-memory values at once, so the updates scheduled next see them.
        sharedPreferencesEditor.apply();

        UpdateWorkerService.scheduleUpdates(this);

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        // RESULT_OK with the original id tells the host to keep the widget.
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Codes 1 and 2 check four and three grants by index, in request order. If any is denied,
        // the screen stays open and nothing is saved.
        switch (requestCode) {
            case 1:
                if (grantResults.length >= 4 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    saveSettings();
                }
                break;
            case 2:
                if (grantResults.length >= 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    saveSettings();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a screen view named after this runtime class.
        AnalyticsLogger.Companion.logScreenView(mFirebaseAnalytics, this.getClass().getSimpleName());
    }
}
