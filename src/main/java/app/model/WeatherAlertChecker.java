/*
 * Scans a WeatherSnapshot's hourly rainfall, storm and wind series for runs at or above fixed
 * thresholds, and records each run that is newer than the one last saved. All the work happens in
 * the constructor. checkAlerts reads the enabled alert kinds and the last saved window of each
 * kind from the default SharedPreferences. findAlertWindow then locates a run starting in the
 * startTime hour, and isNewerThanSaved compares that run's end with the saved end. saveAlert both
 * appends a "type|start|end" string and overwrites the saved window, after which callers read
 * getAlerts or hasAlerts.
 */
package app.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.telvonix.icm.pogoda.R;

public class WeatherAlertChecker {
	private final WeatherSnapshot snapshot;
	private final Context context;
	private final long startTime;
	/**
	 * Entries have the form "type|startMillis|endMillis". getAlerts returns this same list, not a
	 * copy.
	 */
	private final List alerts;

	public WeatherAlertChecker(Context context, WeatherSnapshot snapshot, long startTime) {
		this.snapshot = snapshot;
		this.context = context;
		this.startTime = startTime;

		alerts = new ArrayList();

		// This call comes last because checkAlerts and saveAlert read snapshot, context, startTime
		// and alerts, all of which are set above.
		checkAlerts();
	}

	/**
	 * Returns [start, end) in epoch millis for a run of hourly values at or above threshold, or null.
	 * Only the hour holding startTime can open a window, and it needs a following hour in the
	 * list. Example: startTime two hours after snapshot.modelUpdateTimestamp T,
	 * values [0,0,2,3,0], threshold 1.5 gives [T+2h, T+4h].
	 */
	private Long[] findAlertWindow(final List list, final double threshold) {
		// Hour index of startTime within the hourly series
		int startIndex = (int)(startTime - snapshot.modelUpdateTimestamp) / 3600000;
		int endIndex = startIndex + 1;

		if (endIndex < list.size()) {
			for (; startIndex < endIndex; startIndex++) {

				// Each element must be a Number, or the cast throws ClassCastException.
				if (((Number) list.get(startIndex)).doubleValue() >= threshold) {
					endIndex = startIndex;
					// The run ends at the first value below threshold or at the end of the list.
					// Because the test is written as !(value < threshold), a NaN value extends the
					// run.
					while (endIndex != list.size() && !(((Number) list.get(endIndex)).doubleValue() < threshold)) {
						endIndex++;
					}
					// Indices become epoch millis by adding whole hours to modelUpdateTimestamp.
					// The end is exclusive.
					return new Long[] { snapshot.modelUpdateTimestamp + 3600000 * startIndex, snapshot.modelUpdateTimestamp + 3600000 * endIndex };
				}

			}
		}

		return null;
	}

	/**
	 * Returns true only for a non-null window that ends after the end saved in savedString, which
	 * must have the "start|end" form that saveAlert stores. For example, a saved "0|0" with any
	 * window gives true. Equal ends give false, so the same window is not reported twice.
	 */
	private boolean isNewerThanSaved(String savedString, Long[] result) {
		boolean newAlert = false;
		if (result != null) {
			// Only the saved end is compared. The saved start is ignored.
			long savedTime = Long.parseLong(savedString.split("\\|")[1]);

			if (result[1] > savedTime) {
				newAlert = true;
			}
		}
		return newAlert;
	}

	private void checkAlerts() {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The "0|0" defaults make the first window found for each type count as new.
		final String alert0RainIntensity = preferences.getString("alert_saved_time_rainfalls_0mmph", "0|0");
		final String alert1RainIntensity = preferences.getString("alert_saved_time_rainfalls_1_5mmph", "0|0");
		final String alert1Storm = preferences.getString("alert_saved_time_storms_1", "0|0");
		final String alert2Storm = preferences.getString("alert_saved_time_storms_2", "0|0");
		final String alert3Storm = preferences.getString("alert_saved_time_storms_3", "0|0");
		final String alert11WindSpeed = preferences.getString("alert_saved_time_wind_11mps", "0|0");
		// If this preference was never stored, every value in R.array.nw_details_values counts as
		// enabled.
		Set<String> alertDetails = preferences.getStringSet("notification_weather_alert_details", new HashSet<String>(Arrays.asList(context.getResources().getStringArray(R.array.nw_details_values))));
		// The else-if chains check at most one rain threshold (0.1 before 1.5) and one storm level
		// (3, then 2, then 1). Wind is checked on its own.
		if (alertDetails.contains("rainfalls_0mmph")) {
			Long[] result = findAlertWindow(snapshot.rainfallHistory.getValues(), 0.1);
			if (isNewerThanSaved(alert0RainIntensity, result)) {
				saveAlert("rainfalls_0mmph", result);
			}
		} else if (alertDetails.contains("rainfalls_1_5mmph")) {
			Long[] result = findAlertWindow(snapshot.rainfallHistory.getValues(), 1.5);
			if (isNewerThanSaved(alert1RainIntensity, result)) {
				saveAlert("rainfalls_1_5mmph", result);
			}
		}
		if (alertDetails.contains("storms_3")) {
			Long[] result = findAlertWindow(snapshot.stormHistory.getStorms(), 3.0);
			if (isNewerThanSaved(alert3Storm, result)) {
				saveAlert("storms_3", result);
			}
		} else if (alertDetails.contains("storms_2")) {
			Long[] result = findAlertWindow(snapshot.stormHistory.getStorms(), 2.0);
			if (isNewerThanSaved(alert2Storm, result)) {
				saveAlert("storms_2", result);
			}
		} else if (alertDetails.contains("storms_1")) {
			Long[] result = findAlertWindow(snapshot.stormHistory.getStorms(), 1.0);
			if (isNewerThanSaved(alert1Storm, result)) {
				saveAlert("storms_1", result);
			}
		}
		if (alertDetails.contains("wind_11mps")) {
			Long[] result = findAlertWindow(snapshot.windHistory.getWindList(), 11.0);
			if (isNewerThanSaved(alert11WindSpeed, result)) {
				saveAlert("wind_11mps", result);
			}
		}
	}

	private void saveAlert(String type, Long[] alertTime) {
		alerts.add(type + "|" + alertTime[0] + "|" + alertTime[1]);
		// The key is "alert_saved_time_" + type, so each type passed here must match a key read in
		// checkAlerts. apply() updates the stored value in memory at once and writes it to disk in
		// the background.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("alert_saved_time_" + type, alertTime[0] + "|" + alertTime[1]).apply();
	}

	public List getAlerts() {
		return alerts;
	}

	public boolean hasAlerts() {
		return alerts.size() > 0;
	}
}
