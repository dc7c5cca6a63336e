/*
 * Reads maximum precipitation from a TimeAggregatedParam, using the aggregate nearest the time,
 * rounded to one decimal, e.g. 0.04 gives 0.0.
 */
package app.model;

import obdebex.TimeAggregatedParam;

public class PrecipitationMaxReader {
	public PrecipitationMaxReader(TimeAggregatedParam precipitationMaxParam) {
		this.precipitationMaxParam = precipitationMaxParam;
	}

	/**
	 * Takes the nearest aggregated value and rounds it to one decimal, e.g. 3.46 gives 3.5.
	 */
	public double valueAt(long time) { return Math.round(precipitationMaxParam.nearestValueAt(time) * 10) / 10.0; }

	private final TimeAggregatedParam precipitationMaxParam;
}
