package com.pelmevel.ysc.business.extensions.impl.ysc;

import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.log.YFCLogCategory;

/**
 * After a ship node is inserted: the organization the node belongs to (NodeOrgCode, else the
 * ShipNode code) is marked as a node (IS_NODE=Y), so the organization can be maintained as one.
 */
public class YSCAfterInsertCanShipNodeBeUpdatedEP implements YCPExtension {
	private static YFCLogCategory cat = YFCLogCategory.instance(YSCAfterInsertCanShipNodeBeUpdatedEP.class);

	@Override
	public void contribute(YFSContext env, String extensionPoint, Object context) {
		if (!(context instanceof YFS_Ship_Node)) {
			return;
		}
		YFS_Ship_Node node = (YFS_Ship_Node) context;
		// An empty NodeOrgCode means the node is its own organization, so the ship node code names
		// it.
		String orgCode = YFCObject.isVoid(node.getNode_Org_Code()) ? node.getShip_Node() : node.getNode_Org_Code();
		// With neither code there is no organization to mark.
		if (YFCObject.isVoid(orgCode)) {
			return;
		}
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("ORGANIZATION_CODE", "=", orgCode);
		YFS_Organization org = YFS_OrganizationDBHome.getInstance().selectWithWhere(env, qb);
		// An organization that is missing or already a node is not written, so repeated inserts
		// cause no extra updates.
		if (org != null && !org.isNode()) {
			org.setColumnValue("IS_NODE", "Y");
			org.update();
			if (cat.isDebugEnabled()) {
				cat.debug("Organization " + orgCode + " marked as node for ship node " + node.getShip_Node());
			}
		}
	}
}
