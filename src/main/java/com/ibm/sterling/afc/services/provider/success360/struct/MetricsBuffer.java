package com.ibm.sterling.afc.services.provider.success360.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * The metrics an extension reports, in the order they were appended.
 */
public class MetricsBuffer {

	private final List<Metric> metrics = new ArrayList<Metric>();

	/**
	 * Adds a metric.
	 */
	public void append(Metric metric) {
		metrics.add(metric);
	}

	/**
	 * The metrics appended.
	 */
	public List<Metric> getMetrics() {
		// Returns the live list, not a copy: changes made through it change the buffer.
		return metrics;
	}
}
