/*
 * Pairs the YFS_ORDER_AUDIT_LEVEL table with the YFS_Order_Audit_Level row class and hands callers
 * one shared home object.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Order_Audit_Level;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ORDER_AUDIT_LEVEL.
 */
public class YFS_Order_Audit_LevelDBHome extends YFCEntityDBHome<YFS_Order_Audit_Level, YFS_Order_Audit_Level> {

	private static final YFS_Order_Audit_LevelDBHome _instance = new YFS_Order_Audit_LevelDBHome();

	protected YFS_Order_Audit_LevelDBHome() {
		// Registers the table name and row class with the base home for its operations.
		super("YFS_ORDER_AUDIT_LEVEL", YFS_Order_Audit_Level.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Order_Audit_LevelDBHome getInstance() {
		return _instance;
	}
}
