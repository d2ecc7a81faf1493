package com.ibm.sterling.afc.services.provider.success360;

import com.ibm.sterling.afc.services.provider.success360.struct.MetricsBuffer;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.date.YDate;

import java.util.List;

/**
 * A source of usage metrics that the metrics collector reads.
 */
public interface MetricExtractionExtension {

	/**
	 * The names of the metrics the extension reports.
	 */
	List<String> getMetricNames();

	/**
	 * The metrics as of the date (for a time-bound extension, of that day).
	 */
	MetricsBuffer getMetrics(YFSContext ctx, YDate date);

	/**
	 * Tells whether the metrics belong to a day rather than to the present state.
	 */
	boolean isTimebound();
}
