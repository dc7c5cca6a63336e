/*
 * Reads a StandardParam at a given time, divides it by 100 and keeps one decimal, e.g. 101325
 * gives 1013.3.
 */
package app.model;

import obdebex.StandardParam;

public class PressureReader {
	public PressureReader(StandardParam pressureParam) {
		this.pressureParam = pressureParam;
	}

	public double valueAt(long time) {
		return Math.round(pressureParam.valueAt(time) / 100.0 * 10) / 10.0;
	}

	private final StandardParam pressureParam;
}
