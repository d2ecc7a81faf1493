/*
 * Binds the YFS_CUSTOMER_PAYMENT_METHOD table to its entity class in the base home and serves a
 * single home built at class load.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Customer_Payment_Method;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CUSTOMER_PAYMENT_METHOD.
 */
public class YFS_Customer_Payment_MethodDBHome extends YFCEntityDBHome<YFS_Customer_Payment_Method, YFS_Customer_Payment_Method> {

	private static final YFS_Customer_Payment_MethodDBHome _instance = new YFS_Customer_Payment_MethodDBHome();

	protected YFS_Customer_Payment_MethodDBHome() {
		// Passes the table name and class straight to the base constructor.
		super("YFS_CUSTOMER_PAYMENT_METHOD", YFS_Customer_Payment_Method.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Customer_Payment_MethodDBHome getInstance() {
		return _instance;
	}
}
