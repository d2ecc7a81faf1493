/*
 * Maps YFS_SHIP_NODE to the YFS_Ship_Node class and offers one shared home through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_SHIP_NODE.
 */
public class YFS_Ship_NodeDBHome extends YFCEntityDBHome<YFS_Ship_Node, YFS_Ship_Node> {

	private static final YFS_Ship_NodeDBHome _instance = new YFS_Ship_NodeDBHome();

	protected YFS_Ship_NodeDBHome() {
		// Table name and entity class go to the superclass constructor unchanged.
		super("YFS_SHIP_NODE", YFS_Ship_Node.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Ship_NodeDBHome getInstance() {
		return _instance;
	}
}
