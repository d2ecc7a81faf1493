package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;

/**
 * Lookups between ship nodes and the organizations they belong to.
 */
public class YFS_Ship_NodeCustomDBHome {

	/**
	 * The organization code of a node (its NODE_ORG_CODE), or null when there is no such node.
	 */
	public static String getOrganizationFromNode(YFSContext ctx, String sNode) {
		YFS_Ship_Node oNode = YCPFactory.getInstance().getShipNode(ctx, sNode);
		return oNode == null ? null : oNode.getNode_Org_Code();
	}
}
