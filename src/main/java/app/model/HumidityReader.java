package app.model;

import obdebex.StandardParam;

public class HumidityReader {
	public HumidityReader(StandardParam humidityParam) {
		this.humidityParam = humidityParam;
	}

	/**
	 * Scales by 100 and rounds to a whole number, e.g. 0.456 gives 46.
	 */
	public int valueAt(long time) {
		return (int) Math.round(humidityParam.valueAt(time) * 100.0);
	}

	private final StandardParam humidityParam;
}
