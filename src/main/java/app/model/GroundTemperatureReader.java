/*
 * Reads ground temperature from a StandardParam at a given time, rounded to one decimal. Halves
 * round upward, e.g. -3.25 gives -3.2.
 */
package app.model;

import obdebex.StandardParam;

public class GroundTemperatureReader {
	public GroundTemperatureReader(StandardParam groundTemperatureParam) {
		this.groundTemperatureParam = groundTemperatureParam;
	}

	/**
	 * Rounds to one decimal, e.g. 9.96 gives 10.0.
	 */
	public double valueAt(long time) {
		return Math.round(groundTemperatureParam.valueAt(time) * 10) / 10.0;
	}

	private final StandardParam groundTemperatureParam;
}
