/*
 * Keeps one YFCEntityDBHome for YPM_Pricing_Rule_Seller_Assignment, built with the name
 * "YPM_PRICING_RULE_SELLER_ASSIGNMENT", and hands it out through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Seller_Assignment;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YPM_PRICING_RULE_SELLER_ASSIGNMENT.
 */
public class YPM_Pricing_Rule_Seller_AssignmentDBHome extends YFCEntityDBHome<YPM_Pricing_Rule_Seller_Assignment, YPM_Pricing_Rule_Seller_Assignment> {

	/**
	 * Built once during class initialization, so every getInstance call returns this same object
	 * and no lock is needed.
	 */
	private static final YPM_Pricing_Rule_Seller_AssignmentDBHome _instance = new YPM_Pricing_Rule_Seller_AssignmentDBHome();

	protected YPM_Pricing_Rule_Seller_AssignmentDBHome() {
		super("YPM_PRICING_RULE_SELLER_ASSIGNMENT", YPM_Pricing_Rule_Seller_Assignment.class);
	}

	/**
	 * The single instance.
	 */
	public static YPM_Pricing_Rule_Seller_AssignmentDBHome getInstance() {
		return _instance;
	}
}
