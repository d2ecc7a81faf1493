package com.pelmevel.yfc.statistics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out the statistics context of a service and type, one per pair in the process.
 */
public class YFCStatisticsContextFactory {

	private static final Map<String, YFCStatisticsContext> CONTEXTS = new ConcurrentHashMap<String, YFCStatisticsContext>();

	/**
	 * The process's general statistics context.
	 */
	public static YFCStatisticsContext getContext() {
		// The pair Default/Default, which is the same context getTypedContext returns for it.
		return getTypedContext("Default", "Default");
	}

	/**
	 * The statistics context of the service and type.
	 */
	public static YFCStatisticsContext getTypedContext(String serviceName, String type) {
		// Keyed "type/serviceName". computeIfAbsent creates at most one context per key, even
		// under concurrent calls.
		return CONTEXTS.computeIfAbsent(type + "/" + serviceName, k -> new YFCStatisticsContext(serviceName, type));
	}
}
