package com.pelmevel.ysc.ep;

import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEntity;

/**
 * Before an organization-enterprise link is inserted or updated: a link without an enterprise
 * is to the organization's primary enterprise.
 */
public class YSCOrgEnterpriseEPImpl implements YCPExtension {

	/**
	 * Sets ENTERPRISE_ORGANIZATION_KEY to the organization's primary enterprise when it is void.
	 */
	public void contribute(YFSContext ctx, String extensionPoint, Object context) {
		YFCEntity<?> link = (YFCEntity<?>) context;
		// An enterprise that is already given is kept.
		if (!YFCObject.isVoid(link.getXMLValue("ENTERPRISE_ORGANIZATION_KEY"))) {
			return;
		}
		YFS_Organization org = YCPFactory.getInstance().findOrganization(ctx, link.getXMLValue("ORGANIZATION_KEY"));
		// An unknown organization, or one without a primary enterprise, leaves the link's
		// enterprise void and throws nothing.
		if (org != null && !YFCObject.isVoid(org.getPrimary_Enterprise_Key())) {
			link.setColumnValue("ENTERPRISE_ORGANIZATION_KEY", org.getPrimary_Enterprise_Key());
		}
	}
}
