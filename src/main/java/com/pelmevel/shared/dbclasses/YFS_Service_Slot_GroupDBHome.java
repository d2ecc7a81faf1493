/*
 * Ties the YFS_SERVICE_SLOT_GROUP table to the YFS_Service_Slot_Group entity class and exposes a
 * single shared home via getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Service_Slot_Group;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_SERVICE_SLOT_GROUP.
 */
public class YFS_Service_Slot_GroupDBHome extends YFCEntityDBHome<YFS_Service_Slot_Group, YFS_Service_Slot_Group> {

	private static final YFS_Service_Slot_GroupDBHome _instance = new YFS_Service_Slot_GroupDBHome();

	/**
	 * Protected: only this package or subclasses can create further homes, each separate from
	 * _instance.
	 */
	protected YFS_Service_Slot_GroupDBHome() {
		super("YFS_SERVICE_SLOT_GROUP", YFS_Service_Slot_Group.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Service_Slot_GroupDBHome getInstance() {
		return _instance;
	}
}
