package com.ibm.sterling.afc.cassandra.meta;

import com.datastax.driver.core.DataType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One column of a Cassandra table and where its value comes from in the relational row:
 * <ul>
 * <li>RelationalColumn: a column of the entity's table (or, with Join/JoinTable, of the row of
 * JoinTable whose primary key the entity's column Join holds);</li>
 * <li>Concat: further columns appended to it, comma-separated ("R1,PO,"; empty when all are
 * empty);</li>
 * <li>Values: a translation of relational values ("INFINITE=1,TRACKED=-1,*=1");</li>
 * <li>Default: the value used when the relational one is empty;</li>
 * <li>Entry children (map columns): map key and the relational column of its value.</li>
 * </ul>
 * Key is PARTITION or CLUSTERING for primary key columns.
 */
public class AttributeDef {

	/** Part of the partition key. */
	public static final String PARTITION = "PARTITION";
	/** Part of the clustering key. */
	public static final String CLUSTERING = "CLUSTERING";

	private final String name;
	private final DataType type;
	private final String key;
	private final String relationalColumn;
	private final String join;
	private final String joinTable;
	private final List<String> concat;
	private final Map<String, String> values;
	private final String defaultValue;
	private final Map<String, String> entries;

	AttributeDef(String name, DataType type, String key, String relationalColumn, String join, String joinTable,
			List<String> concat, Map<String, String> values, String defaultValue, Map<String, String> entries) {
		// name must not be null; SchemaUtils rejects a Column without Name before building one.
		// Lower case lets AttributeCollection match any case the caller asks in.
		this.name = name.toLowerCase();
		this.type = type;
		// Upper-cased so getKey compares with PARTITION and CLUSTERING by equals, though the
		// definition may write either case.
		this.key = key == null ? null : key.toUpperCase();
		// Relational names are upper-cased; getColNameForRelationalCol still compares them
		// ignoring case.
		this.relationalColumn = relationalColumn == null ? null : relationalColumn.toUpperCase();
		this.join = join == null ? null : join.toUpperCase();
		this.joinTable = joinTable == null ? null : joinTable.toUpperCase();
		// Empty instead of null, so isDirect and callers can test isEmpty without a null check.
		// concat and values are kept as passed; entries are copied.
		this.concat = concat == null ? Collections.<String>emptyList() : concat;
		this.values = values == null ? Collections.<String, String>emptyMap() : values;
		this.defaultValue = defaultValue;
		// The copy keeps later changes to the caller's map away from this column. Keys stay as
		// written, in their written order.
		this.entries = entries == null ? Collections.<String, String>emptyMap() : new LinkedHashMap<String, String>(entries);
	}

	/** The Cassandra column name (lower case). */
	public String getName() {
		return name;
	}

	/** The CQL type. */
	public DataType getType() {
		return type;
	}

	/** PARTITION, CLUSTERING, or null for a regular column. */
	public String getKey() {
		return key;
	}

	/** True for a partition or clustering key column. */
	public boolean isPrimaryKey() {
		return key != null;
	}

	/** True for a counter column. */
	public boolean isCounter() {
		// type must not be null.
		return type.getName() == DataType.Name.COUNTER;
	}

	/** True for a map column filled from several relational columns. */
	public boolean isMap() {
		return !entries.isEmpty();
	}

	/** The relational column the value comes from (of the joined table when there is a join), or null. */
	public String getRelationalColumn() {
		return relationalColumn;
	}

	/** The entity's column holding the primary key of the joined row, or null. */
	public String getJoin() {
		return join;
	}

	/** The joined table, or null. */
	public String getJoinTable() {
		return joinTable;
	}

	/** The relational columns appended to the value, comma-separated. */
	public List<String> getConcat() {
		return concat;
	}

	/** The translation of relational values (upper case; * for any other value). */
	public Map<String, String> getValues() {
		return values;
	}

	/** The value used when the relational one is empty, or null. */
	public String getDefaultValue() {
		return defaultValue;
	}

	/** Map key to relational column, for map columns. */
	public Map<String, String> getEntries() {
		return entries;
	}

	/**
	 * True when the column holds the relational column's own value unchanged, so a condition on
	 * that column can be put on this one.
	 */
	public boolean isDirect() {
		// A join, concat, translation or map entry changes the stored value, so a condition on the
		// relational column would not hold on this one. A Default does not count, since present
		// values are stored unchanged.
		return relationalColumn != null && join == null && concat.isEmpty() && values.isEmpty() && entries.isEmpty();
	}

	/** name type [key]. */
	public String toString() {
		return name + " " + type + (key == null ? "" : " " + key);
	}
}
