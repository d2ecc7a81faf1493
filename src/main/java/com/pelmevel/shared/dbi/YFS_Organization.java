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

	/** ORGANIZATION_KEY. */
	public String getOrganization_Key() {
		return getString("ORGANIZATION_KEY");
	}

	/** BUSINESS_CALENDAR_KEY. */
	public String getBusiness_Calendar_Key() {
		return getString("BUSINESS_CALENDAR_KEY");
	}

	/** Tells whether IS_NODE is Y. */
	public boolean isNode() {
		return "Y".equals(getString("IS_NODE"));
	}

	/** Tells whether IS_ENTERPRISE is Y. */
	public boolean isEnterprise() {
		return "Y".equals(getString("IS_ENTERPRISE"));
	}

	/** BILLING_ADDRESS_KEY. */
	public String getBilling_Address_Key() {
		return getString("BILLING_ADDRESS_KEY");
	}

	/** CONTACT_ADDRESS_KEY. */
	public String getContact_Address_Key() {
		return getString("CONTACT_ADDRESS_KEY");
	}

	/** Tells whether CUSTOMER_MAINTAINED_EXTERNALLY is Y: the organization's customers are kept outside. */
	public boolean isCustomerMaintainedExternally() {
		return "Y".equals(getString("CUSTOMER_MAINTAINED_EXTERNALLY"));
	}
}
