/*
 * Binds the YFS_DATA_ACCESS_POLICY_OVERRIDE table to its entity class through the base home and
 * serves one home made at class load.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Data_Access_Policy_Override;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_DATA_ACCESS_POLICY_OVERRIDE.
 */
public class YFS_Data_Access_Policy_OverrideDBHome extends YFCEntityDBHome<YFS_Data_Access_Policy_Override, YFS_Data_Access_Policy_Override> {

	private static final YFS_Data_Access_Policy_OverrideDBHome _instance = new YFS_Data_Access_Policy_OverrideDBHome();

	protected YFS_Data_Access_Policy_OverrideDBHome() {
		// Forwards the table name and entity class unchanged to the base home constructor.
		super("YFS_DATA_ACCESS_POLICY_OVERRIDE", YFS_Data_Access_Policy_Override.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Data_Access_Policy_OverrideDBHome getInstance() {
		return _instance;
	}
}
