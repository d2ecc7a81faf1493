/*
 * Binds the YFS_TRANSACTION_VIOLATION table to the YFS_Transaction_Violation class and offers one
 * shared home via getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Transaction_Violation;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_TRANSACTION_VIOLATION.
 */
public class YFS_Transaction_ViolationDBHome extends YFCEntityDBHome<YFS_Transaction_Violation, YFS_Transaction_Violation> {

	private static final YFS_Transaction_ViolationDBHome _instance = new YFS_Transaction_ViolationDBHome();

	protected YFS_Transaction_ViolationDBHome() {
		// The dbi class is passed directly; YFS_Transaction_Violation_ReferenceDBHome instead
		// passes a customdb implementation.
		super("YFS_TRANSACTION_VIOLATION", YFS_Transaction_Violation.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Transaction_ViolationDBHome getInstance() {
		return _instance;
	}
}
