package com.pelmevel.yfc.statistics;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The statistics of one service and type: named totals and counts, written to the log
 * (category com.pelmevel.yfc.statistics) when the collector is notified.
 */
public class YFCStatisticsContext {

	private static YFCLogCategory cat = YFCLogCategory.instance(YFCStatisticsContext.class);

	private final String serviceName;
	private final String type;
	/**
	 * Concurrent maps of atomic counters, so threads add without locking.
	 */
	private final Map<String, AtomicLong> totals = new ConcurrentHashMap<String, AtomicLong>();
	private final Map<String, AtomicLong> counts = new ConcurrentHashMap<String, AtomicLong>();

	YFCStatisticsContext(String serviceName, String type) {
		this.serviceName = serviceName;
		this.type = type;
	}

	/**
	 * Adds a value to a named statistic.
	 */
	public void addToStatistic(String name, long value) {
		// The total and the count are updated separately, so a reader in between may see a count
		// one behind. Adding 5 and then 7 gives a total of 12 in 2 calls.
		totals.computeIfAbsent(name, k -> new AtomicLong()).addAndGet(value);
		counts.computeIfAbsent(name, k -> new AtomicLong()).incrementAndGet();
	}

	/**
	 * Adds a value to a named statistic, rounded to a whole number.
	 */
	public void addToStatistic(String name, double value) {
		// Math.round rounds half up: 2.5 gives 3, and -2.5 gives -2.
		addToStatistic(name, Math.round(value));
	}

	/**
	 * The total of a statistic.
	 */
	public long getTotal(String name) {
		AtomicLong t = totals.get(name);
		// An unknown name gives 0.
		return t == null ? 0 : t.get();
	}

	/**
	 * Hands the statistics to the collector: the log.
	 */
	public void notifyCollector() {
		// Checked once so that no lines are built when DEBUG is off.
		if (cat.isDebugEnabled()) {
			for (Map.Entry<String, AtomicLong> e : totals.entrySet()) {
				// Writes, for example, "type/service/name: total 12 in 2 calls". Totals are not
				// reset, so they add up across notifications.
				cat.debug(type + "/" + serviceName + "/" + e.getKey() + ": total " + e.getValue() + " in "
						+ counts.get(e.getKey()) + " calls");
			}
		}
	}
}
