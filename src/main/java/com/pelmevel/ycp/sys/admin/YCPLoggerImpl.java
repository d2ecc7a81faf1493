package com.pelmevel.ycp.sys.admin;

import com.pelmevel.yfc.log.YFCLogCategory;

import org.apache.log4j.Level;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the trace level set for each component (VERBOSE, DEBUG, SQLDEBUG, TIMER, ...).
 */
public class YCPLoggerImpl {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	private static final YCPLoggerImpl INSTANCE = new YCPLoggerImpl();
	private final Map<String, Level> levels = new ConcurrentHashMap<String, Level>();

	/**
	 * The single instance.
	 */
	public static YCPLoggerImpl getInstance() {
		return INSTANCE;
	}

	/**
	 * Sets the trace level of a component; an unknown or void level turns its trace off.
	 */
	public void setTraceLevel(String componentType, String componentName, String traceLevel) {
		// Keys read "type:name", for example "API:getOrderList"; getTraceLevel must be given a key
		// built the same way.
		String key = componentType + ":" + componentName;
		Level l = toLevel(traceLevel);
		// ConcurrentHashMap cannot hold a null value, so turning the trace off removes the entry.
		if (l == null) {
			levels.remove(key);
		} else {
			levels.put(key, l);
		}
	}

	/**
	 * The trace level of a component, keyed type:name, or null.
	 */
	public Level getTraceLevel(String key) {
		return levels.get(key);
	}

	private static Level toLevel(String s) {
		if (s == null) {
			return null;
		}
		// Case and surrounding spaces are ignored, so " debug " gives DEBUG.
		s = s.trim().toUpperCase();
		// TIMER gets the same level as VERBOSE.
		if ("VERBOSE".equals(s) || "TIMER".equals(s)) {
			return YFCLogCategory.VERBOSE;
		}
		if ("SQLDEBUG".equals(s)) {
			return YFCLogCategory.SQLDEBUG;
		}
		if ("DEBUG".equals(s)) {
			return Level.DEBUG;
		}
		return null;
	}
}
