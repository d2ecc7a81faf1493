package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One entity definition: table, entity and XML names, table type, the generated class name, the
 * columns with the standard columns added, and the primary key.
 */
public class Entity {

	/** The standard columns every table carries. */
	public static final String[] STANDARD_COLUMNS = { "CREATETS", "MODIFYTS", "CREATEUSERID", "MODIFYUSERID",
			"CREATEPROGID", "MODIFYPROGID", "LOCKID" };

	private final String tableName;
	private final String prefix;
	private final String name;
	private final String xmlName;
	private final String tableType;
	private final String orgColumnName;
	private final String nodeColumnName;
	private final String enterpriseColumnName;
	private final boolean history;
	private final boolean hasHistory;
	private final boolean delayedSync;
	private final Map<String, Attribute> byColumn = new LinkedHashMap<String, Attribute>();
	private final Map<String, Attribute> byXMLName = new LinkedHashMap<String, Attribute>();
	private final List<Attribute> primaryKey = new ArrayList<Attribute>();
	private final List<Attribute> uniqueKey = new ArrayList<Attribute>();
	private final List<RelationShip> relationShips = new ArrayList<RelationShip>();

	/**
	 * Reads an Entity element: TableName, Prefix and EntityName (the generated class is
	 * Prefix + EntityName), XMLName, TableType, OrgColumnName, EnterpriseColumnName, IsHistory
	 * (a history table), HasHistory, DelayedSync (indexed later by the delayed sync agent), the
	 * Attribute children, PrimaryKey/Attribute ColumnName, UniqueKey/Attribute ColumnName (the
	 * logical key callers address a row by) and the Relationship children.
	 */
	public Entity(YFCElement e) {
		this.tableName = e.getAttribute("TableName");
		this.prefix = e.getAttribute("Prefix", "YFS_");
		this.name = e.getAttribute("EntityName");
		this.xmlName = e.getAttribute("XMLName", name);
		this.tableType = e.getAttribute("TableType", "TRANSACTION");
		this.orgColumnName = e.getAttribute("OrgColumnName");
		this.nodeColumnName = e.getAttribute("NodeColumnName");
		this.enterpriseColumnName = e.getAttribute("EnterpriseColumnName");
		this.history = e.getBooleanAttribute("IsHistory");
		this.hasHistory = e.getBooleanAttribute("HasHistory");
		this.delayedSync = e.getBooleanAttribute("DelayedSync");
		// The defined columns go in first and the standard columns after them. The maps keep
		// insertion order, so the standard columns come last in getAttributes and in CREATE TABLE.
		for (YFCElement a : e.getChildren("Attribute")) {
			add(new Attribute(a));
		}
		for (String col : STANDARD_COLUMNS) {
			// A standard column that the definition declares itself keeps its own type and
			// position.
			if (!byColumn.containsKey(col)) {
				// CREATETS and MODIFYTS become TIMESTAMP, LOCKID becomes INTEGER of size 5, and
				// the user and program ids become VARCHAR(40).
				add(col.endsWith("TS") ? new Attribute(col, "TIMESTAMP", 0)
						: "LOCKID".equals(col) ? new Attribute(col, "INTEGER", 5) : new Attribute(col, "VARCHAR", 40));
			}
		}
		// Read after the standard columns are added, so a key may name one of them. The ColumnName
		// is looked up as written, without upper-casing.
		YFCElement pk = e.getChildElement("PrimaryKey");
		if (pk != null) {
			for (YFCElement a : pk.getChildren("Attribute")) {
				Attribute attr = byColumn.get(a.getAttribute("ColumnName"));
				attr.setPrimaryKey(true);
				primaryKey.add(attr);
			}
		}
		YFCElement uk = e.getChildElement("UniqueKey");
		if (uk != null) {
			for (YFCElement a : uk.getChildren("Attribute")) {
				// Unique key columns are not marked as primary key, so they get no NOT NULL.
				uniqueKey.add(byColumn.get(a.getAttribute("ColumnName")));
			}
		}
		for (YFCElement r : e.getChildren("Relationship")) {
			relationShips.add(new RelationShip(r));
		}
	}

	private void add(Attribute a) {
		// A second column with the same column name replaces the first but keeps the first one's
		// position.
		byColumn.put(a.getColumnName(), a);
		byXMLName.put(a.getXMLName(), a);
	}

	/** The table name. */
	public String getTableName() {
		return tableName;
	}

	/** The prefix of the generated class name, such as YFS_. */
	public String getPrefix() {
		return prefix;
	}

	/** The entity name: the generated class name without its prefix, such as Order_Header. */
	public String getName() {
		return name;
	}

	/** The XML element name. */
	public String getXMLName() {
		return xmlName;
	}

	/** The table type (CONFIGURATION, MASTER, TRANSACTION, METADATA, ...). */
	public String getTableType() {
		return tableType;
	}

	/** The generated class name, such as YFS_Organization. */
	public String getClassName() {
		return prefix + name;
	}

	/** The column holding the owning organization, or null. */
	public String getOrgColumnName() {
		return orgColumnName;
	}

	/** The column holding the owning node of node-level configuration, or null. */
	public String getNodeColumnName() {
		return nodeColumnName;
	}

	/** The column holding the owning enterprise, or null. */
	public String getEnterpriseColumnName() {
		return enterpriseColumnName;
	}

	/** Tells whether the table is a history table. */
	public boolean isHistory() {
		return history;
	}

	/** Tells whether the table has a history table. */
	public boolean isHasHistory() {
		return hasHistory;
	}

	/** Tells whether the entity is indexed later, by the delayed sync agent, only. */
	public boolean isDelayedSync() {
		return delayedSync;
	}

	/** All columns, the standard ones last. */
	public List<Attribute> getAttributes() {
		// A copy; changing it leaves the entity as it is.
		return new ArrayList<Attribute>(byColumn.values());
	}

	/** All columns, the standard ones last. */
	public ArrayList<Attribute> allAttributes() {
		return new ArrayList<Attribute>(byColumn.values());
	}

	/** A column by its column name, or null. */
	public Attribute getAttribute(String columnName) {
		return getAttributeByColumnName(columnName);
	}

	/** A column by its column name, or null. */
	public Attribute getAttributeByColumnName(String columnName) {
		// Only the argument is upper-cased, so "createts" finds CREATETS.
		return columnName == null ? null : byColumn.get(columnName.toUpperCase());
	}

	/** A column by its XML name, or null. */
	public Attribute getAttrForXMLName(String xmlName) {
		// Exact match, letter case included.
		return byXMLName.get(xmlName);
	}

	/** The primary key columns. */
	public Attribute[] getPrimaryKeyAttributes() {
		return primaryKey.toArray(new Attribute[primaryKey.size()]);
	}

	/** The unique key columns, the logical key of a row; empty when the definition names none. */
	public Attribute[] getUniqueKeyAttributes() {
		return uniqueKey.toArray(new Attribute[uniqueKey.size()]);
	}

	/**
	 * The relationships of the entity to other entities (its Relationship elements).
	 */
	public Iterator<RelationShip> relationShipsIncludingSuperclassIterator() {
		return relationShips.iterator();
	}

	/**
	 * The relationship of the given name, or null.
	 */
	public RelationShip getRelationShip(String name) {
		for (RelationShip r : relationShips) {
			if (r.getName().equals(name)) {
				return r;
			}
		}
		return null;
	}

	/**
	 * The definition of the entity's history table (its table name followed by _H), or null.
	 */
	public Entity getHistoryEntity() {
		// ORDER_HEADER gives ORDER_HEADER_H. It is looked up in the shared repository, not in the
		// one this entity came from.
		return com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl.getInstance().getEntityFromTableName(tableName + "_H");
	}

	/**
	 * The DB home of the entity: the generated class shared.dbclasses.ClassNameDBHome.
	 */
	@SuppressWarnings("rawtypes")
	public YFCEntityDBHome getDBHomeInstance() {
		try {
			// Prefix YFS_ and entity name Order_Header give
			// com.pelmevel.shared.dbclasses.YFS_Order_HeaderDBHome. getInstance must be static,
			// because it is called with no target. Any failure, a missing class included, becomes
			// YFC0001.
			Class<?> c = Class.forName("com.pelmevel.shared.dbclasses." + getClassName() + "DBHome");
			return (YFCEntityDBHome) c.getMethod("getInstance").invoke(null);
		} catch (Exception e) {
			throw new YFCException(e, "YFC0001", "No DB home for " + tableName);
		}
	}

	/**
	 * The CREATE TABLE statement of the entity.
	 */
	public String getCreateTableSQL() {
		// With a key column A and a column B, standard columns left out: CREATE TABLE T (A
		// VARCHAR(40) NOT NULL, B INTEGER, PRIMARY KEY (A)).
		StringBuilder sb = new StringBuilder("CREATE TABLE ").append(tableName).append(" (");
		for (Attribute a : byColumn.values()) {
			sb.append(a.getColumnName()).append(' ').append(a.getSQLType());
			if (a.isPrimaryKey()) {
				sb.append(" NOT NULL");
			}
			sb.append(", ");
		}
		// Every column is followed by ", ", and with no key the last one is cut. There is always
		// at least one column, the standard ones, so the cut never reaches the "(".
		if (primaryKey.isEmpty()) {
			sb.setLength(sb.length() - 2);
		} else {
			sb.append("PRIMARY KEY (");
			for (int i = 0; i < primaryKey.size(); i++) {
				sb.append(i > 0 ? ", " : "").append(primaryKey.get(i).getColumnName());
			}
			sb.append(")");
		}
		return sb.append(")").toString();
	}

	/**
	 * The columns data security filters on: those with a data security usage type.
	 */
	public List<com.pelmevel.yfc.dblayer.dbi.IAttribute> getDataSecurityColumns() {
		List<com.pelmevel.yfc.dblayer.dbi.IAttribute> l = new ArrayList<com.pelmevel.yfc.dblayer.dbi.IAttribute>();
		for (Attribute a : getAttributes()) {
			// Standard columns have no usage type, so they never appear here.
			if (a.getDataSecurityUsageType() != null) {
				l.add(a);
			}
		}
		return l;
	}

	/** The table code: the entity name (such as Order_Header). */
	public String getTableCode() {
		return name;
	}
}
