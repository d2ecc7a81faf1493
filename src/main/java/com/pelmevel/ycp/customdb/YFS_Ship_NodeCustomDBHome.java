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
		// The node is read by its key through the factory.
		YFS_Ship_Node oNode = YCPFactory.getInstance().getShipNode(ctx, sNode);
		return oNode == null ? null : oNode.getNode_Org_Code();
	}

	/**
	 * The node of an organization (the ship node whose NODE_ORG_CODE it is), or null when the
	 * organization is not a node.
	 */
	public static String getNodeFromOrganization(YFSContext ctx, String sOrgCode) {
		com.pelmevel.yfc.dblayer.PLTQueryBuilder qb = new com.pelmevel.yfc.dblayer.PLTQueryBuilder();
		// A where clause on NODE_ORG_CODE rather than a key lookup as in getOrganizationFromNode.
		qb.appendString("NODE_ORG_CODE", "=", sOrgCode);
		YFS_Ship_Node oNode = com.pelmevel.shared.dbclasses.YFS_Ship_NodeDBHome.getInstance().selectWithWhere(ctx, qb);
		return oNode == null ? null : oNode.getShip_Node();
	}
}
