package app.model;

import obdebex.StandardParam;

public class GustSpeedReader {
	public GustSpeedReader(StandardParam gustSpeedParam) {
		this.gustSpeedParam = gustSpeedParam;
	}

	/**
	 * Rounds to one decimal, e.g. 12.34 gives 12.3.
	 */
	public double valueAt(long time) {
		return Math.round(gustSpeedParam.valueAt(time) * 10) / 10.0;
	}

	private final StandardParam gustSpeedParam;
}
