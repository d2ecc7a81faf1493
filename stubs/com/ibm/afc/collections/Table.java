/*
 * Stand-in for com.ibm.afc.collections.Table, outside code not served by any registry: a small
 * in-memory table written from its callers (the rule cache managers in ysc.config), queried the
 * way they query it.
 */
package com.ibm.afc.collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An in-memory table of objects, each added with one string value per column. get takes a query
 * of column=value conditions joined by "&amp;" or " AND " and returns the rows matching all of them
 * (every row for an empty query).
 */
public class Table<T> {

	private final String name;
	private final String[] columns;
	private final List<Row<T>> rows = new ArrayList<Row<T>>();

	public Table(String name, String[] columns) {
		this.name = name;
		this.columns = columns.clone();
	}

	/** Adds an object with its column values, in the order of the table's columns. */
	public synchronized void add(T object, String[] values) {
		if (values.length != columns.length) {
			throw new IllegalArgumentException(name + ": expected " + columns.length + " values");
		}
		rows.add(new Row<T>(object, values.clone()));
	}

	/** The rows matching the query. */
	public synchronized List<Row<T>> get(String query) {
		List<int[]> cols = new ArrayList<int[]>();
		List<String> vals = new ArrayList<String>();
		if (query != null && query.trim().length() > 0) {
			for (String cond : query.split("&| (?i:AND) ")) {
				int eq = cond.indexOf('=');
				if (eq < 0) {
					throw new IllegalArgumentException("Bad condition in query: " + cond);
				}
				String col = cond.substring(0, eq).trim();
				int idx = -1;
				for (int i = 0; i < columns.length; i++) {
					if (columns[i].equals(col)) {
						idx = i;
					}
				}
				if (idx < 0) {
					throw new IllegalArgumentException(name + " has no column " + col);
				}
				cols.add(new int[] { idx });
				vals.add(cond.substring(eq + 1).trim());
			}
		}
		List<Row<T>> result = new ArrayList<Row<T>>();
		for (Row<T> r : rows) {
			boolean match = true;
			for (int i = 0; i < cols.size() && match; i++) {
				match = vals.get(i).equals(r.getValue(cols.get(i)[0]));
			}
			if (match) {
				result.add(r);
			}
		}
		return Collections.unmodifiableList(result);
	}
}
