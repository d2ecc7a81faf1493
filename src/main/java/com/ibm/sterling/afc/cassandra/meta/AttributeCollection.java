package com.ibm.sterling.afc.cassandra.meta;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The columns of a Cassandra table, in their defined order, with the relational column each
 * one is filled from.
 */
public class AttributeCollection implements Iterable<AttributeDef> {

	/**
	 * Keyed by the lower-cased column name, in definition order. A later column of the same name
	 * replaces the earlier one but keeps the earlier one's position.
	 */
	private final Map<String, AttributeDef> byName = new LinkedHashMap<String, AttributeDef>();

	AttributeCollection(List<AttributeDef> attrs) {
		for (AttributeDef a : attrs) {
			byName.put(a.getName(), a);
		}
	}

	/**
	 * The Cassandra column holding the given relational column's value unchanged, or null when
	 * the table has none (the column is not mapped, or only into a map, a join or a combined
	 * value).
	 */
	public String getColNameForRelationalCol(String relationalColumn) {
		if (relationalColumn == null) {
			return null;
		}
		for (AttributeDef a : byName.values()) {
			// isDirect ensures a relational column is present, so equalsIgnoreCase never runs on
			// null. The first direct match in definition order wins.
			if (a.isDirect() && a.getRelationalColumn().equalsIgnoreCase(relationalColumn)) {
				return a.getName();
			}
		}
		return null;
	}

	/**
	 * A column by its Cassandra name (any case), or null.
	 */
	public AttributeDef getAttribute(String name) {
		// Lower-casing matches the keys, so "Org_Code" finds org_code.
		return name == null ? null : byName.get(name.toLowerCase());
	}

	/**
	 * All columns.
	 */
	public Collection<AttributeDef> getAttributes() {
		return Collections.unmodifiableCollection(byName.values());
	}

	/**
	 * The primary key columns: partition key, then clustering key, in their defined order.
	 */
	public List<AttributeDef> getPrimaryKeyAttributes() {
		// Two passes put every partition column before every clustering column, however the
		// definition interleaves them.
		List<AttributeDef> pk = new ArrayList<AttributeDef>();
		for (AttributeDef a : byName.values()) {
			if (AttributeDef.PARTITION.equals(a.getKey())) {
				pk.add(a);
			}
		}
		for (AttributeDef a : byName.values()) {
			if (AttributeDef.CLUSTERING.equals(a.getKey())) {
				pk.add(a);
			}
		}
		return pk;
	}

	/** The number of columns. */
	public int size() {
		return byName.size();
	}

	/** The columns, in their defined order. */
	public Iterator<AttributeDef> iterator() {
		return getAttributes().iterator();
	}
}
