package com.pelmevel.ysc.core.initializer;

import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.ycp.customdb.YFS_OrganizationImpl;

/**
 * The organizations owning the configuration levels this module registers: the organization's
 * catalog, inventory, capacity, customer master and pricing organizations, and its store
 * configuration organization for the Store level.
 */
public class YSCOrganizationExtender implements YFS_OrganizationImpl.OrganizationExtender {

	/**
	 * The owning organization's code of a known level, else null.
	 */
	public String getOrganizationCodeForLevel(YFS_Organization org, String level) {
		// Level names match exactly and case-sensitively; any other level gives null.
		if ("CatalogOrg".equals(level)) {
			return org.getCatalog_Organization_Code();
		} else if ("InventoryOrg".equals(level)) {
			return org.getInventory_Organization_Code();
		} else if ("CapacityOrg".equals(level)) {
			return org.getCapacity_Organization_Code();
		} else if ("CustomerOrg".equals(level)) {
			return org.getCustomer_Master_Org_Code();
		} else if ("PricingOrg".equals(level)) {
			return org.getPricing_Organization_Code();
		} else if ("Store".equals(level)) {
			return org.getStore_Config_Organization_Code();
		}
		return null;
	}
}
