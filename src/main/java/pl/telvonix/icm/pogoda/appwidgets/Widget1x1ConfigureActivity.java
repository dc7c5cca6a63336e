/*
 * Runs when a 1x1 widget is placed, saving its city, font and background style under keys built
 * from the widget id. onCreate reads the id from the launching intent, fills the city spinner, and
 * wires the button to save. The save is gated by a battery dialog check and, for the
 * current-location entry, by location permissions. Permissions asked for here come back through
 * onRequestPermissionsResult, which saves only when every requested one was granted. saveSettings
 * stores the choices, schedules updates, returns the id with RESULT_OK and closes. The static
 * getters are read by Widget1x1.updateWidgetView, and clearPrefs is called from
 * Widget1x1.onDeleted.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class Widget1x1ConfigureActivity extends AppCompatActivity {

    /**
     * Kept so requestLocationPermissions, which runs later as a callback, has the activity to pass
     * to requestPermissions.
     */
    AppCompatActivity activity = this;
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Remains INVALID_APPWIDGET_ID until onCreate reads the extra; saveSettings builds every key
     * from it.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    public static String getCityPref(Context context, int appWidgetId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // "!not_defined" is returned for an unconfigured id, and Widget1x1 then uses it as the tap
        // action.
        return sharedPreferences.getString("appwidget_1x1_" + appWidgetId + "_city", "!not_defined");
    }

    public static boolean getDarkFontPref(Context context, int appWidgetId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("appwidget_1x1_" + appWidgetId + "_dark_font", false);
    }

    public static int getViewStylePref(Context context, int appWidgetId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns the style as an integer, stored by saveSettings and read by updateWidgetView to
        // choose the background.
        return sharedPreferences.getInt("appwidget_1x1_" + appWidgetId + "_view_style", 0 /* 0 = black background, 1 = no background, 2 = invisible background*/);
    }

    /**
     * The removed keys must match the ones saveSettings writes, or stale settings remain after the
     * widget is deleted.
     */
    public static void clearPrefs(Context context, int appWidgetId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.remove("appwidget_1x1_" + appWidgetId + "_city");
        sharedPreferencesEditor.remove("appwidget_1x1_" + appWidgetId + "_dark_font");
        sharedPreferencesEditor.remove("appwidget_1x1_" + appWidgetId + "_view_style");
        sharedPreferencesEditor.apply();
    }

    /**
     * onCreate inserts into the returned list at index 0, so listCities must hand back a
     * modifiable list or that insert throws UnsupportedOperationException.
     */
    private static List<String> loadCities(Context c) { return CityStorage.listCities(c); }

    /**
     * Fits a callback that returns Unit; it does nothing and returns null.
     */
    private static Unit nullCallback() {
        return null;
    }

    /**
     * A no-op action passed to showConfirmDialog.
     */
    private static void doNothing() {}

    /**
     * Request code 1 with four permissions in this order. onRequestPermissionsResult checks
     * grantResults by the same indexes, so the order must stay aligned with it.
     */
    private Unit requestLocationPermissions() {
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

        setContentView(R.layout.widget_1x1_configure);
        setTitle(getString(R.string.widget_configure));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Without extras, or without the id extra, the id stays INVALID_APPWIDGET_ID and the
            // check below closes the screen.
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If this activity was started with an intent without an app widget ID, finish with an error.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Finishes with the RESULT_CANCELED set above, so the host abandons the placement.
            finish();
            return;
        }

        FloatingActionButton fab = findViewById(R.id.widget_configure_fab);
        Spinner cityDropDown = findViewById(R.id.widget_configure_city_dropdown);

        // Spinner position 0 means "current location" only when Play Services are usable. The same
        // condition is repeated at save time so that indexes keep the same meaning. With neither
        // that entry nor any saved city, the button is hidden and nothing can be saved.
        List<String> cityList = loadCities(this);
        if (DialogHelper.isPlayServicesUsable(this)) {
            cityList.add(0, getResources().getString(R.string.current_location));
        } else if (!DialogHelper.isPlayServicesUsable(this) && cityList.size() == 0) {
            fab.setVisibility(View.GONE);
        }

        ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, cityList);
        cityDropDown.setAdapter(cityAdapter);
        // The confirm dialog is shown on every creation of the screen, before any tap.
        DialogHelper.showConfirmDialog(this, Widget1x1ConfigureActivity::doNothing);

        fab.setOnClickListener(v -> {
            // When isSupported returns true, the tap only shows the battery dialog and saves
            // nothing.
            if (DialogHelper.isSupported(this))
                DialogHelper.showBatteryDialog(this);
            else {
                // This uses the same test as the list build, so position 0 here is always the
                // current-location entry and never a saved city.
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
                            PermissionRequester.showPermissionDialog(this, this::requestLocationPermissions, Widget1x1ConfigureActivity::nullCallback);
                        }
                    } else {
                        // Below Android 10, there is no background-location permission to check,
                        // so three permissions are enough.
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
     * Looks the views up again by id because onCreate keeps them only as locals. It is reached
     * either from the button or from a fully granted permission result.
     */
    private void saveSettings() {
        // Init elements
        Spinner cityDropDown = findViewById(R.id.widget_configure_city_dropdown);
        Switch fontSwitch = findViewById(R.id.widget_configure_font_switch);
        RadioGroup styleRG = findViewById(R.id.widget_1x1_configure_style_rg);
        RadioButton blackBackgroundRB = findViewById(R.id.widget_1x1_configure_style_rg_radiobutton_black_background);
        RadioButton noBackgroundRB = findViewById(R.id.widget_1x1_configure_style_rg_radiobutton_no_background);

        // Save the settings
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor sharedPreferencesEditor =  sharedPreferences.edit();
        // The city key holds either the token "CURRENT_LOCATION" or the spinner's text, which is a
        // name from listCities. Widget1x1 later uses that value as its tap action.
        if (DialogHelper.isPlayServicesUsable(this) && cityDropDown.getSelectedItemPosition() == 0)
            sharedPreferencesEditor.putString("appwidget_1x1_" + mAppWidgetId + "_city", "CURRENT_LOCATION");
        else
            sharedPreferencesEditor.putString("appwidget_1x1_" + mAppWidgetId + "_city", cityDropDown.getSelectedItem().toString());
        sharedPreferencesEditor.putBoolean("appwidget_1x1_" + mAppWidgetId + "_dark_font", fontSwitch.isChecked());
        // Style mapping: black radio button gives 0, no-background gives 1, and anything else,
        // including no checked button (id -1), gives 2.
        if (styleRG.getCheckedRadioButtonId() == blackBackgroundRB.getId())
            sharedPreferencesEditor.putInt("appwidget_1x1_" + mAppWidgetId + "_view_style", 0);
        else if (styleRG.getCheckedRadioButtonId() == noBackgroundRB.getId())
            sharedPreferencesEditor.putInt("appwidget_1x1_" + mAppWidgetId + "_view_style", 1);
        else
            sharedPreferencesEditor.putInt("appwidget_1x1_" + mAppWidgetId + "_view_style", 2);
        // apply updates the in-memory preferences at once, so the updates scheduled next can read
        // the new values even before they reach disk.
        sharedPreferencesEditor.apply();

        UpdateWorkerService.scheduleUpdates(this);

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        // RESULT_OK together with the original id tells the host to keep the widget.
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Indexes follow the request arrays. For code 1 they are fine, coarse, background and
        // network; for code 2 the background entry is absent. If any permission is denied, nothing
        // is saved and the screen stays open with RESULT_CANCELED.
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
        // Logs a screen view named after the runtime class.
        AnalyticsLogger.Companion.logScreenView(mFirebaseAnalytics, this.getClass().getSimpleName());
    }
}
