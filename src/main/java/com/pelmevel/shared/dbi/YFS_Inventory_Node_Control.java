/*
 * Represents one YFS_INVENTORY_NODE_CONTROL row; its one method hands back the table's DBHome,
 * fetched through getInstance on every call.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Inventory_Node_ControlDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_INVENTORY_NODE_CONTROL.
 */
public class YFS_Inventory_Node_Control extends YFCEntity<YFS_Inventory_Node_Control> {

	public YFCEntityDBHome<YFS_Inventory_Node_Control, ?> getDBHomeInstance() {
		return YFS_Inventory_Node_ControlDBHome.getInstance();
	}
}
