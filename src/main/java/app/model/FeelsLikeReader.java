/*
 * Reads a StandardParam at a given time and rounds it to one decimal, e.g. -3.24 gives -3.2.
 */
package app.model;

import obdebex.StandardParam;

public class FeelsLikeReader {
	public FeelsLikeReader(StandardParam feelsLikeParam) {
		this.feelsLikeParam = feelsLikeParam;
	}

	public double valueAt(long time) {
		return Math.round(feelsLikeParam.valueAt(time) * 10) / 10.0;
	}

	private final StandardParam feelsLikeParam;
}
