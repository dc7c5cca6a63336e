/*
 * Reads a StandardParam at a given time and rounds it to one decimal, e.g. 71.35 gives 71.4.
 */
package app.model;

import obdebex.StandardParam;

public class HumidityReader {
	public HumidityReader(StandardParam humidityParam) {
		this.humidityParam = humidityParam;
	}

	public double valueAt(long time) {
		return Math.round(humidityParam.valueAt(time) * 10) / 10.0;
	}

	private final StandardParam humidityParam;
}
