/*
 * Supplies the single YFCEntityDBHome for YPM_Pricing_Rule_Assignment, built with the name
 * "YPM_PRICING_RULE_ASSIGNMENT" and reached through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Assignment;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YPM_PRICING_RULE_ASSIGNMENT.
 */
public class YPM_Pricing_Rule_AssignmentDBHome extends YFCEntityDBHome<YPM_Pricing_Rule_Assignment, YPM_Pricing_Rule_Assignment> {

	/**
	 * Created once when the class is initialized, so every getInstance call returns this same
	 * object.
	 */
	private static final YPM_Pricing_Rule_AssignmentDBHome _instance = new YPM_Pricing_Rule_AssignmentDBHome();

	protected YPM_Pricing_Rule_AssignmentDBHome() {
		super("YPM_PRICING_RULE_ASSIGNMENT", YPM_Pricing_Rule_Assignment.class);
	}

	/**
	 * The single instance.
	 */
	public static YPM_Pricing_Rule_AssignmentDBHome getInstance() {
		return _instance;
	}
}
