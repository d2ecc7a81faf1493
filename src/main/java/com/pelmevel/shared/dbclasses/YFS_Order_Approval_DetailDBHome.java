/*
 * Ties the YFS_ORDER_APPROVAL_DETAIL table to the YFS_Order_Approval_Detail row class and exposes
 * one shared home created when the class initializes.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Order_Approval_Detail;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ORDER_APPROVAL_DETAIL.
 */
public class YFS_Order_Approval_DetailDBHome extends YFCEntityDBHome<YFS_Order_Approval_Detail, YFS_Order_Approval_Detail> {

	private static final YFS_Order_Approval_DetailDBHome _instance = new YFS_Order_Approval_DetailDBHome();

	protected YFS_Order_Approval_DetailDBHome() {
		// Supplies YFCEntityDBHome with the table name and row class used by its inherited
		// methods.
		super("YFS_ORDER_APPROVAL_DETAIL", YFS_Order_Approval_Detail.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Order_Approval_DetailDBHome getInstance() {
		return _instance;
	}
}
