/*
 * Hands the YFS_CUSTOMER_ASSIGNMENT_LOOKUP table name and entity class to the base home and
 * exposes one home built when the class initializes.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Customer_Assignment_Lookup;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CUSTOMER_ASSIGNMENT_LOOKUP.
 */
public class YFS_Customer_Assignment_LookupDBHome extends YFCEntityDBHome<YFS_Customer_Assignment_Lookup, YFS_Customer_Assignment_Lookup> {

	private static final YFS_Customer_Assignment_LookupDBHome _instance = new YFS_Customer_Assignment_LookupDBHome();

	protected YFS_Customer_Assignment_LookupDBHome() {
		super("YFS_CUSTOMER_ASSIGNMENT_LOOKUP", YFS_Customer_Assignment_Lookup.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Customer_Assignment_LookupDBHome getInstance() {
		// Returns the same static final object on each call.
		return _instance;
	}
}
