package com.pelmevel.yfc.cache;

import java.util.EventObject;

/**
 * A change to the rows of one table; the source is the DB home that wrote it.
 */
public class CacheChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String tableName;

	/**
	 * A change made by the given DB home to its table.
	 */
	public CacheChangeEvent(Object source, String tableName) {
		// EventObject throws IllegalArgumentException for a null source.
		super(source);
		this.tableName = tableName;
	}

	/**
	 * The table whose rows changed.
	 */
	public String getTableName() {
		return tableName;
	}
}
