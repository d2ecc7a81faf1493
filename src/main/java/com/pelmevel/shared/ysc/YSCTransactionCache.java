package com.pelmevel.shared.ysc;

import java.util.HashMap;
import java.util.Map;

/**
 * The ysc module's cache for one transaction of a context: objects kept here live until the
 * transaction is committed or rolled back (see YSCFactory.getCache).
 */
public class YSCTransactionCache {

	private final Map<Class<?>, Object> singletons = new HashMap<Class<?>, Object>();

	/**
	 * The object registered for the class in this transaction, or null.
	 */
	public Object getTransactionSingleton(Class<?> cls) {
		return singletons.get(cls);
	}

	/**
	 * Registers the one object of the class for this transaction, replacing any earlier one.
	 */
	public void registerTransactionSingleton(Class<?> cls, Object singleton) {
		singletons.put(cls, singleton);
	}
}
