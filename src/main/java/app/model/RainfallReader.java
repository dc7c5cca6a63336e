package app.model;

import obdebex.StandardParam;

public class RainfallReader {
	public RainfallReader(StandardParam rainfallParam) {
		this.rainfallParam = rainfallParam;
	}

	/**
	 * Divides by 100, then rounds to one decimal, e.g. 1234 gives 12.3.
	 */
	public double valueAt(long time) {
		return Math.round(rainfallParam.valueAt(time) / 100.0 * 10) / 10.0;
	}

	private final StandardParam rainfallParam;
}
