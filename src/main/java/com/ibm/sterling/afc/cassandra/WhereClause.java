package com.ibm.sterling.afc.cassandra;

import com.datastax.driver.core.querybuilder.Clause;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.datastax.driver.core.querybuilder.Select;
import com.ibm.sterling.afc.cassandra.meta.AttributeDef;
import com.ibm.sterling.afc.cassandra.meta.TableDef;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The conditions of a Cassandra query on one table, joined by AND. Conditions name Cassandra
 * columns (any case); each value is converted to the column's CQL type. The query is
 * SELECT * FROM keyspace.table WHERE ... ALLOW FILTERING (getQueryString, with one bind marker
 * per value of getValues); run it with TableAccessor.list.
 */
public class WhereClause<DBI extends YFCEntity<? super DBI>> {

	private final TableAccessor<DBI> accessor;
	private final List<Condition> conditions = new ArrayList<Condition>();

	/**
	 * One condition: column, operator (=, &gt;, &gt;=, &lt;, &lt;=, IN) and value (a List for IN).
	 */
	public static class Condition {
		private final String column;
		private final String operator;
		private final Object value;

		Condition(String column, String operator, Object value) {
			this.column = column;
			this.operator = operator;
			this.value = value;
		}

		/** The Cassandra column. */
		public String getColumn() {
			return column;
		}

		/** The operator. */
		public String getOperator() {
			return operator;
		}

		/** The value, converted to the column's type (a List for IN). */
		public Object getValue() {
			return value;
		}

		/** column operator value. */
		public String toString() {
			return column + " " + operator + " " + value;
		}
	}

	/**
	 * An empty clause (all rows) on the accessor's table.
	 */
	public WhereClause(TableAccessor<DBI> accessor) {
		this.accessor = accessor;
	}

	/** The accessor of the table the conditions apply to. */
	public TableAccessor<DBI> getTableAccessor() {
		return accessor;
	}

	/** The column equals the value. */
	public WhereClause<DBI> andEquals(String column, String value) {
		// A String for a numeric column is parsed, and text that is not a number throws
		// NumberFormatException.
		return add(column, "=", value);
	}

	/** The column equals the value. */
	public WhereClause<DBI> andEquals(String column, int value) {
		return add(column, "=", value);
	}

	/** The column equals the value. */
	public WhereClause<DBI> andEquals(String column, long value) {
		return add(column, "=", value);
	}

	/** The column equals the value. */
	public WhereClause<DBI> andEquals(String column, double value) {
		// A double compared with an INT or BIGINT column is truncated, so 2.9 matches 2.
		return add(column, "=", value);
	}

	/** The column equals the value. */
	public WhereClause<DBI> andEquals(String column, YDate value) {
		return add(column, "=", value);
	}

	/** The column equals the value. */
	public WhereClause<DBI> andEquals(String column, YTimestamp value) {
		return add(column, "=", value);
	}

	/** The column is greater than the value. */
	public WhereClause<DBI> andGreaterThan(String column, String value) {
		return add(column, ">", value);
	}

	/** The column is greater than the value. */
	public WhereClause<DBI> andGreaterThan(String column, int value) {
		return add(column, ">", value);
	}

	/** The column is greater than the value. */
	public WhereClause<DBI> andGreaterThan(String column, long value) {
		return add(column, ">", value);
	}

	/** The column is greater than the value. */
	public WhereClause<DBI> andGreaterThan(String column, double value) {
		return add(column, ">", value);
	}

	/** The column is greater than the value. */
	public WhereClause<DBI> andGreaterThan(String column, YDate value) {
		return add(column, ">", value);
	}

	/** The column is greater than the value. */
	public WhereClause<DBI> andGreaterThan(String column, YTimestamp value) {
		return add(column, ">", value);
	}

	/** The column is greater than or equal to the value. */
	public WhereClause<DBI> andGreaterThanEqual(String column, String value) {
		return add(column, ">=", value);
	}

	/** The column is greater than or equal to the value. */
	public WhereClause<DBI> andGreaterThanEqual(String column, int value) {
		return add(column, ">=", value);
	}

	/** The column is greater than or equal to the value. */
	public WhereClause<DBI> andGreaterThanEqual(String column, long value) {
		return add(column, ">=", value);
	}

	/** The column is greater than or equal to the value. */
	public WhereClause<DBI> andGreaterThanEqual(String column, double value) {
		return add(column, ">=", value);
	}

	/** The column is greater than or equal to the value. */
	public WhereClause<DBI> andGreaterThanEqual(String column, YDate value) {
		return add(column, ">=", value);
	}

	/** The column is greater than or equal to the value. */
	public WhereClause<DBI> andGreaterThanEqual(String column, YTimestamp value) {
		return add(column, ">=", value);
	}

	/** The column is less than the value. */
	public WhereClause<DBI> andLessThan(String column, String value) {
		return add(column, "<", value);
	}

	/** The column is less than the value. */
	public WhereClause<DBI> andLessThan(String column, int value) {
		return add(column, "<", value);
	}

	/** The column is less than the value. */
	public WhereClause<DBI> andLessThan(String column, long value) {
		return add(column, "<", value);
	}

	/** The column is less than the value. */
	public WhereClause<DBI> andLessThan(String column, double value) {
		return add(column, "<", value);
	}

	/** The column is less than the value. */
	public WhereClause<DBI> andLessThan(String column, YDate value) {
		return add(column, "<", value);
	}

	/** The column is less than the value. */
	public WhereClause<DBI> andLessThan(String column, YTimestamp value) {
		return add(column, "<", value);
	}

	/** The column is less than or equal to the value. */
	public WhereClause<DBI> andLessThanEqual(String column, String value) {
		return add(column, "<=", value);
	}

	/** The column is less than or equal to the value. */
	public WhereClause<DBI> andLessThanEqual(String column, int value) {
		return add(column, "<=", value);
	}

	/** The column is less than or equal to the value. */
	public WhereClause<DBI> andLessThanEqual(String column, long value) {
		return add(column, "<=", value);
	}

	/** The column is less than or equal to the value. */
	public WhereClause<DBI> andLessThanEqual(String column, double value) {
		return add(column, "<=", value);
	}

	/** The column is less than or equal to the value. */
	public WhereClause<DBI> andLessThanEqual(String column, YDate value) {
		return add(column, "<=", value);
	}

	/** The column is less than or equal to the value. */
	public WhereClause<DBI> andLessThanEqual(String column, YTimestamp value) {
		return add(column, "<=", value);
	}

	/**
	 * The column is one of the values.
	 */
	public WhereClause<DBI> andIn(String column, String[] values) {
		AttributeDef a = column(column);
		List<Object> converted = new ArrayList<Object>();
		for (String v : values) {
			// Each element is converted as a single value would be, so an element with no value
			// throws.
			converted.add(convert(a, v));
		}
		// IN is one condition whose value is the whole list, bound to a single marker.
		conditions.add(new Condition(a.getName(), "IN", Collections.unmodifiableList(converted)));
		return this;
	}

	/**
	 * The conditions, in the order they were added.
	 */
	public List<Condition> getConditions() {
		// This is a read-only view, and it shows conditions added later.
		return Collections.unmodifiableList(conditions);
	}

	/**
	 * The values of the query's bind markers, in order (a List for an IN condition).
	 */
	public List<Object> getValues() {
		List<Object> values = new ArrayList<Object>();
		for (Condition c : conditions) {
			// There is one value per condition, in the order the markers appear in the query.
			values.add(c.getValue());
		}
		return values;
	}

	/**
	 * The CQL query: SELECT * FROM keyspace.table [WHERE c1 = ? AND ...] ALLOW FILTERING.
	 */
	public String getQueryString() {
		TableDef def = accessor.getTableDef();
		// With no conditions the WHERE part is empty and the query reads every row.
		Select select = QueryBuilder.select().all().from(def.getKeyspace(), def.getTableName());
		Select.Where where = select.where();
		for (Condition c : conditions) {
			where.and(clause(c));
		}
		// ALLOW FILTERING lets conditions name columns outside the primary key, at the cost of
		// possibly scanning the table.
		return select.allowFiltering().getQueryString();
	}

	private static Clause clause(Condition c) {
		String col = c.getColumn();
		switch (c.getOperator()) {
		case "=":
			return QueryBuilder.eq(col, QueryBuilder.bindMarker());
		case ">":
			return QueryBuilder.gt(col, QueryBuilder.bindMarker());
		case ">=":
			return QueryBuilder.gte(col, QueryBuilder.bindMarker());
		case "<":
			return QueryBuilder.lt(col, QueryBuilder.bindMarker());
		case "<=":
			return QueryBuilder.lte(col, QueryBuilder.bindMarker());
		default:
			// Every operator not matched above is IN. Besides the fixed operators of add, only
			// andIn adds conditions.
			return QueryBuilder.in(col, QueryBuilder.bindMarker());
		}
	}

	/** The query and its values. */
	public String toString() {
		return getQueryString() + " " + getValues();
	}

	private WhereClause<DBI> add(String column, String operator, Object value) {
		AttributeDef a = column(column);
		// The condition keeps the attribute's own name rather than the caller's spelling of it.
		conditions.add(new Condition(a.getName(), operator, convert(a, value)));
		return this;
	}

	private AttributeDef column(String column) {
		// An unknown column fails at once, and the error lists the table's columns.
		AttributeDef a = accessor.getTableDef().getAttrs().getAttribute(column);
		if (a == null) {
			throw new YFCException("YFC0001", "Table " + accessor.getTableDef().getTableName() + " has no column "
					+ column + " (columns: " + Arrays.toString(accessor.getTableDef().getAttrs().getAttributes().toArray()) + ")");
		}
		return a;
	}

	private static Object convert(AttributeDef a, Object value) {
		// Key columns take the empty-key forms, so a blank text key compares to "", which is how
		// such rows were written.
		Object v = a.isPrimaryKey() ? CassandraValues.toCqlKey(value, a.getType()) : CassandraValues.toCql(value, a.getType());
		if (v == null) {
			// A blank value for a non-key column that is not text converts to null and fails here.
			throw new YFCException("YFC0001", "No value for condition on " + a.getName());
		}
		return v;
	}
}
