/*
 * Keeps one home object for YFS_AUTO_USER_CONSTRAINTS, made at class initialization and shared by
 * every caller of getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Auto_User_Constraints;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_AUTO_USER_CONSTRAINTS.
 */
public class YFS_Auto_User_ConstraintsDBHome extends YFCEntityDBHome<YFS_Auto_User_Constraints, YFS_Auto_User_Constraints> {

	private static final YFS_Auto_User_ConstraintsDBHome _instance = new YFS_Auto_User_ConstraintsDBHome();

	protected YFS_Auto_User_ConstraintsDBHome() {
		// Binds the table name to the YFS_Auto_User_Constraints class in the superclass.
		super("YFS_AUTO_USER_CONSTRAINTS", YFS_Auto_User_Constraints.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Auto_User_ConstraintsDBHome getInstance() {
		return _instance;
	}
}
