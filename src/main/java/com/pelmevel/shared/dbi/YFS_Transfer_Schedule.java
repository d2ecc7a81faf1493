/*
 * Wraps one YFS_TRANSFER_SCHEDULE row as an entity; its only own member returns the table's DB
 * home, and column access is inherited from YFCEntity.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Transfer_ScheduleDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_TRANSFER_SCHEDULE.
 */
public class YFS_Transfer_Schedule extends YFCEntity<YFS_Transfer_Schedule> {

	public YFCEntityDBHome<YFS_Transfer_Schedule, ?> getDBHomeInstance() {
		return YFS_Transfer_ScheduleDBHome.getInstance();
	}
}
