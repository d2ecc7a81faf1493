/*
 * One shared home for YFS_OUTBOUND_CONSTRAINTS, created during class initialization; getInstance
 * returns that same object on each call.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Outbound_Constraints;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_OUTBOUND_CONSTRAINTS.
 */
public class YFS_Outbound_ConstraintsDBHome extends YFCEntityDBHome<YFS_Outbound_Constraints, YFS_Outbound_Constraints> {

	private static final YFS_Outbound_ConstraintsDBHome _instance = new YFS_Outbound_ConstraintsDBHome();

	protected YFS_Outbound_ConstraintsDBHome() {
		// Passes the table name and row class to the base; the same class also fills both generic
		// slots of the base.
		super("YFS_OUTBOUND_CONSTRAINTS", YFS_Outbound_Constraints.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Outbound_ConstraintsDBHome getInstance() {
		return _instance;
	}
}
