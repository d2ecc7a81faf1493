/*
 * Supplies the YFS_CUSTOMER_ADDITIONAL_ADDRESS table and its entity class to the base home and
 * exposes one home created at class load.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Customer_Additional_Address;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CUSTOMER_ADDITIONAL_ADDRESS.
 */
public class YFS_Customer_Additional_AddressDBHome extends YFCEntityDBHome<YFS_Customer_Additional_Address, YFS_Customer_Additional_Address> {

	private static final YFS_Customer_Additional_AddressDBHome _instance = new YFS_Customer_Additional_AddressDBHome();

	protected YFS_Customer_Additional_AddressDBHome() {
		// Protected, so code outside this package and its subclasses reaches the home only through
		// getInstance.
		super("YFS_CUSTOMER_ADDITIONAL_ADDRESS", YFS_Customer_Additional_Address.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Customer_Additional_AddressDBHome getInstance() {
		return _instance;
	}
}
