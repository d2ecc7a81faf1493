/*
 * Maps one YFS_SYNC_PROFILE row, reading its profile id, organization, table group and sync query
 * key as strings. The table code is also available as a static call, so no row is needed to get
 * it.
 */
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
		// Each call asks the shared home singleton, so the value is whatever that home reports for
		// this table.
		return YFS_Sync_ProfileDBHome.getInstance().getTableCode();
	}

	/** SYNC_PROFILE_ID. */
	public String getSync_Profile_ID() {
		return getString("SYNC_PROFILE_ID");
	}

	/** ORGANIZATION_CODE. */
	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	/** TABLE_GROUP. */
	public String getTableGroup() {
		return getString("TABLE_GROUP");
	}

	/** SYNC_QUERY_KEY. */
	public String getSync_Query_Key() {
		return getString("SYNC_QUERY_KEY");
	}
}
