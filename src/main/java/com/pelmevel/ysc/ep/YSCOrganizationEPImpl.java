package com.pelmevel.ysc.ep;

import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEPReadXMLContent;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * Organization reads and saves: an input without OrganizationKey is keyed by its
 * OrganizationCode, and an organization saved without its catalog, inventory, capacity, customer
 * master or pricing organization uses its primary enterprise's (its own code when it has none).
 */
public class YSCOrganizationEPImpl implements YCPExtension {

	/**
	 * Each of these is filled only when it is void.
	 */
	private static final String[] LEVEL_COLUMNS = { "CATALOG_ORGANIZATION_CODE", "INVENTORY_ORGANIZATION_CODE",
			"CAPACITY_ORGANIZATION_CODE", "CUSTOMER_MASTER_ORG_CODE", "PRICING_ORGANIZATION_CODE" };

	/**
	 * BEFORE_READ_XML keys the input; BEFORE_INSERT and BEFORE_UPDATE fill the void level
	 * organization codes.
	 */
	public void contribute(YFSContext ctx, String extensionPoint, Object context) {
		// The read point passes a YFCEPReadXMLContent, while insert and update pass the
		// organization entity.
		if (extensionPoint.endsWith(".BEFORE_READ_XML")) {
			YFCElement in = ((YFCEPReadXMLContent) context).element;
			if (YFCObject.isVoid(in.getAttribute("OrganizationKey")) && !YFCObject.isVoid(in.getAttribute("OrganizationCode"))) {
				// The code doubles as the key: OrganizationCode ORG1 without a key gets
				// OrganizationKey ORG1.
				in.setAttribute("OrganizationKey", in.getAttribute("OrganizationCode"));
			}
			return;
		}
		YFCEntity<?> org = (YFCEntity<?>) context;
		String owner = org.getXMLValue("PRIMARY_ENTERPRISE_KEY");
		// Without a primary enterprise the organization is its own level organization. For
		// example, ORG1 with no enterprise gets ORG1 in every void column.
		if (YFCObject.isVoid(owner)) {
			owner = org.getXMLValue("ORGANIZATION_CODE");
		}
		for (String col : LEVEL_COLUMNS) {
			if (YFCObject.isVoid(org.getXMLValue(col))) {
				org.setColumnValue(col, owner);
			}
		}
	}
}
