package app.model;

import obdebex.TimeAggregatedParam;

public class SolarRadiationReader {
	public SolarRadiationReader(TimeAggregatedParam solarRadiationParam) {
		this.solarRadiationParam = solarRadiationParam;
	}

	/**
	 * Takes the nearest aggregated value and rounds it to one decimal, e.g. 512.34 gives 512.3.
	 */
	public double valueAt(long time) {
		return Math.round(solarRadiationParam.nearestValueAt(time) * 10) / 10.0;
	}

	private final TimeAggregatedParam solarRadiationParam;
}
