/*
 * Reads wind gust from a TimeAggregatedParam, using the aggregate nearest the time, rounded to one
 * decimal by scaling by 10, rounding and dividing back.
 */
package app.model;

import obdebex.TimeAggregatedParam;

public class WindGustReader {
	public WindGustReader(TimeAggregatedParam windGustParam) {
		this.windGustParam = windGustParam;
	}

	/**
	 * Takes the nearest aggregated value and rounds it to one decimal, e.g. 512.34 gives 512.3.
	 */
	public double valueAt(long time) {
		return Math.round(windGustParam.nearestValueAt(time) * 10) / 10.0;
	}

	private final TimeAggregatedParam windGustParam;
}
