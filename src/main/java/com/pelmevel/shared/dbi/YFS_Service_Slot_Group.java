package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Service_Slot_GroupDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_SERVICE_SLOT_GROUP.
 */
public class YFS_Service_Slot_Group extends YFCEntity<YFS_Service_Slot_Group> {

	public YFCEntityDBHome<YFS_Service_Slot_Group, ?> getDBHomeInstance() {
		return YFS_Service_Slot_GroupDBHome.getInstance();
	}

	/** SERVICE_SLOT_GROUP_ID. */
	public String getService_Slot_Group_Id() {
		return getString("SERVICE_SLOT_GROUP_ID");
	}
}
