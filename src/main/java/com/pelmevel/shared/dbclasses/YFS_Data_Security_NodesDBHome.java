/*
 * Ties the YFS_DATA_SECURITY_NODES table to its entity class via the base home and offers one
 * shared home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Data_Security_Nodes;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_DATA_SECURITY_NODES.
 */
public class YFS_Data_Security_NodesDBHome extends YFCEntityDBHome<YFS_Data_Security_Nodes, YFS_Data_Security_Nodes> {

	private static final YFS_Data_Security_NodesDBHome _instance = new YFS_Data_Security_NodesDBHome();

	protected YFS_Data_Security_NodesDBHome() {
		// Both the table name and the class reach the base home as given.
		super("YFS_DATA_SECURITY_NODES", YFS_Data_Security_Nodes.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Data_Security_NodesDBHome getInstance() {
		return _instance;
	}
}
