package com.pelmevel.yfc.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values handed along with a document (template variables, event data).
 */
public class YFCDataBuf extends HashMap<String, Object> {

	/**
	 * An empty buffer.
	 */
	public YFCDataBuf() {
		super();
	}

	/**
	 * A buffer holding the map's entries.
	 */
	public YFCDataBuf(Map<String, ?> map) {
		super(map);
	}

	/**
	 * Sets a value.
	 */
	public YFCDataBuf append(String name, Object value) {
		put(name, value);
		// Returns this so that calls can be chained.
		return this;
	}

	/**
	 * Sets every entry of the map, replacing values of the same names.
	 */
	public YFCDataBuf append(Map<String, ?> values) {
		putAll(values);
		return this;
	}

	/**
	 * The string form of a value, or null.
	 */
	public String getValue(String name) {
		Object v = get(name);
		// A missing name and a null value both give null.
		return v == null ? null : v.toString();
	}
}
