package com.pelmevel.ycp.core.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The transaction cache class of each module code (YSC, YCM, ...), named by string and loaded
 * only when a module's cache is asked for.
 */
public class YCPTransactionCacheManager {

	/**
	 * Concurrent so registration and lookup may run on different threads. Registering a module
	 * again replaces its class name.
	 */
	private static final Map<String, String> classes = new ConcurrentHashMap<String, String>();

	/**
	 * Names the transaction cache class of a module.
	 */
	public static void addTransactionCacheClass(String module, String className) {
		classes.put(module, className);
	}

	/**
	 * The transaction cache class name of a module, or null.
	 */
	public static String getTransactionCacheClass(String module) {
		return classes.get(module);
	}
}
