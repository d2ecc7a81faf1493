/*
 * Maps the YFS_ORDER_VALIDATION table to the YFS_Order_Validation row class and keeps one home
 * shared by all callers.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Order_Validation;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ORDER_VALIDATION.
 */
public class YFS_Order_ValidationDBHome extends YFCEntityDBHome<YFS_Order_Validation, YFS_Order_Validation> {

	private static final YFS_Order_ValidationDBHome _instance = new YFS_Order_ValidationDBHome();

	protected YFS_Order_ValidationDBHome() {
		// Supplies the table name and row class to YFCEntityDBHome for its operations.
		super("YFS_ORDER_VALIDATION", YFS_Order_Validation.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Order_ValidationDBHome getInstance() {
		return _instance;
	}
}
