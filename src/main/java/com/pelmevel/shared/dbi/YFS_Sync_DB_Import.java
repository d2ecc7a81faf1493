/*
 * Maps one YFS_SYNC_DB_IMPORT row with no getters of its own, so its columns are read through the
 * inherited YFCEntity methods.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Sync_DB_ImportDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_SYNC_DB_IMPORT.
 */
public class YFS_Sync_DB_Import extends YFCEntity<YFS_Sync_DB_Import> {

	public YFCEntityDBHome<YFS_Sync_DB_Import, ?> getDBHomeInstance() {
		return YFS_Sync_DB_ImportDBHome.getInstance();
	}
}
