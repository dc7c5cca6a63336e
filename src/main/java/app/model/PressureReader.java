package app.model;

import obdebex.StandardParam;

public class PressureReader {
	public PressureReader(StandardParam pressureParam) {
		this.pressureParam = pressureParam;
	}

	/**
	 * Rounds to one decimal, e.g. 1013.26 gives 1013.3.
	 */
	public double valueAt(long time) {
		return Math.round(pressureParam.valueAt(time) * 10) / 10.0;
	}

	private final StandardParam pressureParam;
}
