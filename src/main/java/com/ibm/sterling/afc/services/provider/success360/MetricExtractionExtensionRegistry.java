package com.ibm.sterling.afc.services.provider.success360;

import com.ibm.sterling.afc.services.provider.success360.struct.Metric;
import com.ibm.sterling.afc.services.provider.success360.struct.MetricsBuffer;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.date.YDate;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The metric extensions registered by name, and the collector that reads them all.
 */
public class MetricExtractionExtensionRegistry {

	private static final MetricExtractionExtensionRegistry INSTANCE = new MetricExtractionExtensionRegistry();
	/**
	 * Sorted by name, which sets the order collectMetrics reads in. The map rejects null names and
	 * extensions.
	 */
	private final Map<String, MetricExtractionExtension> extensions = new ConcurrentSkipListMap<String, MetricExtractionExtension>();

	/**
	 * The single registry.
	 */
	public static MetricExtractionExtensionRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * Registers an extension under a name; a later one of the same name replaces it.
	 */
	public void registerExtension(String name, MetricExtractionExtension extension) {
		extensions.put(name, extension);
	}

	/**
	 * Collects the metrics of every registered extension as of the date, in name order.
	 */
	public MetricsBuffer collectMetrics(YFSContext ctx, YDate date) {
		// Metrics of the same name from two extensions both appear. An exception from one
		// extension ends the whole collection.
		MetricsBuffer all = new MetricsBuffer();
		for (MetricExtractionExtension e : extensions.values()) {
			// getMetrics must not return null.
			for (Metric m : e.getMetrics(ctx, date).getMetrics()) {
				all.append(m);
			}
		}
		return all;
	}
}
