/*
 * Maps one YFS_ENTITY_ATTRIBUTE_DOMAIN row and reads its key, organization code, table name and
 * document type columns by name; this class offers no setters.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Entity_Attribute_DomainDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ENTITY_ATTRIBUTE_DOMAIN.
 */
public class YFS_Entity_Attribute_Domain extends YFCEntity<YFS_Entity_Attribute_Domain> {

	public YFCEntityDBHome<YFS_Entity_Attribute_Domain, ?> getDBHomeInstance() {
		return YFS_Entity_Attribute_DomainDBHome.getInstance();
	}

	/** ENTITY_ATTRIBUTE_DOMAIN_KEY. */
	public String getEntity_Attribute_Domain_Key() {
		// This is the same column name that YFS_Entity_Custom_Attribute reads as its domain key.
		return getString("ENTITY_ATTRIBUTE_DOMAIN_KEY");
	}

	/** ORGANIZATION_CODE. */
	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	/** TABLE_NAME. */
	public String getTable_Name() {
		return getString("TABLE_NAME");
	}

	/** DOCUMENT_TYPE. */
	public String getDocument_Type() {
		return getString("DOCUMENT_TYPE");
	}
}
