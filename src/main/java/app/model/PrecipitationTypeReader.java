/*
 * Wraps the TimeAggregatedParam for precipitation type. The field is private and set only by the
 * constructor.
 */
package app.model;

import obdebex.TimeAggregatedParam;

/**
 * Only stores the parameter and offers no read method.
 */
public class PrecipitationTypeReader {
	public PrecipitationTypeReader(TimeAggregatedParam precipitationTypeParam) {
		this.precipitationTypeParam = precipitationTypeParam;
	}

	private final TimeAggregatedParam precipitationTypeParam;
}
