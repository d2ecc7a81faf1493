package com.pelmevel.yfc.log;

import com.pelmevel.ycp.sys.admin.YCPLoggerImpl;

import org.apache.log4j.Level;

import java.util.ArrayList;
import java.util.List;

/**
 * The components whose trace the current thread runs under; their trace levels, set with
 * YCPLoggerImpl, turn on lower log levels for that thread.
 */
public class YFCLogRegistry {

	/**
	 * Keys "type:name" in the order they were added. Duplicates are kept, so entering a component
	 * twice takes two removes.
	 */
	private static final ThreadLocal<List<String>> ACTIVE = new ThreadLocal<List<String>>() {
		protected List<String> initialValue() {
			return new ArrayList<String>();
		}
	};

	/**
	 * Puts the current thread under the trace of a component.
	 */
	public static void add(String componentType, String componentName) {
		ACTIVE.get().add(componentType + ":" + componentName);
	}

	/**
	 * Takes the current thread out of the trace of a component.
	 */
	public static void remove(String componentType, String componentName) {
		// Removes the first matching key. A key that was never added leaves the list unchanged.
		ACTIVE.get().remove(componentType + ":" + componentName);
	}

	/**
	 * The component the current thread most recently came under ("type:name"), or "" when none.
	 */
	public static String getCurrentApi() {
		List<String> active = ACTIVE.get();
		// The last key added.
		return active.isEmpty() ? "" : active.get(active.size() - 1);
	}

	/**
	 * The lowest trace level of the components the current thread runs under, or OFF.
	 */
	static Level getThreadTraceLevel() {
		// OFF is the highest level, so any trace level that is set lowers it. Components with no
		// trace level (null) are skipped.
		Level lowest = Level.OFF;
		for (String key : ACTIVE.get()) {
			Level l = YCPLoggerImpl.getInstance().getTraceLevel(key);
			// Keeps the lowest level. For example, DEBUG and VERBOSE give VERBOSE.
			if (l != null && !l.isGreaterOrEqual(lowest) ) {
				lowest = l;
			}
		}
		return lowest;
	}
}
