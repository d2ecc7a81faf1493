/*
 * Reads YFS_ORG_ENTERPRISE rows through their DB home; the single accessor returns
 * ENTERPRISE_ORGANIZATION_KEY as stored, with no lookup of the organization it names.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Org_EnterpriseDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ORG_ENTERPRISE.
 */
public class YFS_Org_Enterprise extends YFCEntity<YFS_Org_Enterprise> {

	public YFCEntityDBHome<YFS_Org_Enterprise, ?> getDBHomeInstance() {
		return YFS_Org_EnterpriseDBHome.getInstance();
	}

	/** ENTERPRISE_ORGANIZATION_KEY. */
	public String getEnterprise_Organization_Key() {
		return getString("ENTERPRISE_ORGANIZATION_KEY");
	}
}
