package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Data_Security_GroupDBHome;
import com.pelmevel.shared.dbext.YSCTeamCustomDBUtil;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.ysc.customutil.YSCTeamCustomDBUtilImpl;

import java.util.List;

/**
 * A row of YFS_DATA_SECURITY_GROUP.
 */
public class YFS_Data_Security_Group extends YFCEntity<YFS_Data_Security_Group> {

	/**
	 * Every row of this class reads and writes through the one shared home returned here.
	 */
	public YFCEntityDBHome<YFS_Data_Security_Group, ?> getDBHomeInstance() {
		return YFS_Data_Security_GroupDBHome.getInstance();
	}

	/** DATA_SECURITY_GROUP_KEY. */
	public String getData_Security_Group_Key() {
		return getString("DATA_SECURITY_GROUP_KEY");
	}

	/** DATA_SECURITY_GROUP_ID. */
	public String getData_Security_Group_Id() {
		return getString("DATA_SECURITY_GROUP_ID");
	}

	/** SHIP_NODE_ACCESS_MODE. */
	public String getShip_Node_Access_Mode() {
		return getString("SHIP_NODE_ACCESS_MODE");
	}

	/** CREATEUSERID. */
	public String getCreateuserid() {
		return getString("CREATEUSERID");
	}

	/** The custom methods' implementation. */
	private static final YSCTeamCustomDBUtil customUtil = new YSCTeamCustomDBUtilImpl();

	/** CUSTOMER_ACCESS_MODE. */
	public String getCustomer_Access_Mode() {
		return getString("CUSTOMER_ACCESS_MODE");
	}

	/** The parent team (PARENT_DSG_KEY), null when none. */
	public YFS_Data_Security_Group getParent_Data_Security_Group() {
		String key = getString("PARENT_DSG_KEY");
		// A null, empty or whitespace-only key counts as no parent, so no query runs. Otherwise
		// the parent is read by primary key in this row's context.
		return key == null || key.trim().length() == 0 ? null : YFS_Data_Security_GroupDBHome.getInstance().selectWithPK(getDBContext(), key);
	}

	/** The teams whose parent is this one. */
	public List<YFS_Data_Security_Group> getSubDataSecurityGroupList() {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("PARENT_DSG_KEY", "=", getData_Security_Group_Key());
		// Integer.MAX_VALUE leaves the count unbounded. Only direct children match, not their
		// descendants.
		return YFS_Data_Security_GroupDBHome.getInstance().listWithWhere(getDBContext(), qb, Integer.MAX_VALUE);
	}

	/** The team's ancestors, nearest first. */
	public List getParentTeamList() {
		return customUtil.getParentTeamList(this);
	}

	/** The team's descendants, depth first. */
	public List getChildTeamList() {
		return customUtil.getChildTeamList(this);
	}

	/** Tells whether the team has no child team. */
	public boolean isLeaf() {
		return customUtil.isLeaf(this);
	}
}
