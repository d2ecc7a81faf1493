/*
 * Binds the table name YFS_APPROVAL_RULE_ASSOC to the entity class YFS_Approval_Rule_Assoc in a
 * single home, which getInstance hands out.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Approval_Rule_Assoc;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_APPROVAL_RULE_ASSOC.
 */
public class YFS_Approval_Rule_AssocDBHome extends YFCEntityDBHome<YFS_Approval_Rule_Assoc, YFS_Approval_Rule_Assoc> {

	private static final YFS_Approval_Rule_AssocDBHome _instance = new YFS_Approval_Rule_AssocDBHome();

	protected YFS_Approval_Rule_AssocDBHome() {
		// Passes the table name and its entity class to YFCEntityDBHome, because this class adds
		// no other behaviour of its own.
		super("YFS_APPROVAL_RULE_ASSOC", YFS_Approval_Rule_Assoc.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Approval_Rule_AssocDBHome getInstance() {
		return _instance;
	}
}
