package com.pelmevel.ycp.datasecurity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The default data-security implementation class of each database operation (beforeList,
 * beforeInsert, ...). An operation is registered for the entity-level calls, and, with
 * bEntityLevel false, for the calls that work on a where clause instead of an entity.
 */
public class YCPDSExtensionPointRegistry {

	private static final YCPDSExtensionPointRegistry INSTANCE = new YCPDSExtensionPointRegistry();

	/**
	 * Two separate maps, so one operation name can map to different classes for entity calls and
	 * for where-clause calls.
	 */
	private final Map<String, String> entityLevel = new ConcurrentHashMap<String, String>();
	private final Map<String, String> queryLevel = new ConcurrentHashMap<String, String>();

	/**
	 * The single registry.
	 */
	public static YCPDSExtensionPointRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * Names the class run for an operation on entities.
	 */
	public void setDefaultImplementation(String operation, String className) {
		// This form registers only the entity level; the where-clause level needs bEntityLevel
		// false.
		setDefaultImplementation(operation, className, true);
	}

	/**
	 * Names the class run for an operation on entities (bEntityLevel true) or on where clauses.
	 */
	public void setDefaultImplementation(String operation, String className, boolean bEntityLevel) {
		(bEntityLevel ? entityLevel : queryLevel).put(operation, className);
	}

	/**
	 * The class named for an operation on entities (bEntityLevel true) or on where clauses, or
	 * null.
	 */
	public String getDefaultImplementation(String operation, boolean bEntityLevel) {
		// There is no fallback between levels. An operation registered only for entities gives
		// null for where clauses.
		return (bEntityLevel ? entityLevel : queryLevel).get(operation);
	}
}
