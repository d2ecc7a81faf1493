package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Inbound_ComplianceDBHome;
import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbext.YSCOrganizationCustomDBUtil;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.ysc.customutil.YSCOrganizationCustomDBUtilImpl;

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
		// Only an exact uppercase Y counts; y, N, null or an unset column give false.
		return "Y".equals(getString("IS_NODE"));
	}

	/** Tells whether IS_ENTERPRISE is Y. */
	public boolean isEnterprise() {
		// Same rule as isNode: only an exact uppercase Y is true.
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
		// Same exact-Y rule; getCustomer_Maintained_Externally returns the raw value of this
		// column.
		return "Y".equals(getString("CUSTOMER_MAINTAINED_EXTERNALLY"));
	}

	/** The custom methods' implementation. */
	private static final YSCOrganizationCustomDBUtil customUtil = new YSCOrganizationCustomDBUtilImpl();

	/** IS_SELLER. */
	public String getIs_Seller() {
		// This is the raw column. isSeller asks the custom implementation instead, and its answer
		// need not match this value.
		return getString("IS_SELLER");
	}

	/** IS_BUYER. */
	public String getIs_Buyer() {
		return getString("IS_BUYER");
	}

	/** IS_CARRIER. */
	public String getIs_Carrier() {
		return getString("IS_CARRIER");
	}

	/** IS_TEMPLATE. */
	public String getIs_Template() {
		// This is the raw column. isTemplate asks the custom implementation instead, and its
		// answer need not match this value.
		return getString("IS_TEMPLATE");
	}

	/** CUSTOMER_MAINTAINED_EXTERNALLY. */
	public String getCustomer_Maintained_Externally() {
		return getString("CUSTOMER_MAINTAINED_EXTERNALLY");
	}

	/** CUSTOMER_MASTER_ORG_CODE. */
	public String getCustomer_Master_Org_Code() {
		return getString("CUSTOMER_MASTER_ORG_CODE");
	}

	/** LOCALE_CODE. */
	public String getLocale_Code() {
		return getString("LOCALE_CODE");
	}

	/** INVENTORY_ORGANIZATION_CODE. */
	public String getInventory_Organization_Code() {
		return getString("INVENTORY_ORGANIZATION_CODE");
	}

	/** The code that qualifies the table's columns in a condition: the table name. */
	public static String getTableCode() {
		// A fixed literal rather than the home's code as other row classes use, so it must change
		// if the table is renamed.
		return "YFS_ORGANIZATION";
	}

	/** The organization's inbound compliance row, null when none. */
	public YFS_Inbound_Compliance getInboundCompliance() {
		// Matched on ORGANIZATION_CODE, not on ORGANIZATION_KEY.
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("ORGANIZATION_CODE", "=", getOrganization_Code());
		return YFS_Inbound_ComplianceDBHome.getInstance().selectWithWhere(getDBContext(), qb);
	}

	/** Tells whether the organization is a seller. */
	public boolean isSeller() {
		return customUtil.isSeller(this);
	}

	/** Tells whether the organization is a template. */
	public boolean isTemplate() {
		return customUtil.isTemplate(this);
	}

	/** Tells whether routing is decided at source for the role (INBOUND, OUTBOUND). */
	public boolean isRoutingDynamic(String sRole) {
		// The role string is passed on unchanged; which values are accepted is decided by the
		// custom implementation.
		return customUtil.isRoutingDynamic(this, sRole);
	}

	/** Tells whether a routing guide is maintained for the role (INBOUND, OUTBOUND). */
	public boolean isRoutingGuideMaintained(String sRole) {
		return customUtil.isRoutingGuideMaintained(this, sRole);
	}

	/** SYNC_TARGET_ID. */
	public String getSync_Target_ID() {
		return getString("SYNC_TARGET_ID");
	}

	/** Sets SYNC_TARGET_ID. */
	public void setSync_Target_ID(String value) {
		setColumnValue("SYNC_TARGET_ID", value);
	}

	/** ASSIGNED_COLONY_ID. */
	public String getAssigned_Colony_Id() {
		return getString("ASSIGNED_COLONY_ID");
	}

	/** CAPACITY_ORGANIZATION_CODE: the organization whose capacity setup this one uses. */
	public String getCapacity_Organization_Code() {
		return getString("CAPACITY_ORGANIZATION_CODE");
	}

	/**
	 * The payment types of the organization, in key order.
	 */
	public java.util.List<YFS_Payment_Type> getPayment_TypeList() {
		// Matched on ORGANIZATION_CODE and ordered by PAYMENT_TYPE_KEY; the final 0 is passed to
		// the home as it stands.
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("ORGANIZATION_CODE", "=", getOrganization_Code());
		java.util.List<YFS_Payment_Type> list = new java.util.ArrayList<YFS_Payment_Type>();
		com.pelmevel.shared.dbclasses.YFS_Payment_TypeDBHome.getInstance().listWithWhere(getDBContext(), qb, "PAYMENT_TYPE_KEY", list, 0);
		// A new list is always returned, so there is no null; an organization with no payment
		// types gives an empty list.
		return list;
	}

	/** CATALOG_ORGANIZATION_CODE. */
	public String getCatalog_Organization_Code() {
		return getString("CATALOG_ORGANIZATION_CODE");
	}

	/** PRICING_ORGANIZATION_CODE. */
	public String getPricing_Organization_Code() {
		return getString("PRICING_ORGANIZATION_CODE");
	}

	/** STORE_CONFIG_ORGANIZATION_CODE. */
	public String getStore_Config_Organization_Code() {
		return getString("STORE_CONFIG_ORGANIZATION_CODE");
	}
}
