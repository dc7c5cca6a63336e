/*
 * Exposes a StandardParam as its raw data list, which alert checks scan, and as a value at a time
 * rounded to one decimal.
 */
package app.model;

import obdebex.StandardParam;

import java.util.List;

public class WindHistory {
	public WindHistory(StandardParam windHistoryParam) {
		this.windHistoryParam = windHistoryParam;
	}

	/**
	 * Raw series that WeatherAlertChecker tests against 11.0.
	 */
	public List getWindList() {
		return windHistoryParam.getData();
	}

	public double nearestValueAt(long time) {
		// Calls the parameter's valueAt, e.g. 10.96 gives 11.0.
		return Math.round(windHistoryParam.valueAt(time) * 10) / 10.0;
	}

	private final StandardParam windHistoryParam;
}
