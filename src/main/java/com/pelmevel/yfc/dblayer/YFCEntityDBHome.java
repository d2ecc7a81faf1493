package com.pelmevel.yfc.dblayer;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.entityguru.generator.Attribute;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.cache.CacheChangeEvent;
import com.pelmevel.yfc.cache.CacheChangeListener;
import com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The home of one table: reads, counts, inserts, updates and deletes its rows as entities, with
 * the conditions of a PLTQueryBuilder. The generated DB homes name the table and the entity
 * class.
 *
 * @param <B> the generated base type of the entity, which the writes take
 * @param <E> the entity class the reads return
 */
public abstract class YFCEntityDBHome<B extends YFCEntity<?>, E extends B> {

	private static YFCLogCategory cat = YFCLogCategory.instance(YFCEntityDBHome.class);
	private static final AtomicInteger KEY_SEQ = new AtomicInteger();

	private final String tableName;
	private Class<? extends E> entityClass;

	/** The extension point names this home fires after a row is inserted, updated, deleted. */
	public final String EP_AFTER_DB_INSERT = "dbclasses." + getClass().getSimpleName() + ".AFTER_DB_INSERT";
	public final String EP_AFTER_DB_UPDATE = "dbclasses." + getClass().getSimpleName() + ".AFTER_DB_UPDATE";
	public final String EP_AFTER_DB_DELETE = "dbclasses." + getClass().getSimpleName() + ".AFTER_DB_DELETE";
	private final Map<YFCDBContext, List<Object[]>> batches = Collections.synchronizedMap(new WeakHashMap<YFCDBContext, List<Object[]>>());
	private final List<CacheChangeListener> cacheChangeListeners = new CopyOnWriteArrayList<CacheChangeListener>();

	/**
	 * A home for a table whose rows are made as entities of the given class.
	 */
	protected YFCEntityDBHome(String tableName, Class<? extends E> entityClass) {
		this.tableName = tableName;
		this.entityClass = entityClass;
	}

	/**
	 * The entity definition of the table.
	 */
	public Entity getEntity() {
		Entity e = YFCEntityRepositoryImpl.getInstance().getEntityFromTableName(tableName);
		if (e == null) {
			throw new YFCException("YFC0001", "No entity definition for " + tableName);
		}
		return e;
	}

	/** The table name. */
	public String getTableName() {
		return tableName;
	}

	/**
	 * The table's code: its table name (such as YFS_INVENTORY_AUDIT), as the callers qualify
	 * columns and name tables in SQL with it.
	 */
	public String getTableCode() {
		return tableName;
	}

	/** The table types the table can be placed in: the one its definition gives. */
	public String[] getSupportedTableTypes() {
		return new String[] { getEntity().getTableType() };
	}

	/** The XML name of the entity. */
	public String getXMLName() {
		return getEntity().getXMLName();
	}

	/**
	 * The column of an XML attribute name; a column name is returned as it is.
	 */
	public String getColumnName(String name) {
		Attribute a = getEntity().getAttrForXMLName(name);
		return a != null ? a.getColumnName() : name;
	}

	/**
	 * The attribute of the column, or null.
	 */
	public Attribute getAttributeForColumnName(String columnName) {
		return getEntity().getAttributeByColumnName(columnName);
	}

	/**
	 * The XML names of the entity's attributes.
	 */
	public List<String> getAttributeNames() {
		List<String> names = new ArrayList<String>();
		for (Attribute a : getEntity().getAttributes()) {
			names.add(a.getXMLName());
		}
		return names;
	}

	/**
	 * The column definition of an XML attribute name, or null when the entity has no such
	 * attribute.
	 */
	public Attribute getAttribute(String xmlName) {
		return getEntity().getAttrForXMLName(xmlName);
	}

	/**
	 * The ORDER BY columns (without the keywords) of an element whose OrderBy child lists
	 * Attribute elements with Name (an XML name) and Desc (Y for descending); empty when none.
	 */
	public String getOrderByClause(com.pelmevel.yfc.dom.YFCElement elem) {
		StringBuilder sb = new StringBuilder();
		com.pelmevel.yfc.dom.YFCElement orderBy = elem == null ? null : elem.getChildElement("OrderBy");
		if (orderBy != null) {
			for (com.pelmevel.yfc.dom.YFCElement a : orderBy.getChildren()) {
				sb.append(sb.length() == 0 ? "" : ", ").append(getColumnName(a.getAttribute("Name").trim()));
				if (a.getBooleanAttribute("Desc", false)) {
					sb.append(" DESC");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * The rows matching the condition, at most maxRows of them, read without waiting for other
	 * sessions' changes (this database reads committed rows; the context's isolation applies).
	 */
	public List<E> listWithWhereUnCommited(YFCDBContext ctx, PLTQueryBuilder qb, int maxRows) {
		return listWithWhere(ctx, qb, maxRows);
	}

	/**
	 * The XML names of the primary key columns.
	 */
	public String[] getPrimaryKeyAttrNames() {
		Attribute[] pk = getEntity().getPrimaryKeyAttributes();
		String[] names = new String[pk.length];
		for (int i = 0; i < pk.length; i++) {
			names[i] = pk[i].getXMLName();
		}
		return names;
	}

	/**
	 * Makes the home return entities of another class (a custom bean of the entity).
	 */
	public void setEntityClass(Class<? extends E> entityClass) {
		this.entityClass = entityClass;
	}

	/**
	 * A new, empty entity of the home's class.
	 */
	public E newEntity() {
		try {
			return entityClass.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new YFCException(e, "YFC0001", "Cannot create " + entityClass.getName());
		}
	}

	/**
	 * The rows matching the condition, at most maxRows of them.
	 */
	public List<E> listWithWhere(YFCDBContext ctx, PLTQueryBuilder qb, int maxRows) {
		List<E> list = new ArrayList<E>();
		listWithWhere(ctx, qb, list, maxRows, null);
		return list;
	}

	/**
	 * The rows matching a WHERE clause given as SQL text, at most maxRows of them.
	 */
	public List<E> listWithWhere(YFCDBContext ctx, String whereClause, int maxRows) {
		PLTQueryBuilder qb = new PLTQueryBuilder(this);
		if (whereClause != null) {
			qb.append(whereClause);
		}
		return listWithWhere(ctx, qb, maxRows);
	}

	/**
	 * The rows matching a WHERE clause given as SQL text, at most maxRows of them, reading only
	 * the columns of the given XML names.
	 */
	public List<E> listWithWhere(YFCDBContext ctx, String whereClause, int maxRows, Set<String> xmlNames) {
		PLTQueryBuilder qb = new PLTQueryBuilder(this);
		if (whereClause != null) {
			qb.append(whereClause);
		}
		return listWithWhere(ctx, qb, maxRows, xmlNames);
	}

	/**
	 * The rows matching the condition, at most maxRows of them, reading every column but the
	 * housekeeping ones (Createts, Modifyts, Createuserid, ..., Lockid); those are read on first use.
	 */
	public List<E> listWithWhereWithoutHKFields(YFCDBContext ctx, PLTQueryBuilder qb, int maxRows) {
		Set<String> xmlNames = new java.util.HashSet<String>();
		for (Attribute a : getEntity().getAttributes()) {
			if (!java.util.Arrays.asList(Entity.STANDARD_COLUMNS).contains(a.getColumnName().toUpperCase())) {
				xmlNames.add(a.getXMLName());
			}
		}
		return listWithWhere(ctx, qb, maxRows, xmlNames);
	}

	/**
	 * A date written as a timestamp string, yyyy-MM-dd'T'HH:mm:ss.
	 */
	public static String formatTimestamp(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
	}

	/**
	 * The rows matching the condition, at most maxRows of them, reading only the columns of the
	 * given XML names; the other columns are read on first use.
	 */
	public List<E> listWithWhere(YFCDBContext ctx, PLTQueryBuilder qb, int maxRows, Set<String> xmlNames) {
		List<E> list = new ArrayList<E>();
		listWithWhere(ctx, qb, list, maxRows, xmlNames);
		return list;
	}

	/**
	 * Adds the rows matching the condition, at most maxRows of them, to the list.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void listWithWhere(YFCDBContext ctx, PLTQueryBuilder qb, List list, int maxRows) {
		listWithWhere(ctx, qb, list, maxRows, null);
	}

	/**
	 * Adds the rows matching the condition, in the given ORDER BY text's order, at most maxRows
	 * of them, to the list.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void listWithWhere(YFCDBContext ctx, PLTQueryBuilder qb, String orderBy, List list, int maxRows) {
		PLTQueryBuilder ordered = new PLTQueryBuilder(qb);
		ordered.appendOrderBy(orderBy.trim().replaceFirst("(?i)^ORDER BY ", ""));
		listWithWhere(ctx, ordered, list, maxRows, null);
	}

	/**
	 * Adds the rows matching the condition, at most maxRows of them, to the list, reading only
	 * the columns of the given XML names (all when null); the other columns are read on first
	 * use.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void listEntitiesWithWhereClause(YFCDBContext ctx, PLTQueryBuilder qb, List list, int maxRows, Set<String> xmlNames) {
		listWithWhere(ctx, qb, list, maxRows, xmlNames);
	}

	/**
	 * The rows matching the condition (values bound), at most maxRows of them, reading only the
	 * columns of the given XML names (all when null).
	 */
	public List<E> listEntitiesWithWhereClausePS(YFCDBContext ctx, PLTQueryBuilder qb, int maxRows, Set<String> xmlNames) {
		return listWithWhere(ctx, qb, maxRows, xmlNames);
	}

	private String selectList(Set<String> xmlNames) {
		if (xmlNames == null) {
			return "*";
		}
		StringBuilder sb = new StringBuilder();
		for (Attribute a : getEntity().getPrimaryKeyAttributes()) {
			sb.append(sb.length() > 0 ? ", " : "").append(a.getColumnName());
		}
		for (String n : xmlNames) {
			Attribute a = getEntity().getAttrForXMLName(n);
			if (a != null && !a.isPrimaryKey()) {
				sb.append(", ").append(a.getColumnName());
			}
		}
		return sb.toString();
	}

	@SuppressWarnings("rawtypes")
	private void listWithWhere(YFCDBContext ctx, PLTQueryBuilder qb, List list, int maxRows, Set<String> xmlNames) {
		listWithWhere(ctx, qb, list, maxRows, xmlNames, false);
	}

	/**
	 * With forUpdate the rows read are locked until the context's transaction ends; another
	 * transaction's locking read of them waits until then.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void listWithWhere(YFCDBContext ctx, PLTQueryBuilder qb, List list, int maxRows, Set<String> xmlNames, boolean forUpdate) {
		qb = applyDataSecurity(ctx, maxRows == 1 ? "beforeSelect" : "beforeList", null, qb);
		String sql = "SELECT " + selectList(xmlNames) + " FROM " + tableName + (qb == null ? "" : qb.getWhereClause())
				+ (forUpdate ? " FOR UPDATE WITH RS" : "");
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
			if (qb != null) {
				qb.bind(ps, 1);
			}
			if (maxRows > 0 && maxRows < Integer.MAX_VALUE) {
				ps.setMaxRows(maxRows);
			}
			if (cat.isSqldebugEnabled()) {
				cat.sqldebug(qb == null ? sql : "SELECT * FROM " + tableName + qb.getReadableWhereClause());
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					E e = getObjectFromRS(ctx, rs);
					((YFCEntity<?>) e).setComplete(xmlNames == null);
					list.add(e);
				}
			}
		} catch (SQLException e) {
			throw new YFCDBException(e, sql);
		}
	}

	/**
	 * The first row matching the condition, or null.
	 */
	public E selectWithWhere(YFCDBContext ctx, PLTQueryBuilder qb) {
		List<E> list = listWithWhere(ctx, qb, 1);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The first row matching the condition, or null. With forUpdate the row is locked until the
	 * context's transaction ends; this database has no read that does not wait, so a row locked
	 * elsewhere is waited for up to its lock timeout either way.
	 */
	public E selectWithWhere(YFCDBContext ctx, PLTQueryBuilder qb, boolean forUpdate, boolean wait) {
		return selectEntityWithWhereClause(ctx, qb, forUpdate, wait, null);
	}

	/**
	 * The first row matching the condition, reading only the columns of the given XML names
	 * (all when null), or null; with forUpdate it is locked as selectWithWhere locks it.
	 */
	@SuppressWarnings("unchecked")
	public E selectEntityWithWhereClause(YFCDBContext ctx, PLTQueryBuilder qb, boolean forUpdate, boolean wait, Set<String> xmlNames) {
		List<E> list = new ArrayList<E>();
		listWithWhere(ctx, qb, list, 1, xmlNames, forUpdate);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The row with the given primary key values, or null.
	 */
	public E selectWithPK(YFCDBContext ctx, Object... keys) {
		return selectWithWhere(ctx, getPKClause(keys));
	}

	/**
	 * The row whose primary key is given by the element's attributes (their XML names), or null.
	 */
	public E selectWithKey(YFCDBContext ctx, com.pelmevel.yfc.dom.YFCElement keyElem) {
		String[] names = getPrimaryKeyAttrNames();
		Object[] keys = new Object[names.length];
		Attribute[] pk = getEntity().getPrimaryKeyAttributes();
		for (int i = 0; i < names.length; i++) {
			keys[i] = keyElem.getAttribute(names[i]);
			// date keys are written in XML form; the column takes a timestamp
			if (pk[i].isTimestamp() && !isVoid(keys[i])) {
				keys[i] = new Timestamp(new com.pelmevel.yfc.util.YFCDate((String) keys[i]).getTime());
			}
		}
		return selectWithPK(ctx, keys);
	}

	/**
	 * The row with the given primary key values, or null.
	 */
	public E selectEntityWithPK(YFCDBContext ctx, Object... keys) {
		return selectWithPK(ctx, keys);
	}

	/**
	 * The row with the given primary key, locked for update, or null.
	 */
	public E selectWithPKForUpd(YFCDBContext ctx, Object... keys) {
		return selectWithWhere(ctx, getPKClause(keys), true, true);
	}

	/**
	 * The row with the given primary key, locked for update waiting for the lock, or null.
	 */
	public E selectWithPKForUpdWait(YFCDBContext ctx, Object... keys) {
		return selectWithWhere(ctx, getPKClause(keys), true, true);
	}

	/**
	 * A new entity of the home's class in the context.
	 */
	public E newEntityInstance(YFCDBContext ctx) {
		E e = newEntity();
		((YFCEntity<?>) e).setDBContext(ctx);
		return e;
	}

	/**
	 * Queues the entity's update until executeBatch.
	 */
	public void addToBatch(YFCDBContext ctx, YFCEntity<?> e) {
		batches.computeIfAbsent(ctx, k -> new ArrayList<Object[]>()).add(new Object[] { "update", e });
	}

	/**
	 * Queues the entity's insert until executeBatch.
	 */
	public void addToBatchForInsert(YFCDBContext ctx, YFCEntity<?> e) {
		batches.computeIfAbsent(ctx, k -> new ArrayList<Object[]>()).add(new Object[] { "insert", e });
	}

	/**
	 * Queues the entity's delete until executeBatch.
	 */
	public void addToBatchForDelete(YFCDBContext ctx, YFCEntity<?> e) {
		batches.computeIfAbsent(ctx, k -> new ArrayList<Object[]>()).add(new Object[] { "delete", e });
	}

	/**
	 * Writes the inserts, updates and deletes queued in the context, in the order they came.
	 */
	@SuppressWarnings("unchecked")
	public void executeBatch(YFCDBContext ctx) {
		List<Object[]> l = batches.remove(ctx);
		if (l != null) {
			for (Object[] op : l) {
				B e = (B) op[1];
				if ("insert".equals(op[0])) {
					insert(ctx, e);
				} else if ("delete".equals(op[0])) {
					delete(ctx, e);
				} else {
					update(ctx, e);
				}
			}
		}
	}

	/**
	 * The entity name the other tables refer to this one by: its XML name.
	 */
	public String getEntityName() {
		return getEntity().getXMLName();
	}

	/**
	 * The column holding the owning enterprise, or null.
	 */
	public String getEnterpriseColName() {
		return getEntity().getEnterpriseColumnName();
	}

	/**
	 * The column holding the organization that owns a configuration row (the definition's
	 * OrgColumnName), or null.
	 */
	public String getOrgColumnName() {
		return getEntity().getOrgColumnName();
	}

	/**
	 * The column holding the node of node-level configuration rows (the definition's
	 * NodeColumnName), or null.
	 */
	public String getNodeColumnName() {
		return getEntity().getNodeColumnName();
	}

	/**
	 * The XML name of a list of the entity: its XML name followed by List.
	 */
	public String getListXMLName() {
		return getXMLName() + "List";
	}

	/**
	 * A string made safe to stand inside quotes in SQL text: each single quote doubled.
	 */
	public static String fixDBString(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * The XML name of the enterprise column, or null.
	 */
	public String getEnterpriseColXMLName() {
		Attribute a = getEntity().getAttributeByColumnName(getEnterpriseColName());
		return a == null ? null : a.getXMLName();
	}

	/**
	 * Tells whether a search index is defined for the entity (it has an index template).
	 */
	public boolean isUsedForIndexing() {
		return getIndexTemplate(getXMLName()) != null;
	}

	/**
	 * The index template of an index (template/index/indexName.xml): the entity XML the index
	 * holds, or null when the index is not defined.
	 */
	public static YFCDocument getIndexTemplate(String indexName) {
		try (InputStream in = YFCEntityDBHome.class.getClassLoader().getResourceAsStream("template/index/" + indexName + ".xml")) {
			return in == null ? null : YFCDocument.getDocumentFor(in);
		} catch (IOException e) {
			throw new YFCException(e);
		}
	}

	/**
	 * The DB home of a table.
	 */
	@SuppressWarnings("rawtypes")
	public static YFCEntityDBHome lookupDBHome(String tableName) {
		Entity e = YFCEntityRepositoryImpl.getInstance().getEntityFromTableName(tableName);
		return e == null ? null : e.getDBHomeInstance();
	}

	private PLTQueryBuilder getPKClause(Object... keys) {
		Attribute[] pk = getEntity().getPrimaryKeyAttributes();
		PLTQueryBuilder qb = new PLTQueryBuilder(this);
		for (int i = 0; i < pk.length; i++) {
			if (i > 0) {
				qb.appendAND();
			}
			qb.appendString(pk[i].getColumnName(), "=", keys[i] == null ? null : keys[i].toString());
		}
		return qb;
	}

	/**
	 * The condition (without WHERE) made of the attributes of an element that name columns of
	 * the table, joined by AND. A column is compared for equality unless the attribute
	 * &lt;Name&gt;QryType names another comparison (NE, GT, GE, LT, LE).
	 * DATERANGE and BETWEEN take their bounds from From&lt;Name&gt; and To&lt;Name&gt;, either of
	 * which may be left out; DATERANGE compares whole days, from the start of the From day to
	 * the end of the To day. Attributes that name no column, and void values, are left out.
	 */
	public PLTQueryBuilder getWhereClausePS(YFCElement in) {
		PLTQueryBuilder qb = new PLTQueryBuilder(this, false);
		for (Attribute a : getEntity().getAttributes()) {
			String name = a.getXMLName();
			String qryType = in.getAttribute(name + "QryType", "EQ").trim().toUpperCase();
			if ("DATERANGE".equals(qryType) || "BETWEEN".equals(qryType)) {
				String from = in.getAttribute("From" + name);
				String to = in.getAttribute("To" + name);
				if (!isVoid(from)) {
					Object v = qbValue(a, from);
					if ("DATERANGE".equals(qryType) && v instanceof Date) {
						v = YDate.newDate((Date) v);
					}
					whereCondition(qb, a, ">=", v);
				}
				if (!isVoid(to)) {
					Object v = qbValue(a, to);
					if ("DATERANGE".equals(qryType) && v instanceof Date) {
						YDate end = YDate.newDate((Date) v);
						end.setEndOfDay();
						v = end;
					}
					whereCondition(qb, a, "<=", v);
				}
				continue;
			}
			String value = in.getAttribute(name);
			if (!isVoid(value)) {
				String op = "NE".equals(qryType) ? "<>" : "GT".equals(qryType) ? ">" : "GE".equals(qryType) ? ">="
						: "LT".equals(qryType) ? "<" : "LE".equals(qryType) ? "<=" : "=";
				whereCondition(qb, a, op, qbValue(a, value));
			}
		}
		return qb;
	}

	/**
	 * The query node of an input element of the entity: its attributes and its relationship
	 * children, for YFCQueryBuilder.
	 */
	public YFCQueryBuilder.EntityNode getWhereClauseNode(YFCDBContext ctx, YFCElement in) {
		return new YFCQueryBuilder.EntityNode(this, in);
	}

	/**
	 * The query node of an input element of the entity, for a clause with bound values.
	 */
	public YFCQueryBuilder.EntityNode getWhereClauseNodePS(YFCDBContext ctx, YFCElement in) {
		return new YFCQueryBuilder.EntityNode(this, in);
	}

	/**
	 * The query node of an input element of the entity; bPS tells whether its clause will bind
	 * values (the node is the same either way).
	 */
	public YFCQueryBuilder.EntityNode getWhereClauseNode(YFCDBContext ctx, YFCElement in, boolean bPS) {
		return bPS ? getWhereClauseNodePS(ctx, in) : getWhereClauseNode(ctx, in);
	}

	/**
	 * The condition of getWhereClausePS as SQL text with its values written in (text quoted,
	 * quotes doubled), without a leading WHERE.
	 */
	public String getWhereClause(YFCElement in) {
		return getWhereClausePS(in).getReadableWhereClause(true).trim();
	}

	private static Object qbValue(Attribute a, String value) {
		if (a.isNumeric()) {
			return new java.math.BigDecimal(value.trim()).doubleValue();
		}
		if (a.isTimestamp()) {
			return YFCEntity.parseTimestamp(value.trim());
		}
		return value;
	}

	private static void whereCondition(PLTQueryBuilder qb, Attribute a, String op, Object value) {
		if (qb.hasQueryAdded()) {
			qb.appendAND();
		}
		if (value instanceof Double) {
			qb.appendDouble(a.getColumnName(), op, (Double) value);
		} else if (value instanceof Date) {
			qb.appendYTimestamp(a.getColumnName(), op, (Date) value);
		} else {
			qb.appendString(a.getColumnName(), op, (String) value);
		}
	}

	/**
	 * How many rows match the condition.
	 */
	public int countWithWhere(YFCDBContext ctx, PLTQueryBuilder qb) {
		qb = applyDataSecurity(ctx, "beforeCount", null, qb);
		String sql = "SELECT COUNT(*) FROM " + tableName + (qb == null ? "" : qb.getWhereClause());
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
			if (qb != null) {
				qb.bind(ps, 1);
			}
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getInt(1);
			}
		} catch (SQLException e) {
			throw new YFCDBException(e, sql);
		}
	}

	/**
	 * How many rows match a plain SQL condition (void: all rows).
	 */
	public int countWithWhere(YFCDBContext ctx, String whereClause) {
		PLTQueryBuilder qb = new PLTQueryBuilder(this);
		if (whereClause != null && whereClause.trim().length() > 0) {
			qb.append(whereClause);
		}
		return countWithWhere(ctx, qb);
	}

	/**
	 * Deletes the rows matching the condition; returns how many.
	 */
	public int deleteWithWhere(YFCDBContext ctx, PLTQueryBuilder qb) {
		qb = applyDataSecurity(ctx, "beforeDeleteWithWhere", null, qb);
		String sql = "DELETE FROM " + tableName + (qb == null ? "" : qb.getWhereClause());
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
			if (qb != null) {
				qb.bind(ps, 1);
			}
			if (cat.isSqldebugEnabled()) {
				cat.sqldebug(sql);
			}
			int n = ps.executeUpdate();
			fireCacheChanged();
			return n;
		} catch (SQLException e) {
			throw new YFCDBException(e, sql);
		}
	}

	/**
	 * Inserts the entity; an empty single primary key gets a new unique key, and the standard
	 * columns are set from the context.
	 */
	public void insert(YFCDBContext ctx, B e) {
		YFCEntity<?> ent = (YFCEntity<?>) e;
		Entity def = getEntity();
		Attribute[] pk = def.getPrimaryKeyAttributes();
		if (pk.length == 1 && isVoid(ent.columnValue(pk[0].getColumnName()))) {
			ent.setColumnValue(pk[0].getColumnName(), createKey());
		}
		Timestamp now = new Timestamp(System.currentTimeMillis());
		ent.setColumnValue("CREATETS", now);
		ent.setColumnValue("MODIFYTS", now);
		ent.setColumnValue("CREATEUSERID", ctx.getUserId());
		ent.setColumnValue("MODIFYUSERID", ctx.getUserId());
		ent.setColumnValue("CREATEPROGID", ctx.getProgId());
		ent.setColumnValue("MODIFYPROGID", ctx.getProgId());
		ent.setColumnValue("LOCKID", 0);
		StringBuilder cols = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Attribute> attrs = new ArrayList<Attribute>();
		for (Attribute a : def.getAttributes()) {
			Object v = ent.columnValue(a.getColumnName());
			if (v == null && a.getDefaultValue() != null) {
				ent.setColumnValue(a.getColumnName(), a.getDefaultValue());
			}
			attrs.add(a);
			cols.append(cols.length() > 0 ? ", " : "").append(a.getColumnName());
			marks.append(marks.length() > 0 ? ", ?" : "?");
		}
		String sql = "INSERT INTO " + tableName + " (" + cols + ") VALUES (" + marks + ")";
		applyDataSecurity(ctx, "beforeInsert", ent, null);
		fireExtensionPoint(ctx, "BEFORE_DB_INSERT", ent);
		execute(ctx, sql, ent, attrs, null);
		fireCacheChanged();
		fireExtensionPoint(ctx, "AFTER_DB_INSERT", ent);
		ent.setDBContext(ctx);
		ent.setNewRecord(false);
	}

	/**
	 * Updates the columns the entity holds (read or set) in its row, found by its primary key;
	 * sets the modify columns and raises the lock ID.
	 */
	public void update(YFCDBContext ctx, B e) {
		YFCEntity<?> ent = (YFCEntity<?>) e;
		Entity def = getEntity();
		ent.setColumnValue("MODIFYTS", new Timestamp(System.currentTimeMillis()));
		ent.setColumnValue("MODIFYUSERID", ctx.getUserId());
		ent.setColumnValue("MODIFYPROGID", ctx.getProgId());
		ent.setColumnValue("LOCKID", ent.getLong("LOCKID") + 1);
		StringBuilder set = new StringBuilder();
		List<Attribute> attrs = new ArrayList<Attribute>();
		for (Attribute a : def.getAttributes()) {
			if (!a.isPrimaryKey() && !a.getColumnName().startsWith("CREATE") && ent.hasColumnValue(a.getColumnName())
					|| a.isPrimaryKey() && !java.util.Arrays.equals(ent.getPrimaryKeyValues(), ent.getStoredPrimaryKeyValues())) {
				attrs.add(a);
				set.append(set.length() > 0 ? ", " : "").append(a.getColumnName()).append(" = ?");
			}
		}
		PLTQueryBuilder where = getPKClause(ent.getStoredPrimaryKeyValues());
		applyDataSecurity(ctx, "beforeUpdate", ent, null);
		fireExtensionPoint(ctx, "BEFORE_DB_UPDATE", ent);
		execute(ctx, "UPDATE " + tableName + " SET " + set + where.getWhereClause(), ent, attrs, where);
		ent.setNewRecord(false);
		fireCacheChanged();
		fireExtensionPoint(ctx, "AFTER_DB_UPDATE", ent);
	}

	/**
	 * Sets the columns the entity holds (set or read) in every row matching the condition, with
	 * the modify columns; returns how many rows.
	 */
	public int updateWithWhere(YFCDBContext ctx, B e, PLTQueryBuilder qb) {
		YFCEntity<?> ent = (YFCEntity<?>) e;
		ent.setColumnValue("MODIFYTS", new Timestamp(System.currentTimeMillis()));
		ent.setColumnValue("MODIFYUSERID", ctx.getUserId());
		ent.setColumnValue("MODIFYPROGID", ctx.getProgId());
		StringBuilder set = new StringBuilder();
		List<Attribute> attrs = new ArrayList<Attribute>();
		for (Attribute a : getEntity().getAttributes()) {
			if (!a.isPrimaryKey() && !a.getColumnName().startsWith("CREATE") && !"LOCKID".equals(a.getColumnName())
					&& ent.hasColumnValue(a.getColumnName())) {
				attrs.add(a);
				set.append(set.length() > 0 ? ", " : "").append(a.getColumnName()).append(" = ?");
			}
		}
		set.append(", LOCKID = LOCKID + 1");
		qb = applyDataSecurity(ctx, "beforeUpdateWithWhere", ent, qb);
		String sql = "UPDATE " + tableName + " SET " + set + (qb == null ? "" : qb.getWhereClause());
		int n = execute(ctx, sql, ent, attrs, qb);
		fireCacheChanged();
		return n;
	}

	/**
	 * Deletes the entity's row, found by its primary key.
	 */
	public void delete(YFCDBContext ctx, B e) {
		applyDataSecurity(ctx, "beforeDelete", (YFCEntity<?>) e, null);
		fireExtensionPoint(ctx, "BEFORE_DB_DELETE", e);
		deleteWithWhere(ctx, getPKClause(((YFCEntity<?>) e).getPrimaryKeyValues()));
		fireExtensionPoint(ctx, "AFTER_DB_DELETE", e);
	}

	/**
	 * Saves an entity for the generated updateRecursive of a home: a new one is inserted, one
	 * that was read is updated, when bOnlyChanged only if one of its columns changed. The
	 * entity's insert and update extension points are fired.
	 */
	protected void saveRecursive(YFCDBContext ctx, B e, boolean bOnlyChanged) {
		YFCEntity<?> ent = (YFCEntity<?>) e;
		ent.setDBContext(ctx);
		if (ent.isNewRecord()) {
			ent.insert();
		} else if (!bOnlyChanged || !ent.getChangedAttributes().isEmpty()) {
			ent.update();
		}
	}

	/**
	 * Deletes an entity for the generated deleteRecursive of a home; with bWithChildren the rows
	 * of its relationships (and theirs) are deleted first.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void removeRecursive(YFCDBContext ctx, B e, boolean bWithChildren) {
		YFCEntity<?> ent = (YFCEntity<?>) e;
		ent.setDBContext(ctx);
		if (bWithChildren) {
			for (java.util.Iterator<com.pelmevel.tools.entityguru.generator.RelationShip> it = getEntity()
					.relationShipsIncludingSuperclassIterator(); it.hasNext();) {
				com.pelmevel.tools.entityguru.generator.RelationShip r = it.next();
				YFCEntityDBHome home = YFCQueryBuilder.findEntity(r.getEntityName()).getDBHomeInstance();
				for (YFCEntity<?> child : ent.listRelated(r, 0)) {
					home.removeRecursive(ctx, child, true);
				}
			}
		}
		ent.delete();
	}

	/**
	 * Whether the rows of this table are kept in caches, which the table's configuration tables
	 * are: their homes tell the registered cache-change listeners of every write.
	 */
	public boolean isBeingCached() {
		return "CONFIGURATION".equals(getEntity().getTableType());
	}

	/**
	 * Registers a listener told after each insert, update or delete of this table's rows.
	 */
	public void registerCacheChangeListener(CacheChangeListener listener) {
		if (!cacheChangeListeners.contains(listener)) {
			cacheChangeListeners.add(listener);
		}
	}

	private void fireCacheChanged() {
		if (!cacheChangeListeners.isEmpty()) {
			CacheChangeEvent event = new CacheChangeEvent(this, tableName);
			for (CacheChangeListener l : cacheChangeListeners) {
				l.cacheChanged(event);
			}
		}
	}

	/**
	 * While data security is on (PLTDataSecurityUtil), runs the implementation named in
	 * YCPDSExtensionPointRegistry for the operation (beforeList, beforeInsert, ...) with the entity
	 * written or the condition; returns the condition to use. A refused write throws.
	 */
	private PLTQueryBuilder applyDataSecurity(YFCDBContext ctx, String operation, YFCEntity<?> ent, PLTQueryBuilder qb) {
		String impl = com.pelmevel.ycp.datasecurity.PLTDataSecurityUtil.getInstance().isDataSecurityExtensionEnabled()
				? com.pelmevel.ycp.datasecurity.YCPDSExtensionPointRegistry.getInstance().getDefaultImplementation(operation, true) : null;
		if (impl == null) {
			return qb;
		}
		try {
			return ((com.pelmevel.ycp.datasecurity.YCPDSExtensionPoint) Class.forName(impl).getDeclaredConstructor().newInstance())
					.before((YFSContext) ctx, operation, this, ent, qb);
		} catch (ReflectiveOperationException e) {
			throw new YFCException(e, "YFC0001", "Cannot create " + impl);
		}
	}

	/**
	 * Invokes the extension point dbclasses.ClassNameDBHome.suffix with the entity.
	 */
	protected void fireExtensionPoint(YFCDBContext ctx, String suffix, Object entity) {
		String ep = "dbclasses." + getEntity().getClassName() + "DBHome." + suffix;
		YCPExtensionPointRegistry.getInstance().invokeExtensions((YFSContext) ctx, ep, entity);
	}

	private int execute(YFCDBContext ctx, String sql, YFCEntity<?> ent, List<Attribute> attrs, PLTQueryBuilder where) {
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
			int i = 1;
			for (Attribute a : attrs) {
				Object v = ent.columnValue(a.getColumnName());
				if (v == null) {
					ps.setNull(i++, a.isNumeric() ? Types.DECIMAL : a.isTimestamp() ? Types.TIMESTAMP
							: "CLOB".equals(a.getDataType()) ? Types.CLOB : Types.VARCHAR);
				} else if (a.isTimestamp() && !(v instanceof Timestamp)) {
					ps.setTimestamp(i++, v instanceof Date ? new Timestamp(((Date) v).getTime()) : Timestamp.valueOf(v.toString()));
				} else if ("CLOB".equals(a.getDataType())) {
					ps.setString(i++, v.toString());
				} else {
					ps.setObject(i++, v);
				}
			}
			if (where != null) {
				where.bind(ps, i);
			}
			if (cat.isSqldebugEnabled()) {
				cat.sqldebug(sql);
			}
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new YFCDBException(e, sql);
		}
	}

	/**
	 * Makes an entity of the current row of a result set.
	 */
	@SuppressWarnings("unchecked")
	public E getObjectFromRS(YFCDBContext ctx, ResultSet rs) throws SQLException {
		E e = newEntity();
		YFCEntity<?> ent = (YFCEntity<?>) e;
		int n = rs.getMetaData().getColumnCount();
		for (int i = 1; i <= n; i++) {
			Object v = rs.getObject(i);
			if (v instanceof Clob) {
				Clob c = (Clob) v;
				v = c.getSubString(1, (int) c.length());
			}
			ent.setColumnValue(rs.getMetaData().getColumnName(i).toUpperCase(), v);
		}
		ent.setDBContext(ctx);
		ent.setNewRecord(false);
		return e;
	}

	private static boolean isVoid(Object v) {
		return v == null || v.toString().trim().length() == 0;
	}

	/**
	 * A new unique key: the time to the millisecond and a counter, 24 characters.
	 */
	public static String createKey() {
		String ts = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		return ts + String.format("%07d", KEY_SEQ.incrementAndGet() % 10000000);
	}

	/**
	 * Creates the table of the entity when it is not among the tables of the database, whose
	 * names are read once into the set (and the new one added).
	 */
	public static void createTableIfMissing(Connection conn, Entity entity, java.util.Set<String> tables) throws SQLException {
		if (tables.isEmpty()) {
			try (ResultSet rs = conn.getMetaData().getTables(null, null, "%", new String[] { "TABLE" })) {
				while (rs.next()) {
					tables.add(rs.getString("TABLE_NAME"));
				}
			}
		}
		if (tables.add(entity.getTableName())) {
			try (java.sql.Statement st = conn.createStatement()) {
				st.execute(entity.getCreateTableSQL());
			}
		}
	}
}
