/*
 * Pairs the YFS_FLOW table with its entity class in the base home and serves one shared home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Flow;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_FLOW.
 */
public class YFS_FlowDBHome extends YFCEntityDBHome<YFS_Flow, YFS_Flow> {

	private static final YFS_FlowDBHome _instance = new YFS_FlowDBHome();

	protected YFS_FlowDBHome() {
		// Forwards name and class unchanged.
		super("YFS_FLOW", YFS_Flow.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_FlowDBHome getInstance() {
		return _instance;
	}
}
