/*
 * Reads a StandardParam at a given time, scales it by 100 and rounds to a whole number, e.g. 0.634
 * gives 63.
 */
package app.model;

import obdebex.StandardParam;

public class CloudCoverReader {
	public CloudCoverReader(StandardParam cloudCoverParam) {
		this.cloudCoverParam = cloudCoverParam;
	}

	public int valueAt(long time) {
		return (int) Math.round(cloudCoverParam.valueAt(time) * 100.0);
	}

	private final StandardParam cloudCoverParam;
}
