package com.pelmevel.ysc.core.initializer;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.pm.server.YCPOrganizationManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * Completes organization inputs: an enterprise given without a primary enterprise is its own
 * primary enterprise.
 */
public class YSCOrganizationManagerExtender implements YCPOrganizationManager.OrganizationManagerExtender {

	/**
	 * Sets PrimaryEnterpriseKey to the OrganizationCode of an enterprise (IsEnterprise Y) that
	 * has none.
	 */
	public void beforeManageOrganization(YFSContext ctx, YFCElement organization) {
		// Only an enterprise with a code and no primary enterprise changes. A given
		// PrimaryEnterpriseKey is kept, and a missing code never sets an empty key.
		if (organization.getBooleanAttribute("IsEnterprise") && YFCObject.isVoid(organization.getAttribute("PrimaryEnterpriseKey"))
				&& !YFCObject.isVoid(organization.getAttribute("OrganizationCode"))) {
			organization.setAttribute("PrimaryEnterpriseKey", organization.getAttribute("OrganizationCode"));
		}
	}
}
