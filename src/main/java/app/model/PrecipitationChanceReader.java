/*
 * Reads precipitation chance from a TimeAggregatedParam, using the aggregate nearest the time, as
 * a whole number cast from long, e.g. 1.49 gives 1.
 */
package app.model;

import obdebex.TimeAggregatedParam;

public class PrecipitationChanceReader {
	public PrecipitationChanceReader(TimeAggregatedParam precipitationChanceParam) {
		this.precipitationChanceParam = precipitationChanceParam;
	}

	/**
	 * Takes the nearest aggregated value and rounds it to a whole number, e.g. 2.5 gives 3.
	 */
	public int valueAt(long time) {
		return (int) Math.round(precipitationChanceParam.nearestValueAt(time));
	}

	private final TimeAggregatedParam precipitationChanceParam;
}
