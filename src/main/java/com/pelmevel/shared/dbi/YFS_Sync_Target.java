/*
 * Maps one YFS_SYNC_TARGET row with no getters of its own; inherited YFCEntity methods read its
 * columns.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Sync_TargetDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_SYNC_TARGET.
 */
public class YFS_Sync_Target extends YFCEntity<YFS_Sync_Target> {

	public YFCEntityDBHome<YFS_Sync_Target, ?> getDBHomeInstance() {
		return YFS_Sync_TargetDBHome.getInstance();
	}
}
