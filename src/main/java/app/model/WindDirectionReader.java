/*
 * Reads a StandardParam at a given time and rounds it to a whole number, mapping 360 or more to 0.
 */
package app.model;

import obdebex.StandardParam;

public class WindDirectionReader {
	public WindDirectionReader(StandardParam windDirectionParam) {
		this.windDirectionParam = windDirectionParam;
	}

	public int valueAt(long time) {
		int direction = (int) Math.round(windDirectionParam.valueAt(time));
		// For example, 359.6 rounds to 360 and returns 0. Negative values pass through unchanged.
		if (direction < 360) {
			return direction;
		} else {
			return 0;
		}
	}

	private final StandardParam windDirectionParam;
}
