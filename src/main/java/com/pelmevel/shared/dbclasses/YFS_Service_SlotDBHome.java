/*
 * Binds the table name YFS_SERVICE_SLOT to the YFS_Service_Slot class in the superclass and shares
 * one home object through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Service_Slot;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_SERVICE_SLOT.
 */
public class YFS_Service_SlotDBHome extends YFCEntityDBHome<YFS_Service_Slot, YFS_Service_Slot> {

	/**
	 * Built once during class initialization; every getInstance call returns it.
	 */
	private static final YFS_Service_SlotDBHome _instance = new YFS_Service_SlotDBHome();

	protected YFS_Service_SlotDBHome() {
		super("YFS_SERVICE_SLOT", YFS_Service_Slot.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Service_SlotDBHome getInstance() {
		return _instance;
	}
}
