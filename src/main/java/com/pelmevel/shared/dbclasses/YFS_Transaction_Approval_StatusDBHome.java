/*
 * Binds YFS_TRANSACTION_APPROVAL_STATUS to a row class and shares one home through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Transaction_Approval_Status;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.ysc.customdb.YFS_Transaction_Approval_StatusImpl;

/**
 * The home of YFS_TRANSACTION_APPROVAL_STATUS.
 */
public class YFS_Transaction_Approval_StatusDBHome extends YFCEntityDBHome<YFS_Transaction_Approval_Status, YFS_Transaction_Approval_Status> {

	private static final YFS_Transaction_Approval_StatusDBHome _instance = new YFS_Transaction_Approval_StatusDBHome();

	protected YFS_Transaction_Approval_StatusDBHome() {
		// Passes YFS_Transaction_Approval_StatusImpl from the ysc.customdb package as the row
		// class, not the dbi type named in both generic parameters.
		super("YFS_TRANSACTION_APPROVAL_STATUS", YFS_Transaction_Approval_StatusImpl.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Transaction_Approval_StatusDBHome getInstance() {
		return _instance;
	}
}
