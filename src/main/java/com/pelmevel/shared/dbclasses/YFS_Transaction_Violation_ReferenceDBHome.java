/*
 * Ties YFS_TRANSACTION_VIOLATION_REFERENCE to a row class and exposes one shared home object
 * through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Transaction_Violation_Reference;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.ysc.customdb.YFS_Transaction_Violation_ReferenceImpl;

/**
 * The home of YFS_TRANSACTION_VIOLATION_REFERENCE.
 */
public class YFS_Transaction_Violation_ReferenceDBHome extends YFCEntityDBHome<YFS_Transaction_Violation_Reference, YFS_Transaction_Violation_Reference> {

	private static final YFS_Transaction_Violation_ReferenceDBHome _instance = new YFS_Transaction_Violation_ReferenceDBHome();

	protected YFS_Transaction_Violation_ReferenceDBHome() {
		// The row class is YFS_Transaction_Violation_ReferenceImpl from ysc.customdb, while both
		// generic parameters name the dbi YFS_Transaction_Violation_Reference type.
		super("YFS_TRANSACTION_VIOLATION_REFERENCE", YFS_Transaction_Violation_ReferenceImpl.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Transaction_Violation_ReferenceDBHome getInstance() {
		// Returns the eagerly created object.
		return _instance;
	}
}
