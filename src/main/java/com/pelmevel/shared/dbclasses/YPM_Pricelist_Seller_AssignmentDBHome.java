/*
 * Keeps one YFCEntityDBHome for YPM_Pricelist_Seller_Assignment, built with the name
 * "YPM_PRICELIST_SELLER_ASSIGNMENT", and returns it from getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricelist_Seller_Assignment;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YPM_PRICELIST_SELLER_ASSIGNMENT.
 */
public class YPM_Pricelist_Seller_AssignmentDBHome extends YFCEntityDBHome<YPM_Pricelist_Seller_Assignment, YPM_Pricelist_Seller_Assignment> {

	/**
	 * Class initialization runs this initializer once, so getInstance needs no lock and never
	 * returns a second object.
	 */
	private static final YPM_Pricelist_Seller_AssignmentDBHome _instance = new YPM_Pricelist_Seller_AssignmentDBHome();

	protected YPM_Pricelist_Seller_AssignmentDBHome() {
		super("YPM_PRICELIST_SELLER_ASSIGNMENT", YPM_Pricelist_Seller_Assignment.class);
	}

	/**
	 * The single instance.
	 */
	public static YPM_Pricelist_Seller_AssignmentDBHome getInstance() {
		return _instance;
	}
}
