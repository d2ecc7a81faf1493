package com.pelmevel.yfc.dblayer.dbi;

/**
 * A column of an entity definition as the entity layer sees it.
 */
public interface IAttribute {

	/** The column name. */
	String getColumnName();

	/** The XML name. */
	String getXMLName();

	/** How data security uses the column (ENTERPRISE, CUSTOMER, CONTACTID), or null. */
	String getDataSecurityUsageType();
}
