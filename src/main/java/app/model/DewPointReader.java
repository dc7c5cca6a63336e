/*
 * Reads a StandardParam at a given time and rounds it to one decimal, e.g. 12.46 gives 12.5.
 */
package app.model;

import obdebex.StandardParam;

public class DewPointReader {
	public DewPointReader(StandardParam dewPointParam) {
		this.dewPointParam = dewPointParam;
	}

	public double valueAt(long time) {
		return Math.round(dewPointParam.valueAt(time) * 10) / 10.0;
	}

	private final StandardParam dewPointParam;
}
