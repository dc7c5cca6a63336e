package app.model;

import obdebex.StandardParam;

public class SnowfallReader {
	public SnowfallReader(StandardParam snowfallParam) {
		this.snowfallParam = snowfallParam;
	}

	public double valueAt(long time) {
		// Divides by 1000, then rounds to a thousandth, e.g. 2345 gives 2.345.
		return Math.round(snowfallParam.valueAt(time) / 1000.0 * 1000) / 1000.0;
	}

	private final StandardParam snowfallParam;
}
