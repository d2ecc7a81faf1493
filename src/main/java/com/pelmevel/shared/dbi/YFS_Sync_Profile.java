package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Sync_ProfileDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_SYNC_PROFILE.
 */
public class YFS_Sync_Profile extends YFCEntity<YFS_Sync_Profile> {

	public YFCEntityDBHome<YFS_Sync_Profile, ?> getDBHomeInstance() {
		return YFS_Sync_ProfileDBHome.getInstance();
	}

	/**
	 * The table code of YFS_SYNC_PROFILE (its entity name).
	 */
	public static String getTableCode() {
		return YFS_Sync_ProfileDBHome.getInstance().getTableCode();
	}
}
