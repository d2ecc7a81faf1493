package com.pelmevel.ysc.ep;

import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.util.YFCException;

/**
 * Before an inventory organization relationship is inserted or updated: an organization cannot
 * be its own inventory parent.
 */
public class YSCInventoryOrgRelationshipEPImpl implements YCPExtension {

	/**
	 * Throws YFS10001 when ORGANIZATION_CODE equals PARENT_ORGANIZATION_CODE.
	 */
	public void contribute(YFSContext ctx, String extensionPoint, Object context) {
		YFCEntity<?> rel = (YFCEntity<?>) context;
		String org = rel.getXMLValue("ORGANIZATION_CODE");
		// The comparison is case-sensitive, so ABC and abc pass. A null organization code is not
		// checked.
		if (org != null && org.equals(rel.getXMLValue("PARENT_ORGANIZATION_CODE"))) {
			YFCException ex = new YFCException("YFS10001");
			ex.setAttribute("OrganizationCode", org);
			throw ex;
		}
	}
}
