/*
 * Exposes a TimeAggregatedParam in two forms: its raw data list, and the value nearest a time
 * rounded to a whole number, e.g. 2.5 gives 3.
 */
package app.model;

import obdebex.TimeAggregatedParam;

import java.util.List;

public class StormHistory {
	public StormHistory(TimeAggregatedParam stormParam) {
		this.stormParam = stormParam;
	}

	/**
	 * Raw series that WeatherAlertChecker tests against levels 1, 2 and 3.
	 */
	public List getStorms() {
		return stormParam.getData();
	}

	public int nearestValueAt(long time) {
		return (int) Math.round(stormParam.nearestValueAt(time));
	}

	private final TimeAggregatedParam stormParam;
}
