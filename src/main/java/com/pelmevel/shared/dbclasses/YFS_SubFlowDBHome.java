/*
 * Binds YFS_SUB_FLOW to the YFS_SubFlow class and exposes a single shared home through
 * getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_SubFlow;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_SUB_FLOW.
 */
public class YFS_SubFlowDBHome extends YFCEntityDBHome<YFS_SubFlow, YFS_SubFlow> {

	private static final YFS_SubFlowDBHome _instance = new YFS_SubFlowDBHome();

	protected YFS_SubFlowDBHome() {
		// The table name keeps an underscore that the class name drops.
		super("YFS_SUB_FLOW", YFS_SubFlow.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_SubFlowDBHome getInstance() {
		return _instance;
	}
}
