package com.pelmevel.yfc.dblayer;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.entityguru.generator.Attribute;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.RelationShip;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;
import com.sterlingcommerce.woodstock.util.frame.colony.Colony;
import com.sterlingcommerce.woodstock.util.frame.colony.ColonyPool;
import com.sterlingcommerce.woodstock.util.frame.colony.PoolNameResolver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A row of an entity's table: its column values by column name. The generated classes are
 * typed getters and setters over these values.
 *
 * Its lifecycle (readXML, insert, update, delete, getXML) fires the extension points
 * dbclasses.ClassName.BEFORE_INSERT, AFTER_READ_XML, ... and calls the bean hooks afterInsert,
 * afterUpdate and afterDelete that custom beans override.
 *
 * @param <T> the generated base type of the entity
 */
public abstract class YFCEntity<T> extends com.pelmevel.yfc.core.YFCObject implements Cloneable {

	/** The format of dates and times in XML. */
	public static final String XML_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	/**
	 * Standard columns are never tracked as changes, never read from XML and never audited.
	 */
	private static final List<String> STANDARD = Arrays.asList(Entity.STANDARD_COLUMNS);
	/**
	 * One cache shared by every thread and keyed by bean class, so the class hierarchy is scanned
	 * only once per class.
	 */
	private static final Map<Class<?>, Map<String, Method>> CUSTOM_GETTERS = new ConcurrentHashMap<Class<?>, Map<String, Method>>();

	/**
	 * Insertion order is kept, so columns are written in the order they were read or set.
	 */
	private Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final Map<String, Object> properties = new HashMap<String, Object>();
	/**
	 * Columns set to a different value since the last setComplete or copyFrom.
	 */
	private Set<String> changed = new HashSet<String>();
	/**
	 * Indexes told of the current values. It is emptied on every change, so they become dirty
	 * again.
	 */
	private Set<String> indexesReset = new HashSet<String>();
	private YFCDBContext dbContext;
	private boolean newRecord = true;
	/**
	 * Captured when the entity is marked existing. Later changes to key columns do not move the
	 * row that update and the lazy read find.
	 */
	private Object[] storedKey;
	private boolean complete = false;
	private boolean deleted = false;

	/**
	 * The DB home of the entity's table.
	 */
	public abstract YFCEntityDBHome<? super T, ?> getDBHomeInstance();

	/**
	 * The entity's definition (others read it from the DB home: a table's ENTITY column has the
	 * getter getEntity).
	 */
	private Entity getEntity() {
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

	/**
	 * Marks the entity as new (to be inserted) or as a row that exists; the columns of an
	 * existing row that were not read are read on first use.
	 */
	public void setNewRecord(boolean newRecord) {
		this.newRecord = newRecord;
		// Marking the entity existing takes the key as it is now.
		storedKey = newRecord ? null : getPrimaryKeyValues();
	}

	/**
	 * The primary key the row is stored under, which an update finds it by even when a key
	 * column was set to a new value.
	 */
	Object[] getStoredPrimaryKeyValues() {
		return storedKey != null ? storedKey : getPrimaryKeyValues();
	}

	/**
	 * Marks the entity as just read: all its columns (complete) or some; nothing changed yet.
	 */
	void setComplete(boolean complete) {
		this.complete = complete;
		// A fresh read starts with no changes, and every index is dirty again.
		changed.clear();
		indexesReset.clear();
	}

	boolean hasColumnValue(String column) {
		return values.containsKey(column);
	}

	/**
	 * The value of a column; the columns of an existing row that were not read yet are read
	 * from the database first.
	 */
	private Object value(String column) {
		// Lazy read happens only for an existing row with a context, a non-null first key column,
		// and a column not yet held.
		if (!values.containsKey(column) && !complete && !newRecord && dbContext != null && getPrimaryKeyValue() != null) {
			YFCEntity<?> row = (YFCEntity<?>) getDBHomeInstance().selectWithPK(dbContext, getStoredPrimaryKeyValues());
			if (row != null) {
				for (Map.Entry<String, Object> e : row.values.entrySet()) {
					// putIfAbsent keeps values set locally before the read over the stored ones.
					values.putIfAbsent(e.getKey(), e.getValue());
				}
			}
			// The entity is set complete even when no row was found, so the read is not tried
			// again.
			complete = true;
		}
		return values.get(column);
	}

	private Object getPrimaryKeyValue() {
		Attribute[] pk = getEntity().getPrimaryKeyAttributes();
		// Only the first key column is used. For a key of several columns, this is not the whole
		// key.
		return pk.length == 0 ? null : values.get(pk[0].getColumnName());
	}

	Object[] getPrimaryKeyValues() {
		Attribute[] pk = getEntity().getPrimaryKeyAttributes();
		Object[] keys = new Object[pk.length];
		for (int i = 0; i < pk.length; i++) {
			keys[i] = values.get(pk[i].getColumnName());
		}
		return keys;
	}

	/**
	 * The value of the (single) primary key column.
	 */
	public String getPrimaryKey() {
		Object v = getPrimaryKeyValue();
		return v == null ? null : v.toString();
	}

	/**
	 * The home of the entity whose lock covers this row: the row's own table.
	 */
	public YFCEntityDBHome<? super T, ?> getLockingEntity() {
		return getDBHomeInstance();
	}

	/**
	 * The key of the locking entity's row: this row's primary key.
	 */
	public String getLockingEntityKey() {
		return getPrimaryKey();
	}

	/**
	 * The primary key value.
	 */
	public Object getKey() {
		return getPrimaryKeyValue();
	}

	/**
	 * The raw value of a column.
	 */
	public Object getColumnValue(String column) {
		return value(column);
	}

	/**
	 * Sets the raw value of a column; a changed value other than a standard column's marks the
	 * entity's indexes dirty.
	 */
	public void setColumnValue(String column, Object value) {
		Object old = values.put(column, value);
		// equals decides whether a value changed. For BigDecimal it is scale-sensitive: 1.0 and
		// 1.00 count as a change.
		if (!STANDARD.contains(column) && (old == null ? value != null : !old.equals(value))) {
			changed.add(column);
			// Any real change makes every index dirty again.
			indexesReset.clear();
		}
	}

	/**
	 * Makes this entity a copy of another row of the same table: its column values, context and
	 * whether it exists in the database; columns the other had not read yet are read on first use.
	 */
	public void copyFrom(YFCEntity<?> other) {
		for (Map.Entry<String, Object> e : other.values.entrySet()) {
			// Columns the other does not hold keep their present values here.
			setColumnValue(e.getKey(), e.getValue());
		}
		dbContext = other.dbContext;
		newRecord = other.newRecord;
		complete = other.complete;
		// Changes recorded by the loop are dropped, so the copy starts unchanged.
		changed.clear();
	}

	/**
	 * The XML names of the columns changed since the entity was read or made.
	 */
	public Set<String> getChangedAttributes() {
		Set<String> names = new HashSet<String>();
		for (String column : changed) {
			Attribute a = getEntity().getAttributeByColumnName(column);
			// A column the definition does not know is reported under its column name.
			names.add(a == null ? column : a.getXMLName());
		}
		return names;
	}

	/**
	 * Whether the column of the XML name (under the given prefix, empty for the entity's own
	 * attributes) changed since the entity was read or made.
	 */
	public boolean hasAttributeChanged(String prefix, String xmlName) {
		Attribute a = getEntity().getAttrForXMLName(xmlName);
		return a != null && changed.contains(a.getColumnName());
	}

	/**
	 * The value of a column for the DB home, which custom beans cannot override.
	 */
	Object columnValue(String column) {
		return value(column);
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
		Object v = value(column);
		if (v == null) {
			return null;
		}
		// BigDecimal text loses trailing zeros and the exponent: 12.500 gives "12.5" and 1E+2
		// gives "100".
		return v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : v.toString();
	}

	/**
	 * A column value as a double; 0 when null.
	 */
	protected double getDouble(String column) {
		Object v = value(column);
		// A text value is parsed and throws NumberFormatException when it is not a number.
		return v == null ? 0 : v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(v.toString());
	}

	/**
	 * A column value as an int; 0 when null.
	 */
	protected int getInt(String column) {
		// The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
		return (int) getDouble(column);
	}

	/**
	 * A column value as a long; 0 when null.
	 */
	protected long getLong(String column) {
		Object v = value(column);
		// A text value with a fraction, such as "2.5", throws NumberFormatException.
		return v == null ? 0 : v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString());
	}

	/**
	 * A column value as a timestamp, or null.
	 */
	protected YTimestamp getTimestamp(String column) {
		Object v = value(column);
		// Text is read with parseTimestamp, so it must be in one of its forms.
		return v == null ? null : YTimestamp.newTimestamp(v instanceof Date ? (Date) v : parseTimestamp(v.toString()));
	}

	/**
	 * The value of the column with the given XML name, never null for a column: dates as
	 * YFCDate (the null timestamp, 1900-01-01, when unset), numbers as BigDecimal (0 when unset),
	 * else the string ("" when unset). Null for a name that is no column.
	 */
	public Object getValue(String xmlName) {
		Attribute a = getEntity().getAttrForXMLName(xmlName);
		if (a == null) {
			return null;
		}
		Object v = value(a.getColumnName());
		if (a.isTimestamp()) {
			return new YFCDate(v == null ? YTimestamp.getNullTimestamp() : getTimestamp(a.getColumnName()));
		}
		if (a.isNumeric()) {
			// The stored Number is returned as it is; it may be a type other than BigDecimal.
			return v == null ? BigDecimal.ZERO : v;
		}
		return v == null ? "" : v;
	}

	/**
	 * Sets the column with the given XML name from its XML text.
	 */
	public void setAttrForXMLName(String xmlName, String value) {
		Attribute a = getEntity().getAttrForXMLName(xmlName);
		if (a != null) {
			// An empty value makes a number or date column null, while a text column keeps "".
			setColumnValue(a.getColumnName(), fromXML(a, value));
		}
	}

	/**
	 * Sets the column with the given XML name to a value: text as from XML, a Long or Double
	 * as a number, a date as it is.
	 */
	public void setAttrForXMLName(String xmlName, Object value) {
		Attribute a = getEntity().getAttrForXMLName(xmlName);
		if (a == null) {
			return;
		}
		// A null goes the text route, which sets a number or date column to null.
		if (value instanceof String || value == null) {
			setAttrForXMLName(xmlName, (String) value);
		} else if (value instanceof Number && !(value instanceof BigDecimal)) {
			// The number is converted through its text, so a Double 0.1 is stored as exactly 0.1
			// and not as its binary expansion.
			setColumnValue(a.getColumnName(), new BigDecimal(value.toString()));
		} else {
			setColumnValue(a.getColumnName(), value);
		}
	}

	/**
	 * The XML names of the entity's own columns: all but those of an extension group (columns
	 * named EXTN_...).
	 */
	public Set<String> getXMLAttributes() {
		Set<String> names = new LinkedHashSet<String>();
		for (Attribute a : getEntity().getAttributes()) {
			// The EXTN_ check is case-sensitive.
			if (!a.getColumnName().startsWith("EXTN_")) {
				names.add(a.getXMLName());
			}
		}
		return names;
	}

	/**
	 * The XML names of the columns of an attribute group, the columns named with the group as
	 * prefix (group "Extn": EXTN_...); empty when the table has none.
	 */
	public Set<String> getXMLAttributes(String group) {
		Set<String> names = new LinkedHashSet<String>();
		// The group is upper-cased: "Extn" gives the prefix "EXTN_".
		String prefix = group.toUpperCase() + "_";
		for (Attribute a : getEntity().getAttributes()) {
			if (a.getColumnName().startsWith(prefix)) {
				names.add(a.getXMLName());
			}
		}
		return names;
	}

	/**
	 * The raw value of the column with the given XML name, or null.
	 */
	public Object getAttrForXMLName(String xmlName) {
		Attribute a = getEntity().getAttrForXMLName(xmlName);
		return a == null ? null : value(a.getColumnName());
	}

	/**
	 * The Java type of the column with the given XML name in the home's table: String, Long or
	 * Double (numbers without or with decimal digits), YDate (DATE) or YTimestamp (TIMESTAMP);
	 * null when the table has no such column.
	 */
	protected static Class<?> attributeTypeOf(YFCEntityDBHome<?, ?> home, String xmlName) {
		Attribute a = home.getEntity().getAttrForXMLName(xmlName);
		if (a == null) {
			return null;
		}
		if (a.isNumeric()) {
			// Any decimal digits make the column a Double; none make it a Long.
			return a.getDecimalDigits() > 0 ? Double.class : Long.class;
		}
		if (a.isTimestamp()) {
			// Only data type DATE maps to YDate; every other timestamp maps to YTimestamp.
			return "DATE".equals(a.getDataType()) ? com.pelmevel.yfc.date.YDate.class : YTimestamp.class;
		}
		return String.class;
	}

	/**
	 * Appends to parent the list element listName with one elemName child per row, when the
	 * template has listName/elemName; each row is written with that child template.
	 */
	protected static void appendChildList(YFCDocument doc, YFCElement parent, YFCElement template, String listName,
			String elemName, List<? extends YFCEntity<?>> rows) {
		YFCElement listTemplate = template.getChildElement(listName);
		YFCElement rowTemplate = listTemplate == null ? null : listTemplate.getChildElement(elemName);
		// Without both template levels, no list element is written at all.
		if (rowTemplate == null) {
			return;
		}
		YFCElement list = parent.createChild(listName);
		for (YFCEntity<?> row : rows) {
			list.appendChild(row.getXML(doc, rowTemplate, elemName));
		}
	}

	/**
	 * Sets a property of the entity object that is not a column (such as a read mode).
	 */
	public void setAttribute(String name, String value) {
		properties.put(name, value);
	}

	/**
	 * Sets a property of the entity object that is not a column, such as a cached result.
	 */
	public void setAttribute(String name, Object value) {
		properties.put(name, value);
	}

	/**
	 * A property set with setAttribute, or null.
	 */
	@SuppressWarnings("unchecked")
	public <V> V getAttribute(String name) {
		return (V) properties.get(name);
	}

	/**
	 * Tells whether the entity is a row of a history table.
	 */
	public boolean isHistory() {
		return getEntity().isHistory();
	}

	/**
	 * The entity name of the definition.
	 */
	public String getEntityMetaName() {
		return getEntity().getName();
	}

	/**
	 * The value of the enterprise column, or null when the entity has none.
	 */
	public String getEnterpriseColValue() {
		String col = getEntity().getEnterpriseColumnName();
		return col == null ? null : getString(col);
	}

	/**
	 * Sets INDEX_VERSION, the version of the index configuration the row was indexed with.
	 */
	public void setIndex_Version(long version) {
		setColumnValue("INDEX_VERSION", BigDecimal.valueOf(version));
	}

	/**
	 * Tells whether the index must be told of the entity: it is new, or a column its index
	 * template names changed since it was read, until the index is reset.
	 */
	public boolean isIndexDirty(String indexName) {
		// A reset index stays clean until the next change clears the reset marks.
		if (indexesReset.contains(indexName)) {
			return false;
		}
		// A new row is always dirty for every index that has not been reset.
		if (newRecord) {
			return true;
		}
		YFCDocument template = YFCEntityDBHome.getIndexTemplate(indexName);
		if (template == null) {
			// An index with no template is dirty on any change.
			return !changed.isEmpty();
		}
		// The root attribute names of the template are XML names, and they are matched against the
		// changed columns.
		Map<String, String> names = template.getDocumentElement().getAttributes();
		for (String column : changed) {
			Attribute a = getEntity().getAttributeByColumnName(column);
			if (a != null && names.containsKey(a.getXMLName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Marks the index as told of the entity's current values.
	 */
	public void resetDirtyIndex(String indexName) {
		indexesReset.add(indexName);
	}

	/**
	 * Tells whether the entity is indexed only by the delayed sync agent.
	 */
	public boolean isDelayedSyncRequired() {
		return getEntity().isDelayedSync();
	}

	/**
	 * The pool the entity's table resolves to in its context: the table type's pool of the
	 * context's colony.
	 */
	public ColonyPool getResolvedPool() {
		// Only a YFSContext supplies the pool resolver here. Any other context, or null, gives
		// null.
		if (!(dbContext instanceof YFSContext)) {
			return null;
		}
		PoolNameResolver r = ((YFSContext) dbContext).getPoolResolver();
		String tableType = getEntity().getTableType();
		return new ColonyPool(new Colony(r.getColonyId()), tableType, r.getPoolIdForTableType(tableType));
	}

	/**
	 * Invokes the extension point dbclasses.ClassName.suffix with the given context.
	 */
	protected void fireExtensionPoint(String suffix, Object context) {
		String ep = "dbclasses." + getEntity().getClassName() + "." + suffix;
		// The context must be a YFSContext or null; any other type fails the cast.
		YCPExtensionPointRegistry.getInstance().invokeExtensions((YFSContext) getDBContext(), ep, context);
	}

	/**
	 * Reads the element's attributes into the columns of the same XML name (the standard columns
	 * are not read); fires BEFORE_READ_XML and AFTER_READ_XML.
	 */
	@SuppressWarnings("unchecked")
	public T readXML(YFCElement element) {
		// The copy is taken before BEFORE_READ_XML, so oldEntity holds the state from before any
		// extension changes.
		YFCEPReadXMLContent content = new YFCEPReadXMLContent(element, this, copy());
		fireExtensionPoint("BEFORE_READ_XML", content);
		Entity def = getEntity();
		for (Map.Entry<String, String> a : element.getAttributes().entrySet()) {
			Attribute attr = def.getAttrForXMLName(a.getKey());
			// Attributes with no matching column, and standard columns, are skipped.
			if (attr != null && !STANDARD.contains(attr.getColumnName())) {
				setColumnValue(attr.getColumnName(), fromXML(attr, a.getValue()));
			}
		}
		fireExtensionPoint("AFTER_READ_XML", content);
		return (T) this;
	}

	/**
	 * Reads the element's attributes into the columns of the same XML name, as readXML does,
	 * without firing its extension points.
	 */
	public void basicReadXML(YFCElement element) {
		basicReadXML(element, false);
	}

	/**
	 * Reads the element's attributes into the columns of the same XML name without firing
	 * extension points (the standard columns are not read). With bHonourReset, an element marked
	 * Reset="true" (or Y) also sets the columns it has no attribute for to null, the primary key
	 * excepted.
	 */
	public void basicReadXML(YFCElement element, boolean bHonourReset) {
		Entity def = getEntity();
		Map<String, String> attrs = element.getAttributes();
		for (Map.Entry<String, String> a : attrs.entrySet()) {
			Attribute attr = def.getAttrForXMLName(a.getKey());
			if (attr != null && !STANDARD.contains(attr.getColumnName())) {
				setColumnValue(attr.getColumnName(), fromXML(attr, a.getValue()));
			}
		}
		String reset = attrs.get("Reset");
		// Reset may be "true" in any case, or exactly "Y".
		if (bHonourReset && ("true".equalsIgnoreCase(reset) || "Y".equals(reset))) {
			for (Attribute attr : def.getAttributes()) {
				// Columns missing from the element are cleared. The primary key and the standard
				// columns keep their values.
				if (!attr.isPrimaryKey() && !STANDARD.contains(attr.getColumnName()) && !attrs.containsKey(attr.getXMLName())) {
					setColumnValue(attr.getColumnName(), null);
				}
			}
		}
	}

	/**
	 * A copy of the entity: the same column values, row state and context; changing the copy
	 * leaves this entity as it is.
	 */
	public Object clone() {
		return copy();
	}

	private YFCEntity<?> copy() {
		try {
			// The clone is shallow. The tracking maps and sets are rebuilt so that changes to the
			// copy stay apart, but the column value objects themselves are shared.
			YFCEntity<?> c = (YFCEntity<?>) super.clone();
			c.values = new LinkedHashMap<String, Object>(values);
			c.changed = new HashSet<String>(changed);
			c.indexesReset = new HashSet<String>(indexesReset);
			return c;
		} catch (CloneNotSupportedException e) {
			throw new YFCException(e);
		}
	}

	private static Object fromXML(Attribute attr, String value) {
		if (value == null || value.length() == 0) {
			// An empty number or date becomes null; empty text stays "".
			return attr.isNumeric() || attr.isTimestamp() ? null : value;
		}
		if (attr.isNumeric()) {
			// Text that is not a number throws NumberFormatException.
			return new BigDecimal(value.trim());
		}
		if (attr.isTimestamp()) {
			return parseTimestamp(value.trim());
		}
		return value;
	}

	/**
	 * Reads a date or time written as yyyy-MM-dd'T'HH:mm:ss, yyyy-MM-dd HH:mm:ss, yyyy-MM-dd or
	 * yyyyMMddHHmmss.
	 */
	public static Timestamp parseTimestamp(String value) {
		// Forms are tried in order. The first one that parses and passes the trailing-text check
		// wins.
		String[] formats = { XML_DATE_FORMAT, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyyMMddHHmmss", "yyyyMMdd" };
		for (String f : formats) {
			SimpleDateFormat sdf = new SimpleDateFormat(f);
			sdf.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = sdf.parse(value, pos);
			// Trailing text is allowed only when it starts with '.', '+', '-' or 'Z', and it is
			// ignored. So fractions of a second and zone offsets are dropped, and the time is read
			// in the default zone.
			if (d != null && (pos.getIndex() == value.length() || ".+-Z".indexOf(value.charAt(pos.getIndex())) >= 0)) {
				return new Timestamp(d.getTime());
			}
		}
		YFCException ex = new YFCException("YFC0008", "Invalid date");
		ex.setAttribute("Value", value);
		throw ex;
	}

	/**
	 * The value of a column as XML text.
	 */
	public String getXMLValue(String column) {
		Object v = value(column);
		if (v == null) {
			return null;
		}
		if (v instanceof Date) {
			// Dates are written in the default zone, and milliseconds are dropped.
			return new SimpleDateFormat(XML_DATE_FORMAT).format((Date) v);
		}
		return getString(column);
	}

	/**
	 * The XML text of a column: what the custom bean class's own getter of the column answers,
	 * else the stored value.
	 */
	private String getXMLValue(Attribute a) {
		Method getter = customGetters(getClass()).get(a.getColumnName());
		if (getter == null) {
			return getXMLValue(a.getColumnName());
		}
		try {
			Object v = getter.invoke(this);
			// A number is written through BigDecimal without trailing zeros, so a getter answering
			// 12.50 writes "12.5".
			return v == null ? null : v instanceof String ? (String) v : new BigDecimal(v.toString()).stripTrailingZeros().toPlainString();
		} catch (InvocationTargetException ex) {
			// A RuntimeException thrown by the getter comes through unwrapped; any other cause is
			// wrapped in YFCException.
			throw ex.getCause() instanceof RuntimeException ? (RuntimeException) ex.getCause() : new YFCException(ex.getCause());
		} catch (IllegalAccessException ex) {
			throw new YFCException(ex);
		}
	}

	/**
	 * The getters of columns (getStandard_Rate: STANDARD_RATE) that text or number a custom bean
	 * class declares, below the generated classes (shared.dbclasses, shared.dbi), by column.
	 */
	private static Map<String, Method> customGetters(Class<?> beanClass) {
		return CUSTOM_GETTERS.computeIfAbsent(beanClass, c -> {
			Map<String, Method> getters = new HashMap<String, Method>();
			// The walk goes from the bean class up to the first generated class (package
			// com.pelmevel.shared.db...) or YFCEntity, whichever comes first.
			for (; c != null && !c.getPackageName().startsWith("com.pelmevel.shared.db") && c != YFCEntity.class; c = c.getSuperclass()) {
				for (Method m : c.getDeclaredMethods()) {
					Class<?> t = m.getReturnType();
					if (m.getName().startsWith("get") && m.getParameterCount() == 0 && Modifier.isPublic(m.getModifiers())
							&& (t == String.class || t == long.class || t == int.class || t == double.class || Number.class.isAssignableFrom(t))) {
						// The key is the name after "get", upper-cased: getStandard_Rate gives
						// STANDARD_RATE. putIfAbsent lets the lowest subclass win.
						getters.putIfAbsent(m.getName().substring(3).toUpperCase(), m);
					}
				}
			}
			return getters;
		});
	}

	/**
	 * The entity as an element of its XML name.
	 */
	public YFCElement getXML(YFCDocument doc, YFCElement template) {
		return getXML(doc, template, getEntity().getXMLName());
	}

	/**
	 * The entity as a new element of the given name, owned by doc: the columns the template
	 * names, or every column with a value when there is no template or it names none, and a list
	 * of the related rows for each template child named after a relationship. A column whose
	 * getter a custom bean class declares (such as YFS_Task_TypeImpl.getStandard_Rate) is written
	 * as that getter answers. Fires AFTER_GET_XML.
	 */
	public YFCElement getXML(YFCDocument doc, YFCElement template, String elementName) {
		YFCElement e = doc.createElement(elementName);
		Entity def = getEntity();
		// A template with no attributes writes every column, just as no template does.
		boolean all = template == null || template.getAttributes().isEmpty();
		if (all) {
			for (Attribute a : def.getAttributes()) {
				String v = getXMLValue(a);
				// In this mode a null column is left out. In template mode it is written as "".
				if (v != null) {
					e.setAttribute(a.getXMLName(), v);
				}
			}
		} else {
			for (String name : template.getAttributes().keySet()) {
				Attribute a = def.getAttrForXMLName(name);
				if (a != null) {
					String v = getXMLValue(a);
					e.setAttribute(name, v == null ? "" : v);
				}
			}
		}
		if (template != null) {
			for (YFCElement tChild : template.getChildren()) {
				// Template children not named after a relationship are ignored.
				RelationShip r = def.getRelationShip(tChild.getNodeName());
				if (r != null) {
					appendRelatedXML(doc, e, r, tChild);
				}
			}
		}
		// Fired after the related lists are added, so extensions see the whole element.
		fireExtensionPoint("AFTER_GET_XML", new YFCEPGetXMLContent(this, e));
		return e;
	}

	/**
	 * Adds to the element a list element of the relationship's name holding the related rows,
	 * each written after the list template's child of the related entity's XML name; for a
	 * relationship to one row, that row's element of the relationship's name.
	 */
	private void appendRelatedXML(YFCDocument doc, YFCElement e, RelationShip r, YFCElement tList) {
		if (r.isSingle()) {
			for (YFCEntity<?> row : listRelated(r, 1)) {
				e.appendChild(row.getXML(doc, tList, r.getName()));
			}
			return;
		}
		// With no row template, each related row writes all its columns.
		String xmlName = YFCQueryBuilder.findEntity(r.getEntityName()).getXMLName();
		YFCElement list = doc.createElement(r.getName());
		YFCElement tRow = tList.getChildElement(xmlName);
		for (YFCEntity<?> row : listRelated(r, 0)) {
			list.appendChild(row.getXML(doc, tRow, xmlName));
		}
		e.appendChild(list);
	}

	/**
	 * The rows of the relationship's entity whose mapped columns equal this entity's (at most
	 * maxRows, 0 for all), read in the entity's context.
	 */
	List<? extends YFCEntity<?>> listRelated(RelationShip r, int maxRows) {
		YFCEntityDBHome<?, ?> home = YFCQueryBuilder.findEntity(r.getEntityName()).getDBHomeInstance();
		PLTQueryBuilder qb = new PLTQueryBuilder(home);
		RelationShip.ColumnMap[] map = r.getColMap();
		for (int i = 0; i < map.length; i++) {
			if (i > 0) {
				qb.appendAND();
			}
			Object v = value(map[i].getParentName());
			// Each mapped value is compared as text, and the parts are joined with AND.
			qb.appendString(map[i].getName(), "=", v == null ? null : v.toString());
		}
		return home.listWithWhere(getDBContext(), qb, maxRows);
	}

	/**
	 * Inserts the entity: fires BEFORE_INSERT, gives an empty key a new value, then
	 * insertNoKeyGen, AFTER_INSERT and afterInsert.
	 */
	public void insert() {
		fireExtensionPoint("BEFORE_INSERT", this);
		Attribute[] pk = getEntity().getPrimaryKeyAttributes();
		// A key is generated only for a single-column key that is null or blank.
		if (pk.length == 1 && (values.get(pk[0].getColumnName()) == null
				|| values.get(pk[0].getColumnName()).toString().trim().length() == 0)) {
			// The key is set before insertNoKeyGen, so its extension points and the written row
			// see it.
			setColumnValue(pk[0].getColumnName(), YFCEntityDBHome.createKey());
		}
		insertNoKeyGen();
		fireExtensionPoint("AFTER_INSERT", this);
		afterInsert();
	}

	/**
	 * Inserts the entity with the key it has: fires BEFORE_INSERT_NO_KEY_GEN, writes the row,
	 * fires AFTER_INSERT_NO_KEY_GEN.
	 */
	@SuppressWarnings("unchecked")
	public void insertNoKeyGen() {
		fireExtensionPoint("BEFORE_INSERT_NO_KEY_GEN", this);
		((YFCEntityDBHome<YFCEntity<?>, YFCEntity<?>>) getDBHomeInstance()).insert(getDBContext(), this);
		fireExtensionPoint("AFTER_INSERT_NO_KEY_GEN", this);
	}

	/**
	 * Updates the entity's row: fires BEFORE_UPDATE, writes, fires AFTER_UPDATE, calls
	 * afterUpdate.
	 */
	@SuppressWarnings("unchecked")
	public void update() {
		fireExtensionPoint("BEFORE_UPDATE", this);
		((YFCEntityDBHome<YFCEntity<?>, YFCEntity<?>>) getDBHomeInstance()).update(getDBContext(), this);
		fireExtensionPoint("AFTER_UPDATE", this);
		afterUpdate();
	}

	/**
	 * Deletes the entity's row: fires BEFORE_DELETE, deletes, fires AFTER_DELETE, calls
	 * afterDelete.
	 */
	@SuppressWarnings("unchecked")
	public void delete() {
		fireExtensionPoint("BEFORE_DELETE", this);
		((YFCEntityDBHome<YFCEntity<?>, YFCEntity<?>>) getDBHomeInstance()).delete(getDBContext(), this);
		// deleted is set before AFTER_DELETE, so extensions and afterDelete see the action
		// "Delete".
		deleted = true;
		fireExtensionPoint("AFTER_DELETE", this);
		afterDelete();
	}

	/**
	 * Saves the entity: inserts a new one, updates one that was read.
	 */
	public void updateRecursive() {
		if (newRecord) {
			insert();
		} else {
			update();
		}
	}

	/**
	 * Deletes the entity's row.
	 */
	public void deleteRecursive() {
		delete();
	}

	/**
	 * The database action of the entity for audits: Delete once deleted, Create while new,
	 * else Modify.
	 */
	public String getDBAction() {
		// deleted is checked first, so a deleted entity never reports Create or Modify.
		return deleted ? "Delete" : newRecord ? "Create" : "Modify";
	}

	/**
	 * The XML names, each after the prefix, of the attributes changed since the entity was read
	 * or made; the standard columns are never audited.
	 */
	public Set<String> getChangedAttributesForAudit(String prefix) {
		// A TreeSet keeps audited names sorted.
		Set<String> names = new java.util.TreeSet<String>();
		for (String name : getChangedAttributes()) {
			names.add((prefix == null ? "" : prefix) + name);
		}
		return names;
	}

	/**
	 * The audit detail of the entity, a new element of elementName (OrderAuditDetail when null)
	 * in doc: Action (getDBAction), AuditType, TableName, the primary key under IDs and, under
	 * Attributes, each changed attribute (with bAuditAll every attribute but the key) with its
	 * stored OldValue and its NewValue. Null when nothing changed and bAuditAll is false.
	 */
	public YFCElement getMyAudit(YFCDocument doc, String sAuditType, String elementName, boolean bAuditAll) {
		Set<String> names = getChangedAttributesForAudit("");
		// With bAuditAll, an entity with no changes is still audited.
		if (names.isEmpty() && !bAuditAll) {
			return null;
		}
		String action = getDBAction();
		YFCElement detail = doc.createElement(elementName == null ? "OrderAuditDetail" : elementName);
		detail.setAttribute("Action", action);
		detail.setAttribute("AuditType", sAuditType);
		detail.setAttribute("TableName", getTableName());
		YFCElement ids = detail.createChild("IDs");
		for (Attribute a : getEntity().getPrimaryKeyAttributes()) {
			YFCElement id = ids.createChild("ID");
			id.setAttribute("Name", a.getXMLName());
			id.setAttribute("Value", getXMLValue(a.getColumnName()));
		}
		if (bAuditAll) {
			for (Attribute a : getEntity().getAttributes()) {
				if (!a.isPrimaryKey() && !STANDARD.contains(a.getColumnName())) {
					names.add(a.getXMLName());
				}
			}
		}
		// Old values are read from the stored row under the stored key, and only for Modify.
		YFCEntity<?> stored = "Modify".equals(action) && getPrimaryKeyValue() != null
				? (YFCEntity<?>) getDBHomeInstance().selectWithPK(dbContext, getStoredPrimaryKeyValues()) : null;
		YFCElement attributes = detail.createChild("Attributes");
		for (String name : names) {
			Attribute a = getEntity().getAttrForXMLName(name);
			String current = a == null ? null : getXMLValue(a.getColumnName());
			// Create has no old value. Delete writes the current value as OldValue and leaves
			// NewValue empty.
			String old = "Create".equals(action) ? null
					: "Delete".equals(action) ? current : stored == null || a == null ? null : stored.getXMLValue(a.getColumnName());
			YFCElement attribute = attributes.createChild("Attribute");
			attribute.setAttribute("Name", name);
			attribute.setAttribute("OldValue", old == null ? "" : old);
			attribute.setAttribute("NewValue", "Delete".equals(action) || current == null ? "" : current);
		}
		return detail;
	}

	/** Called after the entity was inserted; custom beans override it. */
	public void afterInsert() {
	}

	/** Called after the entity was updated; custom beans override it. */
	public void afterUpdate() {
	}

	/** Called after the entity was deleted; custom beans override it. */
	public void afterDelete() {
	}
}
