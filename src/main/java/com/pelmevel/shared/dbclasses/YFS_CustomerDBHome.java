/*
 * Ties the YFS_CUSTOMER table to its entity class in the base home and serves one shared home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Customer;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CUSTOMER.
 */
public class YFS_CustomerDBHome extends YFCEntityDBHome<YFS_Customer, YFS_Customer> {

	private static final YFS_CustomerDBHome _instance = new YFS_CustomerDBHome();

	protected YFS_CustomerDBHome() {
		super("YFS_CUSTOMER", YFS_Customer.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_CustomerDBHome getInstance() {
		// Always the object created at class load.
		return _instance;
	}
}
