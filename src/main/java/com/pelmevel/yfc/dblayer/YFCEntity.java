package com.pelmevel.yfc.dblayer;

import com.pelmevel.tools.entityguru.generator.Attribute;
import com.pelmevel.tools.entityguru.generator.Entity;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A row of an entity's table: its column values by column name. The generated classes are
 * typed getters and setters over these values.
 *
 * @param <T> the generated base type of the entity
 */
public abstract class YFCEntity<T> {

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private YFCDBContext dbContext;
	private boolean newRecord = true;

	/**
	 * The DB home of the entity's table.
	 */
	public abstract YFCEntityDBHome<? super T, ?> getDBHomeInstance();

	/**
	 * The entity's definition.
	 */
	public Entity getEntity() {
		return getDBHomeInstance().getEntity();
	}

	/**
	 * The table name.
	 */
	public String getTableName() {
		return getDBHomeInstance().getTableName();
	}

	/**
	 * The context the entity was read or written in.
	 */
	public YFCDBContext getDBContext() {
		return dbContext;
	}

	/**
	 * Sets the context the entity belongs to.
	 */
	public void setDBContext(YFCDBContext ctx) {
		this.dbContext = ctx;
	}

	/**
	 * Tells whether the entity was not read from the database.
	 */
	public boolean isNewRecord() {
		return newRecord;
	}

	void setNewRecord(boolean newRecord) {
		this.newRecord = newRecord;
	}

	/**
	 * The value of the (single) primary key column.
	 */
	public String getPrimaryKey() {
		Attribute[] pk = getEntity().getPrimaryKeyAttributes();
		return pk.length == 0 ? null : getString(pk[0].getColumnName());
	}

	/**
	 * The raw value of a column.
	 */
	public Object getColumnValue(String column) {
		return values.get(column);
	}

	/**
	 * Sets the raw value of a column.
	 */
	public void setColumnValue(String column, Object value) {
		values.put(column, value);
	}

	/**
	 * All column values read or set.
	 */
	public Map<String, Object> getColumnValues() {
		return values;
	}

	/**
	 * A column value as a string.
	 */
	protected String getString(String column) {
		Object v = values.get(column);
		if (v == null) {
			return null;
		}
		return v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : v.toString();
	}

	/**
	 * A column value as a double; 0 when null.
	 */
	protected double getDouble(String column) {
		Object v = values.get(column);
		return v == null ? 0 : v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(v.toString());
	}

	/**
	 * A column value as an int; 0 when null.
	 */
	protected int getInt(String column) {
		return (int) getDouble(column);
	}

	/**
	 * A column value as a long; 0 when null.
	 */
	protected long getLong(String column) {
		Object v = values.get(column);
		return v == null ? 0 : v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString());
	}

	/**
	 * A column value as a timestamp, or null.
	 */
	protected Timestamp getTimestamp(String column) {
		Object v = values.get(column);
		return v == null ? null : v instanceof Timestamp ? (Timestamp) v : Timestamp.valueOf(v.toString());
	}
}
