/*
 * Stand-in for com.ibm.afc.collections.Row, outside code not served by any registry: a
 * replacement written from its callers (the rule cache managers in ysc.config).
 */
package com.ibm.afc.collections;

/**
 * One row of a {@link Table}: the stored object and the key values it was indexed under.
 */
public class Row<T> {

	private final T object;
	private final String[] values;

	Row(T object, String[] values) {
		this.object = object;
		this.values = values;
	}

	/** The stored object. */
	public T getObject() {
		return object;
	}

	/** The value of a column of the table, or null. */
	public String getValue(int column) {
		return values[column];
	}
}
