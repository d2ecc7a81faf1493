/*
 * Represents one YFS_NODE_SERVICE_PICKUP_OVERRIDE row; its one method returns the table's DBHome
 * through getInstance, with other behaviour inherited from YFCEntity.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Node_Service_Pickup_OverrideDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_NODE_SERVICE_PICKUP_OVERRIDE.
 */
public class YFS_Node_Service_Pickup_Override extends YFCEntity<YFS_Node_Service_Pickup_Override> {

	public YFCEntityDBHome<YFS_Node_Service_Pickup_Override, ?> getDBHomeInstance() {
		return YFS_Node_Service_Pickup_OverrideDBHome.getInstance();
	}
}
