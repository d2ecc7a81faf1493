/*
 * Maps the YFS_INVENTORY_AUDIT table to the YFS_Inventory_Audit row class and keeps one home
 * object that callers share.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Inventory_Audit;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_INVENTORY_AUDIT.
 */
public class YFS_Inventory_AuditDBHome extends YFCEntityDBHome<YFS_Inventory_Audit, YFS_Inventory_Audit> {

	private static final YFS_Inventory_AuditDBHome _instance = new YFS_Inventory_AuditDBHome();

	/**
	 * Protected, so code outside this class and package reaches the home through getInstance.
	 */
	protected YFS_Inventory_AuditDBHome() {
		super("YFS_INVENTORY_AUDIT", YFS_Inventory_Audit.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Inventory_AuditDBHome getInstance() {
		return _instance;
	}
}
