/*
 * Ties the YFS_TRANSACTION_APPROVER table to a row class and hands out one shared home via
 * getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Transaction_Approver;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.ysc.customdb.YFS_Transaction_ApproverImpl;

/**
 * The home of YFS_TRANSACTION_APPROVER.
 */
public class YFS_Transaction_ApproverDBHome extends YFCEntityDBHome<YFS_Transaction_Approver, YFS_Transaction_Approver> {

	private static final YFS_Transaction_ApproverDBHome _instance = new YFS_Transaction_ApproverDBHome();

	protected YFS_Transaction_ApproverDBHome() {
		// The row class given here is YFS_Transaction_ApproverImpl from ysc.customdb rather than
		// the dbi YFS_Transaction_Approver.
		super("YFS_TRANSACTION_APPROVER", YFS_Transaction_ApproverImpl.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Transaction_ApproverDBHome getInstance() {
		return _instance;
	}
}
