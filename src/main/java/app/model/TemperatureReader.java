/*
 * Reads a StandardParam at a given time and rounds it to one decimal, e.g. 21.349 gives 21.3.
 */
package app.model;

import obdebex.StandardParam;

public class TemperatureReader {
	public TemperatureReader(StandardParam temperatureParam) {
		this.temperatureParam = temperatureParam;
	}

	public double valueAt(long time) {
		return Math.round(temperatureParam.valueAt(time) * 10) / 10.0;
	}

	private final StandardParam temperatureParam;
}
