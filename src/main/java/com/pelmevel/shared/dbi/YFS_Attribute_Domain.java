/*
 * Wraps a YFS_ATTRIBUTE_DOMAIN row whose ID and purpose columns can be read and written, and
 * builds the SQL condition that selects the domain's attribute groups by this row's key.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Attribute_DomainDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ATTRIBUTE_DOMAIN.
 */
public class YFS_Attribute_Domain extends YFCEntity<YFS_Attribute_Domain> {

	public YFCEntityDBHome<YFS_Attribute_Domain, ?> getDBHomeInstance() {
		return YFS_Attribute_DomainDBHome.getInstance();
	}

	/** ORGANIZATION_CODE. */
	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	/** ATTRIBUTE_DOMAIN_KEY. */
	public String getAttribute_Domain_Key() {
		return getString("ATTRIBUTE_DOMAIN_KEY");
	}

	/** ATTRIBUTE_DOMAIN_ID. */
	public String getAttribute_Domain_ID() {
		return getString("ATTRIBUTE_DOMAIN_ID");
	}

	/** Sets ATTRIBUTE_DOMAIN_ID. */
	public void setAttribute_Domain_ID(String value) {
		setColumnValue("ATTRIBUTE_DOMAIN_ID", value);
	}

	/** PURPOSE. */
	public String getPurpose() {
		return getString("PURPOSE");
	}

	/** Sets PURPOSE. */
	public void setPurpose(String value) {
		setColumnValue("PURPOSE", value);
	}

	/**
	 * The where clause that selects this domain's attribute groups.
	 */
	protected String getAttribute_GroupListWhereClause() {
		// Passes the key through fixDBString before placing it between single quotes in the
		// literal; for a key K the result is WHERE ATTRIBUTE_DOMAIN_KEY = 'K'.
		return "WHERE ATTRIBUTE_DOMAIN_KEY = '" + YFCEntityDBHome.fixDBString(getAttribute_Domain_Key()) + "'";
	}
}
