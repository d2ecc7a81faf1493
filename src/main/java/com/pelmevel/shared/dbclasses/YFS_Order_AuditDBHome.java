/*
 * Connects the YFS_ORDER_AUDIT table with the YFS_Order_Audit row class and shares one home
 * object.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Order_Audit;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ORDER_AUDIT.
 */
public class YFS_Order_AuditDBHome extends YFCEntityDBHome<YFS_Order_Audit, YFS_Order_Audit> {

	/**
	 * Initialized eagerly, so getInstance never returns null.
	 */
	private static final YFS_Order_AuditDBHome _instance = new YFS_Order_AuditDBHome();

	protected YFS_Order_AuditDBHome() {
		super("YFS_ORDER_AUDIT", YFS_Order_Audit.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Order_AuditDBHome getInstance() {
		return _instance;
	}
}
