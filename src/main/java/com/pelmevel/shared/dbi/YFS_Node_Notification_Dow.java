/*
 * Represents one YFS_NODE_NOTIFICATION_DOW row; its single method returns the table's DBHome
 * through getInstance, and the rest comes from YFCEntity.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Node_Notification_DowDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_NODE_NOTIFICATION_DOW.
 */
public class YFS_Node_Notification_Dow extends YFCEntity<YFS_Node_Notification_Dow> {

	public YFCEntityDBHome<YFS_Node_Notification_Dow, ?> getDBHomeInstance() {
		return YFS_Node_Notification_DowDBHome.getInstance();
	}
}
