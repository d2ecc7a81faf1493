/*
 * Gives read access to a YFS_DATA_ACCESS_POLICY_OVERRIDE row. These are the rows that
 * YFS_Data_Access_Policy_Rules lists by rules key, and only ANONYMOUS_GROUP_KEY has an accessor
 * here.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Data_Access_Policy_OverrideDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_DATA_ACCESS_POLICY_OVERRIDE.
 */
public class YFS_Data_Access_Policy_Override extends YFCEntity<YFS_Data_Access_Policy_Override> {

	public YFCEntityDBHome<YFS_Data_Access_Policy_Override, ?> getDBHomeInstance() {
		return YFS_Data_Access_Policy_OverrideDBHome.getInstance();
	}

	/** ANONYMOUS_GROUP_KEY. */
	public String getAnonymous_Group_Key() {
		return getString("ANONYMOUS_GROUP_KEY");
	}
}
