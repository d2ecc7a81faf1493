/*
 * Writes an entity to its Cassandra table and reads rows back as entities. Both save methods first
 * stamp the audit columns on the entity, then build one column value at a time: value and
 * relationalValue take the entity's own column or a joined row, append the combined columns, map
 * the value and apply the default. CassandraValues then converts the result to the column's CQL
 * type. Each write builds a fresh map of joined rows, shared by all its columns. Every statement
 * goes through prepare, which caches one prepared statement per CQL text for the session it was
 * prepared on.
 */
package com.ibm.sterling.afc.cassandra;

import com.datastax.driver.core.BoundStatement;
import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.querybuilder.Delete;
import com.datastax.driver.core.querybuilder.Insert;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.datastax.driver.core.querybuilder.Select;
import com.datastax.driver.core.querybuilder.Update;
import com.ibm.sterling.afc.cassandra.meta.AttributeDef;
import com.ibm.sterling.afc.cassandra.meta.TableDef;
import com.pelmevel.tools.entityguru.generator.Attribute;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads and writes the Cassandra twin of an entity's table (its TableDef). Each write is one
 * statement sent at once, outside the context's transaction ("NoTran"): rows are upserted
 * (INSERT of every column; null values are left unset for a new row and cleared for an updated
 * one); counter tables are written by increments (a new row adds the entity's values, an updated
 * one adds the difference to the values stored). Columns filled from a joined table read that
 * row through the context.
 */
public class TableAccessor<DBI extends YFCEntity<? super DBI>> {

	private static YFCLogCategory cat = YFCLogCategory.instance(TableAccessor.class);

	private final Class<DBI> entityClass;
	private final TableDef tableDef;
	/**
	 * Keyed by the exact CQL text; the statements belong to preparedOn and are dropped when the
	 * session changes.
	 */
	private final Map<String, PreparedStatement> prepared = new ConcurrentHashMap<String, PreparedStatement>();
	/**
	 * Read and replaced only inside the synchronized prepare.
	 */
	private Session preparedOn;

	TableAccessor(Class<DBI> entityClass, TableDef tableDef) {
		this.entityClass = entityClass;
		this.tableDef = tableDef;
	}

	/** The Cassandra table of the entity. */
	public TableDef getTableDef() {
		return tableDef;
	}

	/** The entity class. */
	public Class<DBI> getEntityClass() {
		return entityClass;
	}

	/**
	 * Writes a new row for the entity (counter tables: adds its counter values).
	 */
	public void saveNoTranNew(YFCDBContext ctx, DBI entity) {
		// Stamping comes first so the timestamps and user and program ids it fills are both set on
		// the entity and picked up as column values by the write below.
		stamp(ctx, entity, true);
		if (tableDef.isCounterTable()) {
			incrementCounters(ctx, entity, false);
		} else {
			upsert(ctx, entity, false);
		}
	}

	/**
	 * Writes the entity's changed row (counter tables: brings the counters to its values).
	 */
	public void saveNoTranUpdated(YFCDBContext ctx, DBI entity) {
		stamp(ctx, entity, false);
		if (tableDef.isCounterTable()) {
			incrementCounters(ctx, entity, true);
		} else {
			upsert(ctx, entity, true);
		}
	}

	/**
	 * Deletes the entity's row.
	 */
	public void deleteNoTran(YFCDBContext ctx, DBI entity) {
		// Caches joined rows by join table and key, so several key columns from one joined row
		// cost a single select.
		Map<String, YFCEntity<?>> joined = new HashMap<String, YFCEntity<?>>();
		List<AttributeDef> pk = tableDef.getAttrs().getPrimaryKeyAttributes();
		Delete.Where delete = QueryBuilder.delete().from(tableDef.getKeyspace(), tableDef.getTableName()).where();
		List<Object> values = new ArrayList<Object>();
		for (AttributeDef a : pk) {
			delete.and(QueryBuilder.eq(a.getName(), QueryBuilder.bindMarker()));
			// toCqlKey stores an empty key as "", the epoch or 0, the same substitution the write
			// used, so the condition finds the row that write produced.
			values.add(keyValue(ctx, entity, a, joined));
		}
		execute(delete.getQueryString(), values);
	}

	/**
	 * The entities of the rows matching the conditions (columns filled from one relational column
	 * each, and map entries, are set; joined and combined values are not read back).
	 */
	public List<DBI> list(YFCDBContext ctx, WhereClause<DBI> where) {
		List<DBI> result = new ArrayList<DBI>();
		// getValues lists the values in condition order, which is the order of the bind markers in
		// getQueryString.
		for (Row row : execute(where.getQueryString(), where.getValues()).all()) {
			result.add(toEntity(ctx, row));
		}
		return result;
	}

	private void upsert(YFCDBContext ctx, DBI entity, boolean updated) {
		Map<String, YFCEntity<?>> joined = new HashMap<String, YFCEntity<?>>();
		Insert insert = QueryBuilder.insertInto(tableDef.getKeyspace(), tableDef.getTableName());
		List<Object> values = new ArrayList<Object>();
		// Index-aligned with values and with the insert's markers, which follow the order of
		// getAttrs; a false entry leaves that marker unbound.
		List<Boolean> set = new ArrayList<Boolean>();
		for (AttributeDef a : tableDef.getAttrs()) {
			insert.value(a.getName(), QueryBuilder.bindMarker());
			if (a.isPrimaryKey()) {
				values.add(keyValue(ctx, entity, a, joined));
				set.add(true);
			} else {
				Object v = value(ctx, entity, a, joined);
				values.add(v);
				// A null clears the column of an updated row when the entity holds that column.
				set.add(v != null || (updated && holds(entity, a)));
			}
		}
		// The same table always yields the same INSERT text, so it is prepared once per session.
		BoundStatement st = prepare(insert.getQueryString()).bind();
		for (int i = 0; i < values.size(); i++) {
			if (set.get(i)) {
				CassandraValues.bind(st, i, values.get(i));
			}
		}
		run(st);
	}

	private void incrementCounters(YFCDBContext ctx, DBI entity, boolean updated) {
		Map<String, YFCEntity<?>> joined = new HashMap<String, YFCEntity<?>>();
		List<AttributeDef> pk = tableDef.getAttrs().getPrimaryKeyAttributes();
		List<Object> keys = new ArrayList<Object>();
		for (AttributeDef a : pk) {
			keys.add(keyValue(ctx, entity, a, joined));
		}
		Map<String, Long> deltas = new LinkedHashMap<String, Long>();
		for (AttributeDef a : tableDef.getAttrs()) {
			if (a.isCounter()) {
				Object v = value(ctx, entity, a, joined);
				// toCql turns a counter value into a Long, so the cast holds; a null counter
				// counts as 0.
				deltas.put(a.getName(), v == null ? 0L : (Long) v);
			}
		}
		// For an update, the stored counters are read and subtracted, so the increment brings each
		// counter to the entity's value: stored 7, entity 10 gives 10 − 7 = 3. With no stored row
		// the full values are added.
		if (updated) {
			Select.Selection sel = QueryBuilder.select();
			for (String c : deltas.keySet()) {
				sel.column(c);
			}
			Select.Where where = sel.from(tableDef.getKeyspace(), tableDef.getTableName()).where();
			for (AttributeDef a : pk) {
				where.and(QueryBuilder.eq(a.getName(), QueryBuilder.bindMarker()));
			}
			// keys are in primary-key order, matching the markers added just above.
			Row row = execute(where.getQueryString(), keys).one();
			if (row != null) {
				for (Map.Entry<String, Long> d : deltas.entrySet()) {
					d.setValue(d.getValue() - (row.isNull(d.getKey()) ? 0L : row.getLong(d.getKey())));
				}
			}
		}
		Update update = QueryBuilder.update(tableDef.getKeyspace(), tableDef.getTableName());
		List<Object> values = new ArrayList<Object>();
		for (Map.Entry<String, Long> d : deltas.entrySet()) {
			update.with(QueryBuilder.incr(d.getKey(), QueryBuilder.bindMarker()));
			values.add(d.getValue());
		}
		Update.Where where = update.where();
		for (AttributeDef a : pk) {
			where.and(QueryBuilder.eq(a.getName(), QueryBuilder.bindMarker()));
		}
		// In the UPDATE the increment markers come before the key markers, so the keys are
		// appended after the deltas.
		values.addAll(keys);
		execute(where.getQueryString(), values);
	}

	/**
	 * Sets the standard columns the Cassandra table holds and the entity lacks, as a relational
	 * insert or update would.
	 */
	private void stamp(YFCDBContext ctx, DBI entity, boolean isNew) {
		// One instant for every stamped column, so a new row's CREATETS and MODIFYTS are equal.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		for (AttributeDef a : tableDef.getAttrs()) {
			List<String> cols = new ArrayList<String>();
			// A joined column's relational column belongs to the other table, so it is not stamped
			// on this entity; map entries are.
			if (a.getRelationalColumn() != null && a.getJoin() == null) {
				cols.add(a.getRelationalColumn());
			}
			cols.addAll(a.getEntries().values());
			for (String col : cols) {
				// Only a null column is filled; a value the entity already holds is kept.
				if (entity.getColumnValue(col) != null) {
					continue;
				}
				if ("MODIFYTS".equals(col) || (isNew && "CREATETS".equals(col))) {
					entity.setColumnValue(col, now);
				} else if ("MODIFYUSERID".equals(col) || (isNew && "CREATEUSERID".equals(col))) {
					entity.setColumnValue(col, ctx.getUserId());
				} else if ("MODIFYPROGID".equals(col) || (isNew && "CREATEPROGID".equals(col))) {
					entity.setColumnValue(col, ctx.getProgId());
				} else if (isNew && "LOCKID".equals(col)) {
					// LOCKID starts at 0 only for a new row.
					entity.setColumnValue(col, 0);
				}
			}
		}
	}

	private boolean holds(DBI entity, AttributeDef a) {
		if (a.isMap()) {
			return true;
		}
		// Containment, not a non-null value: a column the entity holds as null is bound and
		// cleared, while a column it never loaded stays unbound.
		return a.getJoin() == null && a.getRelationalColumn() != null && entity.getColumnValues().containsKey(a.getRelationalColumn());
	}

	private Object keyValue(YFCDBContext ctx, DBI entity, AttributeDef a, Map<String, YFCEntity<?>> joined) {
		return CassandraValues.toCqlKey(relationalValue(ctx, entity, a, joined), a.getType());
	}

	/**
	 * The value of a column for the entity, converted to its CQL type, or null.
	 */
	private Object value(YFCDBContext ctx, DBI entity, AttributeDef a, Map<String, YFCEntity<?>> joined) {
		if (a.isMap()) {
			Map<String, String> map = new LinkedHashMap<String, String>();
			for (Map.Entry<String, String> e : a.getEntries().entrySet()) {
				String s = CassandraValues.toText(entity.getColumnValue(e.getValue()));
				// A null entry is stored as "", which toRelational reads back as null.
				map.put(e.getKey(), s == null ? "" : s);
			}
			return map;
		}
		return CassandraValues.toCql(relationalValue(ctx, entity, a, joined), a.getType());
	}

	/**
	 * The relational value a column is filled from: the column of the entity or of its joined
	 * row, with the combined columns appended, the values translated and the default applied.
	 */
	private Object relationalValue(YFCDBContext ctx, DBI entity, AttributeDef a, Map<String, YFCEntity<?>> joined) {
		Object v = null;
		if (a.getJoin() != null) {
			YFCEntity<?> row = joinedRow(ctx, entity, a, joined);
			v = row == null ? null : row.getColumnValue(a.getRelationalColumn());
		} else if (a.getRelationalColumn() != null) {
			v = entity.getColumnValue(a.getRelationalColumn());
		}
		// The combined columns each add a comma and their text. For example v "A" with X null and
		// Y "B" gives "A,,B". When every part is empty only the commas remain, and their count
		// equals the number of combined columns, so the value becomes "".
		if (!a.getConcat().isEmpty()) {
			StringBuilder sb = new StringBuilder(CassandraValues.isEmpty(v) ? "" : CassandraValues.toText(v));
			for (String col : a.getConcat()) {
				Object part = entity.getColumnValue(col);
				sb.append(',').append(CassandraValues.isEmpty(part) ? "" : CassandraValues.toText(part));
			}
			v = sb.length() == a.getConcat().size() ? "" : sb.toString();
		}
		// Lookup is by trimmed upper-case text, with "*" as the fallback entry; when neither entry
		// exists the value is kept. Numbers are never mapped.
		if (!a.getValues().isEmpty() && v != null && !(v instanceof Number)) {
			String mapped = a.getValues().get(v.toString().trim().toUpperCase());
			if (mapped == null) {
				mapped = a.getValues().get("*");
			}
			v = mapped == null ? v : mapped;
		}
		// The default is applied after mapping, so a value mapped to blank text also takes the
		// default.
		if (CassandraValues.isEmpty(v) && a.getDefaultValue() != null) {
			v = a.getDefaultValue();
		}
		return v;
	}

	private YFCEntity<?> joinedRow(YFCDBContext ctx, DBI entity, AttributeDef a, Map<String, YFCEntity<?>> joined) {
		Object key = entity.getColumnValue(a.getJoin());
		// An empty join key gives no row, and the column's value is then null unless a combined
		// column or a default supplies one.
		if (CassandraValues.isEmpty(key)) {
			return null;
		}
		String cacheKey = a.getJoinTable() + "|" + key.toString().trim();
		if (!joined.containsKey(cacheKey)) {
			YFCEntityDBHome<?, ?> home = YFCEntityDBHome.lookupDBHome(a.getJoinTable());
			if (home == null) {
				throw new YFCException("YFC0001", "No DB home for " + a.getJoinTable() + " (column " + a.getName() + ")");
			}
			// A missing row is cached as null too; containsKey, not get, keeps it from being
			// selected again.
			joined.put(cacheKey, (YFCEntity<?>) home.selectWithPK(ctx, key.toString().trim()));
		}
		return joined.get(cacheKey);
	}

	@SuppressWarnings("unchecked")
	private DBI toEntity(YFCDBContext ctx, Row row) {
		DBI entity;
		try {
			// With no usable no-argument constructor, the home of the relational table creates the
			// entity.
			entity = entityClass.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			YFCEntityDBHome<?, ?> home = YFCEntityDBHome.lookupDBHome(tableDef.getRelationalTableName());
			entity = (DBI) home.newEntity();
		}
		Entity def = entity.getDBHomeInstance().getEntity();
		for (AttributeDef a : tableDef.getAttrs()) {
			Object v = CassandraValues.get(row, a.getName());
			if (a.isMap()) {
				Map<?, ?> map = v == null ? new HashMap<Object, Object>() : (Map<?, ?>) v;
				for (Map.Entry<String, String> e : a.getEntries().entrySet()) {
					Attribute rel = def.getAttributeByColumnName(e.getValue());
					entity.setColumnValue(e.getValue(), CassandraValues.toRelational(map.get(e.getKey()), rel));
				}
			} else if (a.isDirect()) {
				Attribute rel = def.getAttributeByColumnName(a.getRelationalColumn());
				entity.setColumnValue(a.getRelationalColumn(), CassandraValues.toRelational(v, rel));
			}
		}
		entity.setDBContext(ctx);
		// Marks the entity as read from storage, not as a new record.
		entity.setNewRecord(false);
		return entity;
	}

	private com.datastax.driver.core.ResultSet execute(String cql, List<Object> values) {
		BoundStatement st = prepare(cql).bind();
		for (int i = 0; i < values.size(); i++) {
			CassandraValues.bind(st, i, values.get(i));
		}
		return run(st);
	}

	private com.datastax.driver.core.ResultSet run(BoundStatement st) {
		if (cat.isDebugEnabled()) {
			cat.debug(st.preparedStatement().getQueryString());
		}
		return CassandraSessionManager.getSession().execute(st);
	}

	/**
	 * Synchronized so the session check, the clearing and the check-and-put of a statement happen
	 * together.
	 */
	private synchronized PreparedStatement prepare(String cql) {
		Session session = CassandraSessionManager.getSession();
		// After CassandraSessionManager reconnects it returns a new Session, and statements
		// prepared on the old one are discarded and prepared again.
		if (session != preparedOn) {
			prepared.clear();
			preparedOn = session;
		}
		PreparedStatement ps = prepared.get(cql);
		if (ps == null) {
			ps = session.prepare(cql);
			prepared.put(cql, ps);
		}
		return ps;
	}
}
