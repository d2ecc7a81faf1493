/*
 * Keeps one YFCEntityDBHome for YFS_User_Tran_Constraints, built with the name
 * "YFS_USER_TRAN_CONSTRAINTS", and returns it from getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_User_Tran_Constraints;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_USER_TRAN_CONSTRAINTS.
 */
public class YFS_User_Tran_ConstraintsDBHome extends YFCEntityDBHome<YFS_User_Tran_Constraints, YFS_User_Tran_Constraints> {

	/**
	 * Built once during class initialization, so getInstance needs no lock and never creates a
	 * second copy.
	 */
	private static final YFS_User_Tran_ConstraintsDBHome _instance = new YFS_User_Tran_ConstraintsDBHome();

	protected YFS_User_Tran_ConstraintsDBHome() {
		super("YFS_USER_TRAN_CONSTRAINTS", YFS_User_Tran_Constraints.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_User_Tran_ConstraintsDBHome getInstance() {
		return _instance;
	}
}
