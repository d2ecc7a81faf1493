/*
 * Loads and validates the XML definitions that map relational tables to Cassandra tables, and
 * caches them. A lookup by class tries the upper-cased simple name of the class and then of each
 * superclass. For a YFCEntity class it finally falls back to the table name an instance reports.
 * Each name is resolved by findTableDef, which reads the classpath resource and passes its root
 * element to read. read checks the Column elements and builds the AttributeDef,
 * AttributeCollection and TableDef objects. The two static maps hold results across calls and
 * threads.
 */
package com.ibm.sterling.afc.cassandra.meta;

import com.datastax.driver.core.DataType;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads the Cassandra twins of relational tables: one classpath resource per relational table,
 * cassandra/schema/RELATIONAL_TABLE.xml:
 *
 * <pre>
 * &lt;CassandraTable Name="INV_INVENTORY_AUDIT" RelationalTable="YFS_INVENTORY_AUDIT"&gt;
 *   &lt;Column Name="org_code" Type="text" Key="PARTITION" RelationalColumn="ORGANIZATION_CODE"/&gt;
 *   &lt;Column Name="audit_data" Type="map&amp;lt;text,text&amp;gt;"&gt;
 *     &lt;Entry Key="qty" RelationalColumn="QUANTITY"/&gt;
 *   &lt;/Column&gt;
 * &lt;/CassandraTable&gt;
 * </pre>
 *
 * (Column attributes: see AttributeDef.) An entity class finds its definition by its relational
 * table: the upper-cased simple name of the class or of a superclass (YFS_Inventory_Audit gives
 * YFS_INVENTORY_AUDIT), else the table name its DB home reports.
 */
public class SchemaUtils {

	/** The classpath folder of the definitions. */
	public static final String RESOURCE_FOLDER = "cassandra/schema";

	/**
	 * Keyed by upper-cased relational table name; only parsed definitions are stored, so a table
	 * with no resource is looked up on the classpath again on every call, and two threads may both
	 * parse one resource, the later put winning.
	 */
	private static final Map<String, TableDef> BY_TABLE = new ConcurrentHashMap<String, TableDef>();
	/**
	 * Keyed by the exact class asked for, so a subclass resolved through its superclass's name
	 * gets an entry of its own.
	 */
	private static final Map<Class<?>, TableDef> BY_CLASS = new ConcurrentHashMap<Class<?>, TableDef>();

	/**
	 * Lower-case CQL native type names to driver types; text and varchar give the same type.
	 * Filled only by the static block below, then only read.
	 */
	private static final Map<String, DataType> TYPES = new HashMap<String, DataType>();
	static {
		TYPES.put("ascii", DataType.ascii());
		TYPES.put("bigint", DataType.bigint());
		TYPES.put("blob", DataType.blob());
		TYPES.put("boolean", DataType.cboolean());
		TYPES.put("counter", DataType.counter());
		TYPES.put("date", DataType.date());
		TYPES.put("decimal", DataType.decimal());
		TYPES.put("double", DataType.cdouble());
		TYPES.put("float", DataType.cfloat());
		TYPES.put("int", DataType.cint());
		TYPES.put("smallint", DataType.smallint());
		TYPES.put("text", DataType.text());
		TYPES.put("varchar", DataType.text());
		TYPES.put("timestamp", DataType.timestamp());
		TYPES.put("timeuuid", DataType.timeuuid());
		TYPES.put("uuid", DataType.uuid());
		TYPES.put("varint", DataType.varint());
	}

	/**
	 * The Cassandra twin of the entity class's table.
	 *
	 * @throws YFCException when the table has none
	 */
	public static TableDef getTableDef(Class<?> clazz) {
		TableDef def = BY_CLASS.get(clazz);
		if (def == null) {
			// Stops at the first match or at Object: for a class X extending YFS_Inventory_Audit,
			// X.xml is tried before YFS_INVENTORY_AUDIT.xml.
			for (Class<?> c = clazz; c != null && c != Object.class && def == null; c = c.getSuperclass()) {
				def = findTableDef(c.getSimpleName().toUpperCase());
			}
			if (def == null && YFCEntity.class.isAssignableFrom(clazz)) {
				// Any failure to build an instance makes this null, so the caller reports a
				// missing table rather than the cause.
				String table = tableOfEntityClass(clazz);
				def = table == null ? null : findTableDef(table);
			}
			if (def == null) {
				throw new YFCException("YFC0001", "No Cassandra table is defined for " + clazz.getName()
						+ " (" + RESOURCE_FOLDER + "/<RELATIONAL_TABLE>.xml)");
			}
			// Reached only with a definition, as the throw above leaves the cache untouched on
			// failure.
			BY_CLASS.put(clazz, def);
		}
		return def;
	}

	/**
	 * The Cassandra twin of a relational table.
	 *
	 * @throws YFCException when the table has none
	 */
	public static TableDef getTableDef(String relationalTableName) {
		// Upper-casing lets "yfs_inventory_audit" and "YFS_INVENTORY_AUDIT" share one resource
		// name and one cache entry.
		TableDef def = findTableDef(relationalTableName.toUpperCase());
		if (def == null) {
			throw new YFCException("YFC0001", "No Cassandra table is defined for " + relationalTableName);
		}
		return def;
	}

	private static String tableOfEntityClass(Class<?> clazz) {
		try {
			return ((YFCEntity<?>) clazz.getDeclaredConstructor().newInstance()).getTableName();
		} catch (Exception e) {
			return null;
		}
	}

	private static TableDef findTableDef(String relationalTableName) {
		TableDef def = BY_TABLE.get(relationalTableName);
		if (def == null) {
			String resource = RESOURCE_FOLDER + "/" + relationalTableName + ".xml";
			// Null here means no definition; the caller decides whether that is an error.
			InputStream in = SchemaUtils.class.getClassLoader().getResourceAsStream(resource);
			if (in == null) {
				return null;
			}
			try {
				// A validation exception from read passes through after the finally closes the
				// stream, and nothing is cached for the table.
				def = read(YFCDocument.getDocumentFor(in).getDocumentElement(), resource);
			} finally {
				try {
					in.close();
				} catch (Exception e) {
					// read already
				}
			}
			BY_TABLE.put(relationalTableName, def);
		}
		return def;
	}

	private static TableDef read(YFCElement table, String resource) {
		String name = table.getAttribute("Name");
		String relational = table.getAttribute("RelationalTable");
		if (isVoid(name) || isVoid(relational)) {
			throw invalid(resource, "CassandraTable needs Name and RelationalTable");
		}
		List<AttributeDef> attrs = new ArrayList<AttributeDef>();
		for (YFCElement col : table.getChildren("Column")) {
			String colName = col.getAttribute("Name");
			if (isVoid(colName)) {
				throw invalid(resource, "a Column has no Name");
			}
			DataType type = parseType(col.getAttribute("Type"), resource);
			// Keeps the Entry order as written; a repeated Key replaces the earlier column but
			// keeps its first position.
			Map<String, String> entries = new LinkedHashMap<String, String>();
			for (YFCElement entry : col.getChildren("Entry")) {
				if (isVoid(entry.getAttribute("Key")) || isVoid(entry.getAttribute("RelationalColumn"))) {
					throw invalid(resource, "an Entry of " + colName + " needs Key and RelationalColumn");
				}
				entries.put(entry.getAttribute("Key"), entry.getAttribute("RelationalColumn").toUpperCase());
			}
			String relationalColumn = col.getAttribute("RelationalColumn");
			// A column needs a source; only a missing Default attribute counts here, so Default=""
			// is accepted.
			if (entries.isEmpty() && isVoid(relationalColumn) && col.getAttribute("Default") == null) {
				throw invalid(resource, "column " + colName + " has no RelationalColumn, Entry or Default");
			}
			if (!entries.isEmpty() && type.getName() != DataType.Name.MAP) {
				throw invalid(resource, "column " + colName + " has entries but is no map");
			}
			String join = col.getAttribute("Join");
			if (!isVoid(join) && isVoid(col.getAttribute("JoinTable"))) {
				throw invalid(resource, "column " + colName + " has Join but no JoinTable");
			}
			String key = col.getAttribute("Key");
			// The Key is checked case-insensitively; AttributeDef upper-cases it.
			if (!isVoid(key) && !AttributeDef.PARTITION.equalsIgnoreCase(key) && !AttributeDef.CLUSTERING.equalsIgnoreCase(key)) {
				throw invalid(resource, "column " + colName + ": Key must be PARTITION or CLUSTERING");
			}
			// Blank Key, RelationalColumn and Join become null, which AttributeDef's isPrimaryKey
			// and isDirect treat as absent.
			attrs.add(new AttributeDef(colName, type, isVoid(key) ? null : key,
					isVoid(relationalColumn) ? null : relationalColumn, isVoid(join) ? null : join,
					col.getAttribute("JoinTable"), list(col.getAttribute("Concat")), values(col.getAttribute("Values"), resource),
					col.getAttribute("Default"), entries));
		}
		AttributeCollection collection = new AttributeCollection(attrs);
		TableDef def = new TableDef(name, relational.toUpperCase(), collection);
		boolean hasPartitionKey = false;
		// In a counter table, any column that is not a key must be a counter: key columns org_code
		// and item_id with a counter qty pass, while adding a text column fails.
		for (AttributeDef a : collection) {
			hasPartitionKey |= AttributeDef.PARTITION.equals(a.getKey());
			if (def.isCounterTable() && !a.isCounter() && !a.isPrimaryKey()) {
				throw invalid(resource, "counter table column " + a.getName() + " must be a counter or a key column");
			}
		}
		if (!hasPartitionKey) {
			throw invalid(resource, "no column has Key=\"PARTITION\"");
		}
		return def;
	}

	/**
	 * A CQL type: a native type, or map/set/list of native types.
	 */
	static DataType parseType(String text, String resource) {
		// Spaces are removed and case lowered, so "Map<Text, Int>" reads as map<text,int> and
		// gives map(text, int).
		String t = text == null ? "" : text.replace(" ", "").toLowerCase();
		int lt = t.indexOf('<');
		if (lt > 0 && t.endsWith(">")) {
			// Arguments are split on every comma, so a nested type such as map<text,list<int>>
			// gives three arguments, matches no branch and fails as an unknown type.
			String[] args = t.substring(lt + 1, t.length() - 1).split(",");
			String kind = t.substring(0, lt);
			if ("map".equals(kind) && args.length == 2) {
				return DataType.map(parseType(args[0], resource), parseType(args[1], resource));
			} else if ("set".equals(kind) && args.length == 1) {
				return DataType.set(parseType(args[0], resource));
			} else if ("list".equals(kind) && args.length == 1) {
				return DataType.list(parseType(args[0], resource));
			}
		}
		// A null or empty text becomes "" and fails here too.
		DataType type = TYPES.get(t);
		if (type == null) {
			throw invalid(resource, "unknown CQL type '" + text + "'");
		}
		return type;
	}

	private static List<String> list(String text) {
		List<String> l = new ArrayList<String>();
		if (!isVoid(text)) {
			for (String s : Arrays.asList(text.split(","))) {
				// "r1, po" gives [R1, PO]; trailing commas give no extra items.
				l.add(s.trim().toUpperCase());
			}
		}
		return l;
	}

	private static Map<String, String> values(String text, String resource) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (!isVoid(text)) {
			for (String pair : text.split(",")) {
				int eq = pair.indexOf('=');
				// Rejects a pair with no '=' or with an empty FROM part.
				if (eq <= 0) {
					throw invalid(resource, "Values must read FROM=TO,...: " + text);
				}
				// The split is at the first '=', so the TO part may contain '='. "INFINITE=1,*=1"
				// gives {INFINITE=1, *=1}, with FROM upper-cased and TO kept as written.
				m.put(pair.substring(0, eq).trim().toUpperCase(), pair.substring(eq + 1).trim());
			}
		}
		return m;
	}

	private static boolean isVoid(String s) {
		// Whitespace-only text counts as absent.
		return s == null || s.trim().length() == 0;
	}

	private static YFCException invalid(String resource, String message) {
		// Every definition error carries code YFC0001 and the resource path.
		return new YFCException("YFC0001", "Invalid Cassandra table definition " + resource + ": " + message);
	}
}
