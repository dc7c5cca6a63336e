package app.model;

import obdebex.TimeAggregatedParam;

public class UvIndexReader {
	public UvIndexReader(TimeAggregatedParam uvIndexParam) {
		this.uvIndexParam = uvIndexParam;
	}

	/**
	 * Takes the nearest aggregated value and rounds it to one decimal, e.g. 3.46 gives 3.5.
	 */
	public double valueAt(long time) { return Math.round(uvIndexParam.nearestValueAt(time) * 10) / 10.0; }

	private final TimeAggregatedParam uvIndexParam;
}
