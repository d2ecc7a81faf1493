package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Data_Security_GroupDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_DATA_SECURITY_GROUP.
 */
public class YFS_Data_Security_Group extends YFCEntity<YFS_Data_Security_Group> {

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
}
