package app.model;

import obdebex.TimeAggregatedParam;

/**
 * Only stores the parameter and offers no read method.
 */
public class VisibilityReader {
	public VisibilityReader(TimeAggregatedParam mVisibilityParam) {
		this.mVisibilityParam = mVisibilityParam;
	}

	private final TimeAggregatedParam mVisibilityParam;
}
