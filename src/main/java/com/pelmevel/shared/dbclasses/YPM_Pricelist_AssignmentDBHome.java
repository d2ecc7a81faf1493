/*
 * Keeps one YFCEntityDBHome for YPM_Pricelist_Assignment, built with the name
 * "YPM_PRICELIST_ASSIGNMENT", and hands it out through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricelist_Assignment;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YPM_PRICELIST_ASSIGNMENT.
 */
public class YPM_Pricelist_AssignmentDBHome extends YFCEntityDBHome<YPM_Pricelist_Assignment, YPM_Pricelist_Assignment> {

	/**
	 * Built once during class initialization, so every getInstance call returns this same object.
	 */
	private static final YPM_Pricelist_AssignmentDBHome _instance = new YPM_Pricelist_AssignmentDBHome();

	protected YPM_Pricelist_AssignmentDBHome() {
		super("YPM_PRICELIST_ASSIGNMENT", YPM_Pricelist_Assignment.class);
	}

	/**
	 * The single instance.
	 */
	public static YPM_Pricelist_AssignmentDBHome getInstance() {
		return _instance;
	}
}
