/*
 * Binds YFS_COMPONENT_STATUS to the base home and serves one shared home; the base class fills the
 * first generic slot, YFS_Component_Status the second.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Component_Status;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_COMPONENT_STATUS.
 */
public class YFS_Component_StatusDBHome extends YFCEntityDBHome<YFS_Component_StatusBase, YFS_Component_Status> {

	private static final YFS_Component_StatusDBHome _instance = new YFS_Component_StatusDBHome();

	protected YFS_Component_StatusDBHome() {
		super("YFS_COMPONENT_STATUS", YFS_Component_Status.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Component_StatusDBHome getInstance() {
		// Also reached through YFS_Component_StatusBase.getDBHomeInstance.
		return _instance;
	}
}
