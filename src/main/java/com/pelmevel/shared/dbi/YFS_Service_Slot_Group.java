/*
 * Wraps a YFS_SERVICE_SLOT_GROUP row and lists its slots by querying the service slot home on the
 * group's key column.
 */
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

	/** The slots of the group. */
	public java.util.List<com.pelmevel.shared.dbi.YFS_Service_Slot> getServiceSlotList() {
		com.pelmevel.yfc.dblayer.PLTQueryBuilder qb = new com.pelmevel.yfc.dblayer.PLTQueryBuilder();
		// The filter uses SERVICE_SLOT_GROUP_KEY, read by column name, not the
		// SERVICE_SLOT_GROUP_ID returned by the getter above.
		qb.appendString("SERVICE_SLOT_GROUP_KEY", "=", getString("SERVICE_SLOT_GROUP_KEY"));
		// Integer.MAX_VALUE as the row limit leaves the list effectively uncapped, and the query
		// runs again on every call.
		return com.pelmevel.shared.dbclasses.YFS_Service_SlotDBHome.getInstance().listWithWhere(getDBContext(), qb, Integer.MAX_VALUE);
	}
}
