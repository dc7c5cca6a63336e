/*
 * Reads a StandardParam at a given time, divides it by 1000 and keeps three decimals, e.g. 12345.6
 * gives 12.346.
 */
package app.model;

import obdebex.StandardParam;

public class VisibilityReader {
	public VisibilityReader(StandardParam visibilityParam) {
		this.visibilityParam = visibilityParam;
	}

	public double valueAt(long time) {
		return Math.round(visibilityParam.valueAt(time) / 1000.0 * 1000) / 1000.0;
	}

	private final StandardParam visibilityParam;
}
