package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.yfc.dblayer.dbi.IAttribute;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * One column of an entity definition: its column name, XML name, data type and size.
 */
public class Attribute implements IAttribute {

	private final String columnName;
	private final String xmlName;
	private final String dataType;
	private final int size;
	private final int decimalDigits;
	private final String defaultValue;
	private boolean primaryKey;
	private String dataSecurityUsageType;

	/**
	 * Reads an Attribute element of an entity definition.
	 */
	public Attribute(YFCElement e) {
		this.columnName = e.getAttribute("ColumnName");
		this.xmlName = e.getAttribute("XMLName", toXMLName(columnName));
		// Upper-cased so the type tests below can compare exactly: "number" becomes NUMBER.
		this.dataType = e.getAttribute("DataType", "VARCHAR").toUpperCase();
		// Without DataType and Size a column is VARCHAR(40).
		this.size = e.getIntAttribute("Size", 40);
		this.decimalDigits = e.getIntAttribute("DecimalDigits", 0);
		this.defaultValue = e.getAttribute("DefaultValue");
		this.dataSecurityUsageType = e.getAttribute("DataSecurityUsageType");
	}

	/**
	 * Used for the standard columns. They get no default value and no data security usage type, so
	 * they are never data security columns.
	 */
	Attribute(String columnName, String dataType, int size) {
		this.columnName = columnName;
		this.xmlName = toXMLName(columnName);
		this.dataType = dataType;
		this.size = size;
		this.decimalDigits = 0;
		this.defaultValue = null;
	}

	/**
	 * The XML name of a column: its words capitalised and joined (ORGANIZATION_CODE gives
	 * OrganizationCode).
	 */
	public static String toXMLName(String columnName) {
		StringBuilder sb = new StringBuilder();
		// Lower-cased first, so only word starts become capitals. Empty words from leading or
		// doubled underscores are skipped, so _ORDER__NO gives OrderNo.
		for (String w : columnName.toLowerCase().split("_")) {
			if (w.length() > 0) {
				sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
			}
		}
		return sb.toString();
	}

	/** The column name. */
	public String getColumnName() {
		return columnName;
	}

	/** The XML attribute name. */
	public String getXMLName() {
		return xmlName;
	}

	/** The name, the same as the XML name. */
	public String getName() {
		return xmlName;
	}

	/** The data type: VARCHAR, CHAR, NUMBER, INTEGER, TIMESTAMP, DATE or CLOB. */
	public String getDataType() {
		return dataType;
	}

	/** The size (length, or precision of a number). */
	public int getSize() {
		return size;
	}

	/** The digits after the point of a number. */
	public int getDecimalDigits() {
		return decimalDigits;
	}

	/** The default value, or null. */
	public String getDefaultValue() {
		return defaultValue;
	}

	/** Tells whether the attribute is virtual (has no column); the definitions hold columns only. */
	public boolean isVirtual() {
		return false;
	}

	/** Tells whether the column is part of the primary key. */
	public boolean isPrimaryKey() {
		return primaryKey;
	}

	void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	/**
	 * The column's type in SQL.
	 */
	public String getSQLType() {
		if ("NUMBER".equals(dataType) || "DECIMAL".equals(dataType)) {
			// NUMBER with size 15 and 2 decimal digits gives DECIMAL(15,2).
			return "DECIMAL(" + size + "," + decimalDigits + ")";
		}
		if ("INTEGER".equals(dataType)) {
			return "INTEGER";
		}
		if ("TIMESTAMP".equals(dataType) || "DATE".equals(dataType)) {
			return "TIMESTAMP";
		}
		if ("CLOB".equals(dataType)) {
			return "CLOB";
		}
		// Every other type, CHAR included, becomes VARCHAR of the size.
		return "VARCHAR(" + size + ")";
	}

	/**
	 * Tells whether the column holds a number.
	 */
	public boolean isNumeric() {
		return "NUMBER".equals(dataType) || "DECIMAL".equals(dataType) || "INTEGER".equals(dataType);
	}

	/**
	 * Tells whether the column holds a date and time.
	 */
	public boolean isTimestamp() {
		return "TIMESTAMP".equals(dataType) || "DATE".equals(dataType);
	}

	/**
	 * How data security uses the column (ENTERPRISE, CUSTOMER, CONTACTID), or null when it does not.
	 */
	public String getDataSecurityUsageType() {
		// An empty attribute counts the same as a missing one.
		return dataSecurityUsageType == null || dataSecurityUsageType.length() == 0 ? null : dataSecurityUsageType;
	}
}
