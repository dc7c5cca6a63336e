/*
 * Builds the settings screen from preferences_settings and fills the default_city list with a
 * current-location entry followed by the saved cities. It reacts to changes only while resumed,
 * because the listener is registered in onResume and removed in onPause. Changes are routed to
 * SettingsActivity. Notification switches ask for permissions and reschedule updates, language
 * sets the app language, and night mode restarts the activity.
 */
package app.settings;

import app.city.CityStorage;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;

import java.util.List;

import pl.telvonix.icm.pogoda.R;
import pl.telvonix.icm.pogoda.services.UpdateWorkerService;
import pl.telvonix.icm.pogoda.ui.SettingsActivity;

/**
 * The settings, kept in the default preferences. What a change needs from the activity
 * (permissions, language, restart) is handed to SettingsActivity.
 */
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_settings);

        // The default city is the current location or one of the saved cities.
        List cities = CityStorage.listCities(getActivity());
        // The list from CityStorage is changed in place, so it has to be mutable and hold
        // CharSequence items for the array cast below.
        cities.add(0, "CURRENT_LOCATION");
        CharSequence[] values = (CharSequence[]) cities.toArray(new CharSequence[0]);
        // names is a copy, so swapping its first entry for the readable label keeps the stored
        // value CURRENT_LOCATION in values.
        CharSequence[] names = values.clone();
        names[0] = getString(R.string.pref_current_location);
        ListPreference defaultCity = (ListPreference) findPreference("default_city");
        defaultCity.setEntries(names);
        defaultCity.setEntryValues(values);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    /**
     * Turns a switch off, e.g. a notification whose permission was refused.
     */
    public void disablePreference(String key) {
        ((TwoStatePreference) findPreference(key)).setChecked(false);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        SettingsActivity activity = (SettingsActivity) getActivity();
        // Turning a switch off skips the permission requests but still reaches scheduleUpdates, so
        // the schedule is rebuilt in both directions.
        if ("notification_current_weather".equals(key) || "notification_weather_alerts".equals(key)) {
            if (preferences.getBoolean(key, false)) {
                activity.requestNotificationPermission();
                // For the current location the notification needs location permissions.
                if (preferences.getString("default_city", "CURRENT_LOCATION").equals("CURRENT_LOCATION")) {
                    activity.ensureLocationPermission(key);
                }
            }
            UpdateWorkerService.scheduleUpdates(activity);
        } else if ("language".equals(key)) {
            // "lang_en" etc. carry the language code; "default_lang" follows the system.
            String language = preferences.getString(key, "default_lang");
            // substring(5) drops the five-character lang_ prefix, e.g. lang_en gives en. Any other
            // value takes the system language from Resources.getSystem rather than the app's own
            // configuration.
            activity.changeLanguage(language.startsWith("lang_") ? language.substring(5) : Resources.getSystem().getConfiguration().locale.getLanguage());
        } else if ("night_mode".equals(key)) {
            activity.restartActivity();
        }
    }
}
