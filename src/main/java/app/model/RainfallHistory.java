/*
 * Exposes a TimeAggregatedParam in two forms: its raw data list, which WeatherAlertChecker scans
 * for rain alerts, and the value nearest a time, rounded to one decimal.
 */
package app.model;

import obdebex.TimeAggregatedParam;

import java.util.List;

public class RainfallHistory {
	public RainfallHistory(TimeAggregatedParam rainfallParam) {
		this.rainfallParam = rainfallParam;
	}

	/**
	 * Returns the raw series.
	 */
	public List getValues() {
		return rainfallParam.getData();
	}

	public double nearestValueAt(long time) {
		return Math.round(rainfallParam.nearestValueAt(time) * 10) / 10.0;
	}

	private final TimeAggregatedParam rainfallParam;
}
