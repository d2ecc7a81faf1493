package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.shared.dbclasses.YFS_Ship_NodeDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_SHIP_NODE.
 */
public class YFS_Ship_Node extends YFCEntity<YFS_Ship_Node> {

	public YFCEntityDBHome<YFS_Ship_Node, ?> getDBHomeInstance() {
		return YFS_Ship_NodeDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Ship_Node newInstance(YFCDBContext ctx) {
		return YFS_Ship_NodeDBHome.getInstance().newEntityInstance(ctx);
	}

	/** SHIPNODE_KEY. */
	public String getShipnode_Key() {
		return getString("SHIPNODE_KEY");
	}

	/** SHIP_NODE. */
	public String getShip_Node() {
		return getString("SHIP_NODE");
	}

	/** DESCRIPTION. */
	public String getDescription() {
		return getString("DESCRIPTION");
	}

	/** OWNER_KEY. */
	public String getOwner_Key() {
		return getString("OWNER_KEY");
	}

	/** NODE_TYPE. */
	public String getNode_Type() {
		return getString("NODE_TYPE");
	}

	/** NODE_ORG_CODE. */
	public String getNode_Org_Code() {
		return getString("NODE_ORG_CODE");
	}

	/** DEFAULT_PERSON_DAY_HOURS. */
	public long getDefault_Person_Day_Hours() {
		return getLong("DEFAULT_PERSON_DAY_HOURS");
	}

	/** DCM_INTEGRATION_REAL_TIME. */
	public String getDcm_Integration_Real_Time() {
		return getString("DCM_INTEGRATION_REAL_TIME");
	}

	/**
	 * The organization of the node: the one whose code is the node code, or null.
	 */
	public YFS_Organization getOrganization() {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("ORGANIZATION_CODE", "=", getShip_Node());
		return YFS_OrganizationDBHome.getInstance().selectWithWhere(getDBContext(), qb);
	}

	/** SLOT_GROUP_ID: the service slot group of the node. */
	public String getSlotGroupId() {
		return getString("SLOT_GROUP_ID");
	}
}
