package com.pelmevel.ysc.ep;

import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.yfc.dblayer.YFCEntity;

/**
 * After an organization is inserted or updated: the transaction reads the saved organization
 * again, so its new catalog organization (and other codes) are seen.
 */
public class YSCCatalogOrganizationEPImpl implements YCPExtension {

	/**
	 * Drops the saved organization from the context's YSC transaction cache.
	 */
	public void contribute(YFSContext ctx, String extensionPoint, Object context) {
		// After this removal, the next lookup in the transaction reads the saved organization
		// again instead of the cached copy.
		YSCFactory.getCache(ctx).removeOrganization(((YFCEntity<?>) context).getXMLValue("ORGANIZATION_CODE"));
	}
}
