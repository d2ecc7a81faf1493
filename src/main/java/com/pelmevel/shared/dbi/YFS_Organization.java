package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ORGANIZATION.
 */
public class YFS_Organization extends YFCEntity<YFS_Organization> {

	public YFCEntityDBHome<YFS_Organization, ?> getDBHomeInstance() {
		return YFS_OrganizationDBHome.getInstance();
	}

	/** ORGANIZATION_CODE. */
	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	/** PRIMARY_ENTERPRISE_KEY. */
	public String getPrimary_Enterprise_Key() {
		return getString("PRIMARY_ENTERPRISE_KEY");
	}

	/** Tells whether IS_ENTERPRISE is Y. */
	public boolean isEnterprise() {
		return "Y".equals(getString("IS_ENTERPRISE"));
	}
}
