package com.pelmevel.yfc.dblayer;

import com.pelmevel.tools.entityguru.generator.Attribute;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Builds the text of a WHERE clause with its values bound as parameters: each append adds
 * text, and a value condition adds "column op ?" and the value. Conjunctions are added by the
 * caller (appendAND, appendOR).
 */
public class PLTQueryBuilder {

	/**
	 * The condition text. Each ? in it matches, in order, one entry of bindings.
	 */
	private final StringBuilder text = new StringBuilder();
	private final List<Object> bindings = new ArrayList<Object>();
	/**
	 * ORDER BY is kept apart from the text so getWhereClause can always put it after the
	 * condition, whatever is appended later.
	 */
	private final StringBuilder orderBy = new StringBuilder();
	private YFCEntityDBHome<?, ?> dbHome;
	private final boolean appendWhere;

	/**
	 * A builder for a WHERE clause.
	 */
	public PLTQueryBuilder() {
		this(null, true);
	}

	/**
	 * A builder whose text is a WHERE clause (true) or a fragment to append to another (false).
	 */
	public PLTQueryBuilder(boolean appendWhere) {
		this(null, appendWhere);
	}

	/**
	 * A builder for a WHERE clause on the table of a DB home.
	 */
	public PLTQueryBuilder(YFCEntityDBHome<?, ?> dbHome) {
		this(dbHome, true);
	}

	/**
	 * A builder on the table of a DB home, as a WHERE clause or a fragment.
	 */
	public PLTQueryBuilder(YFCEntityDBHome<?, ?> dbHome, boolean appendWhere) {
		this.dbHome = dbHome;
		this.appendWhere = appendWhere;
	}

	/**
	 * A copy of another builder: its text, values and order.
	 */
	public PLTQueryBuilder(PLTQueryBuilder other) {
		// The binding list is new, but the bound value objects are the same ones other holds.
		this(other.dbHome, other.appendWhere);
		text.append(other.text);
		bindings.addAll(other.bindings);
		orderBy.append(other.orderBy);
	}

	/**
	 * Empties the builder: its text, values and order, for building another clause.
	 */
	public void clear() {
		// dbHome and appendWhere are kept, so the builder stays on the same table.
		text.setLength(0);
		bindings.clear();
		orderBy.setLength(0);
	}

	/**
	 * A copy of this builder (see the copy constructor).
	 */
	public PLTQueryBuilder clone() {
		return new PLTQueryBuilder(this);
	}

	/**
	 * Sets the DB home whose table the conditions are on.
	 */
	public void setCurrentDBHome(YFCEntityDBHome<?, ?> dbHome) {
		this.dbHome = dbHome;
	}

	/**
	 * The DB home the builder was made for, or null.
	 */
	public YFCEntityDBHome<?, ?> getDBHome() {
		return dbHome;
	}

	/**
	 * Appends plain SQL text; text put right after WHERE, AND or OR is kept apart from it by a
	 * space.
	 */
	public PLTQueryBuilder append(String sql) {
		String t = text.toString();
		// Only these three keywords get a separating space. Any other text is joined as it is, so
		// a caller must give its own leading space.
		if ((t.endsWith(" WHERE") || t.endsWith(" AND") || t.endsWith(" OR")) && sql.length() > 0
				&& !Character.isWhitespace(sql.charAt(0))) {
			text.append(' ');
		}
		text.append(sql);
		return this;
	}

	/**
	 * Appends the text and values of another builder.
	 */
	public PLTQueryBuilder append(PLTQueryBuilder other) {
		return appendQueryBuilder(other);
	}

	/**
	 * Appends the text and values of another builder; a WHERE clause builder appended right after
	 * "FROM table" is put in with its WHERE.
	 */
	public PLTQueryBuilder appendQueryBuilder(PLTQueryBuilder other) {
		if (other != null) {
			String o = other.text.toString().trim();
			// This holds only for a non-empty WHERE-clause builder whose text does not open with
			// WHERE, appended to text that ends in "FROM name". The check is case-insensitive.
			if (other.appendWhere && o.length() > 0 && !o.toUpperCase().startsWith("WHERE")
					&& text.toString().matches("(?is).*\\bFROM\\s+\\w+\\s*")) {
				text.append(" WHERE");
			}
			// A space is always put first, so the two texts never run together.
			text.append(' ').append(other.text);
			bindings.addAll(other.bindings);
			orderBy.append(other.orderBy);
		}
		return this;
	}

	private PLTQueryBuilder appendCondition(String column, String op, Object value) {
		// op is written verbatim. The value is always bound and never written into the text.
		text.append(' ').append(column).append(' ').append(op).append(" ?");
		bindings.add(value);
		return this;
	}

	/**
	 * Appends "column op ?" bound to a string value.
	 */
	public PLTQueryBuilder appendString(String column, String op, String value) {
		return appendCondition(column, op, value);
	}

	/**
	 * Appends "column op ?" bound to a whole number.
	 */
	public PLTQueryBuilder appendLong(String column, String op, long value) {
		return appendCondition(column, op, value);
	}

	/**
	 * Appends "column op ?" bound to a whole number.
	 */
	public PLTQueryBuilder appendInteger(String column, String op, int value) {
		return appendCondition(column, op, value);
	}

	/**
	 * Appends "column op ?" bound to a decimal number.
	 */
	public PLTQueryBuilder appendDouble(String column, String op, double value) {
		return appendCondition(column, op, value);
	}

	/**
	 * Appends "column op ?" bound to a date and time.
	 */
	public PLTQueryBuilder appendYTimestamp(String column, String op, Date value) {
		// The value is rewrapped as a plain java.sql.Timestamp, so the driver receives the JDBC
		// type itself rather than a subclass.
		return appendCondition(column, op, value == null ? null : new Timestamp(value.getTime()));
	}

	/**
	 * Appends "column op ?" bound to the date: a timestamp (YTimestamp, YFCDate) with its time,
	 * a plain date as its day, at midnight.
	 */
	public PLTQueryBuilder appendYDate(String column, String op, YDate value) {
		// YTimestamp and its subclass YTime keep their time. A plain YDate is bound at midnight of
		// its day.
		return appendCondition(column, op, value == null ? null
				: new Timestamp(value instanceof YTimestamp ? value.getTime() : YDate.newDate(value).getTime()));
	}

	/**
	 * Appends "column IN (?, ...)" bound to the values; an empty list matches nothing.
	 */
	public PLTQueryBuilder appendStringForIN(String column, String[] values) {
		return appendDatatypeForIN(null, column, values, "String", false);
	}

	/**
	 * Appends "column IN (?, ...)" for a column of the given DB home's table.
	 */
	public PLTQueryBuilder appendStringForIN(YFCEntityDBHome<?, ?> dbHome, String column, String[] values) {
		setCurrentDBHome(dbHome);
		return appendStringForIN(column, values);
	}

	/**
	 * Appends "column IN (?, ...)" bound to the values; an empty list matches nothing.
	 */
	public PLTQueryBuilder appendStringForIN(String column, Collection<String> values) {
		return appendStringForIN(column, values.toArray(new String[values.size()]));
	}

	/**
	 * Appends "column IN (?, ...)" bound to the integer values; an empty list matches nothing.
	 */
	public PLTQueryBuilder appendIntegerForIN(String column, Integer[] values) {
		return appendDatatypeForIN(null, column, values, "Integer", false);
	}

	/**
	 * Appends "[alias.]column [NOT] IN (?, ...)" bound to the values, read as the named type
	 * (String, Long, Integer, Double); an empty list matches nothing (or everything with NOT).
	 */
	public PLTQueryBuilder appendDatatypeForIN(String alias, String column, Object[] values, String type, boolean notIn) {
		// An empty or null alias leaves the column unqualified.
		String col = alias == null || alias.length() == 0 ? column : alias + "." + column;
		if (values == null || values.length == 0) {
			// SQL does not allow an empty IN list. "1 = 2" is always false and "1 = 1" is always
			// true, which matches what IN and NOT IN over no values would mean.
			text.append(notIn ? " 1 = 1" : " 1 = 2");
			return this;
		}
		text.append(' ').append(col).append(notIn ? " NOT IN (" : " IN (");
		for (int i = 0; i < values.length; i++) {
			text.append(i > 0 ? ", ?" : "?");
			// Each value is converted to the named type. For Long, Integer or Double, a value that
			// is not a number throws NumberFormatException here.
			bindings.add(convert(values[i], type));
		}
		text.append(')');
		return this;
	}

	private static Object convert(Object v, String type) {
		// A null value is bound as null. A null type leaves the value as it is.
		if (v == null || type == null) {
			return v;
		}
		if ("Long".equalsIgnoreCase(type)) {
			return Long.valueOf(v.toString());
		}
		if ("Integer".equalsIgnoreCase(type) || "int".equalsIgnoreCase(type)) {
			return Integer.valueOf(v.toString());
		}
		if ("Double".equalsIgnoreCase(type)) {
			return Double.valueOf(v.toString());
		}
		// Any other type name, String included, is bound as the value's text.
		return v.toString();
	}

	/**
	 * Appends "column IS NULL OR column = ' '" in parentheses; a column the DB home knows to be a
	 * number or date is void when NULL.
	 */
	public PLTQueryBuilder appendVoid(String column) {
		// Numbers and dates cannot hold blank text, so they are only compared with NULL.
		if (!isTextColumn(column)) {
			text.append(" ").append(column).append(" IS NULL");
			return this;
		}
		// Both a single space and an empty string count as void, along with NULL.
		text.append(" (").append(column).append(" IS NULL OR ").append(column).append(" = ' ' OR ").append(column)
				.append(" = '')");
		return this;
	}

	/**
	 * Appends "column IS NOT NULL AND column &lt;&gt; ' '" in parentheses; a column the DB home
	 * knows to be a number or date is not void when NOT NULL.
	 */
	public PLTQueryBuilder appendNotVoid(String column) {
		if (!isTextColumn(column)) {
			text.append(" ").append(column).append(" IS NOT NULL");
			return this;
		}
		text.append(" (").append(column).append(" IS NOT NULL AND ").append(column).append(" <> ' ' AND ")
				.append(column).append(" <> '')");
		return this;
	}

	private boolean isTextColumn(String column) {
		Attribute a = dbHome == null ? null : dbHome.getEntity().getAttributeByColumnName(column);
		// With no DB home, or a column it does not know, the column is treated as text.
		return a == null || !(a.isNumeric() || a.isTimestamp());
	}

	/** Appends WHERE. */
	public PLTQueryBuilder appendWHERE() {
		text.append(" WHERE");
		return this;
	}

	/** Appends AND. */
	public PLTQueryBuilder appendAND() {
		text.append(" AND");
		return this;
	}

	/** Appends OR. */
	public PLTQueryBuilder appendOR() {
		text.append(" OR");
		return this;
	}

	/** Appends an opening parenthesis. */
	public PLTQueryBuilder appendOpenParenthesis() {
		text.append(" (");
		return this;
	}

	/** Appends a closing parenthesis. */
	public PLTQueryBuilder appendCloseParenthesis() {
		text.append(" )");
		return this;
	}

	/**
	 * Appends GROUP BY and the columns.
	 */
	public PLTQueryBuilder appendGroupBy(String columns) {
		text.append(" GROUP BY ").append(columns.trim());
		return this;
	}

	/**
	 * Sets the ORDER BY columns, which always stand after the condition; a leading ORDER BY in
	 * the text is dropped.
	 */
	public PLTQueryBuilder appendOrderBy(String columns) {
		// Repeated calls are joined with commas. For example, "A" then "ORDER BY B" gives "A, B".
		orderBy.append(orderBy.length() == 0 ? "" : ", ").append(columns.trim().replaceFirst("(?i)^ORDER BY ", ""));
		return this;
	}

	/**
	 * Tells whether any condition text was added.
	 */
	public boolean hasQueryAdded() {
		return text.toString().trim().length() > 0;
	}

	/**
	 * Tells whether the builder's text is a WHERE clause rather than a fragment.
	 */
	public boolean isAppendWhere() {
		return appendWhere;
	}

	/**
	 * The clause to put after a SELECT's FROM: " WHERE condition ORDER BY ...", WHERE not
	 * repeated when the text already opens with it.
	 */
	public String getWhereClause() {
		String t = text.toString().trim();
		StringBuilder sb = new StringBuilder();
		if (t.length() > 0) {
			// WHERE is added only to a WHERE-clause builder whose text does not already open with
			// it. A fragment is written as it is.
			sb.append(t.toUpperCase().startsWith("WHERE") || !appendWhere ? " " : " WHERE ").append(t);
		}
		if (orderBy.length() > 0) {
			sb.append(" ORDER BY ").append(orderBy);
		}
		return sb.toString();
	}

	/**
	 * The bound values, in order.
	 */
	public List<Object> getBindings() {
		return bindings;
	}

	/**
	 * Binds the values to a statement, starting at the given parameter index; returns the next
	 * free index.
	 */
	public int bind(PreparedStatement ps, int start) throws SQLException {
		int i = start;
		for (Object v : bindings) {
			if (v == null) {
				// Every null is bound with type VARCHAR, whatever the column's type.
				ps.setNull(i++, Types.VARCHAR);
			} else {
				ps.setObject(i++, v);
			}
		}
		return i;
	}

	/**
	 * The clause with its values written in, for logs.
	 */
	public String getReadableWhereClause() {
		return getReadableWhereClause(false);
	}

	/**
	 * The clause with its values written in; with escape, quotes inside text values are doubled,
	 * nulls are written NULL and dates as TIMESTAMP('...'), so the result runs as SQL.
	 */
	public String getReadableWhereClause(boolean escape) {
		String clause = getWhereClause();
		StringBuilder sb = new StringBuilder();
		int b = 0;
		for (int i = 0; i < clause.length(); i++) {
			char c = clause.charAt(i);
			// Every ? in the clause takes the next value in order, including a ? inside literal
			// text. Placeholders left over once the values run out stay as ?.
			if (c == '?' && b < bindings.size()) {
				Object v = bindings.get(b++);
				// Numbers are written unquoted in both modes.
				if (v instanceof Number) {
					sb.append(v);
				} else if (!escape) {
					sb.append("'" + v + "'");
				} else {
					// Timestamp.toString writes yyyy-mm-dd hh:mm:ss.fffffffff, and
					// TIMESTAMP('...') reads that form.
					sb.append(v == null ? "NULL" : v instanceof Date ? "TIMESTAMP('" + new Timestamp(((Date) v).getTime()) + "')"
							: "'" + String.valueOf(v).replace("'", "''") + "'");
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public String toString() {
		return getReadableWhereClause();
	}
}
