package app.model;

import obdebex.TimeAggregatedParam;

public class CeilingReader {
	public CeilingReader(TimeAggregatedParam ceilingParam) {
		this.ceilingParam = ceilingParam;
	}

	/**
	 * Takes the nearest aggregated value and rounds it to a whole number, e.g. 2.5 gives 3.
	 */
	public int valueAt(long time) {
		return (int) Math.round(ceilingParam.nearestValueAt(time));
	}

	private final TimeAggregatedParam ceilingParam;
}
