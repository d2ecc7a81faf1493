/*
 * Maps the YFS_STATUS_MODIFICATION table to the YFS_Status_Modification entity class and shares
 * one home object through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Status_Modification;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_STATUS_MODIFICATION.
 */
public class YFS_Status_ModificationDBHome extends YFCEntityDBHome<YFS_Status_Modification, YFS_Status_Modification> {

	private static final YFS_Status_ModificationDBHome _instance = new YFS_Status_ModificationDBHome();

	protected YFS_Status_ModificationDBHome() {
		// The table name is passed as a literal; renaming the table means changing this string.
		super("YFS_STATUS_MODIFICATION", YFS_Status_Modification.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Status_ModificationDBHome getInstance() {
		return _instance;
	}
}
