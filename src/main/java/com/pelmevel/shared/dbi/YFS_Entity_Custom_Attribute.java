/*
 * Maps one YFS_ENTITY_CUSTOM_ATTRIBUTE row, which names an attribute by its domain, group and
 * attribute id together with its column and status. Each of these columns is read by name.
 * basicGetXML renders the row as an XML element in a document the caller supplies.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Entity_Custom_AttributeDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ENTITY_CUSTOM_ATTRIBUTE.
 */
public class YFS_Entity_Custom_Attribute extends YFCEntity<YFS_Entity_Custom_Attribute> {

	public YFCEntityDBHome<YFS_Entity_Custom_Attribute, ?> getDBHomeInstance() {
		return YFS_Entity_Custom_AttributeDBHome.getInstance();
	}

	/** ENTITY_ATTRIBUTE_DOMAIN_KEY. */
	public String getEntity_Attribute_Domain_Key() {
		return getString("ENTITY_ATTRIBUTE_DOMAIN_KEY");
	}

	/**
	 * The row as an element of its XML name holding every column with a value.
	 */
	public com.pelmevel.yfc.dom.YFCElement basicGetXML(com.pelmevel.yfc.dom.YFCDocument doc) {
		// Passing null as the second argument is all this form adds over getXML itself, so
		// changing that argument changes the XML every caller gets.
		return getXML(doc, null);
	}

	/** ORGANIZATION_CODE. */
	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	/** ATTRIBUTE_DOMAIN_ID. */
	public String getAttribute_Domain_ID() {
		return getString("ATTRIBUTE_DOMAIN_ID");
	}

	/** ATTRIBUTE_GROUP_ID. */
	public String getAttribute_Group_ID() {
		return getString("ATTRIBUTE_GROUP_ID");
	}

	/** ATTRIBUTE_ID. */
	public String getAttribute_ID() {
		return getString("ATTRIBUTE_ID");
	}

	/** COLUMN_NAME. */
	public String getColumn_Name() {
		return getString("COLUMN_NAME");
	}

	/** STATUS. */
	public String getStatus() {
		return getString("STATUS");
	}
}
