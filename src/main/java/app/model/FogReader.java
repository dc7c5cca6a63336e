/*
 * Reads a fog value from a StandardParam at a given time and returns it as a whole number after
 * scaling by 100.
 */
package app.model;

import obdebex.StandardParam;

public class FogReader {
	public FogReader(StandardParam fogParam) {
		this.fogParam = fogParam;
	}

	/**
	 * Scales by 100 and rounds to a whole number, e.g. 0.734 gives 73.
	 */
	public int valueAt(long time) {
		return (int) Math.round(fogParam.valueAt(time) * 100.0);
	}

	private final StandardParam fogParam;
}
