/*
 * Finds an attribute group's domain by query rather than by key. On each call it looks the domain
 * up using the group's organization code and domain ID.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Attribute_DomainDBHome;
import com.pelmevel.shared.dbclasses.YFS_Attribute_GroupDBHome;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ATTRIBUTE_GROUP.
 */
public class YFS_Attribute_Group extends YFCEntity<YFS_Attribute_Group> {

	public YFCEntityDBHome<YFS_Attribute_Group, ?> getDBHomeInstance() {
		return YFS_Attribute_GroupDBHome.getInstance();
	}

	/**
	 * The domain of the group: the organization's domain with the group's domain ID, or null.
	 */
	public YFS_Attribute_Domain getAttribute_Domain() {
		// No query can run without a DB context, so a row that has none returns null.
		if (getDBContext() == null) {
			return null;
		}
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("ORGANIZATION_CODE", "=", getString("ORGANIZATION_CODE"));
		qb.appendAND().appendString("ATTRIBUTE_DOMAIN_ID", "=", getString("ATTRIBUTE_DOMAIN_ID"));
		// Both columns must match, and selectWithWhere returns a single domain row.
		return YFS_Attribute_DomainDBHome.getInstance().selectWithWhere(getDBContext(), qb);
	}
}
