/*
 * Maps one YFS_DATA_SECURITY_NODES row onto the entity layer, linking it to the table's DB home
 * and reading its SHIPNODE_KEY column by name.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Data_Security_NodesDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_DATA_SECURITY_NODES.
 */
public class YFS_Data_Security_Nodes extends YFCEntity<YFS_Data_Security_Nodes> {

	public YFCEntityDBHome<YFS_Data_Security_Nodes, ?> getDBHomeInstance() {
		return YFS_Data_Security_NodesDBHome.getInstance();
	}

	/** SHIPNODE_KEY. */
	public String getShipnode_Key() {
		return getString("SHIPNODE_KEY");
	}
}
