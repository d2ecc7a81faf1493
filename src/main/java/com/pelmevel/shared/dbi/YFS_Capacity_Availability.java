/*
 * Entity for one row of YFS_CAPACITY_AVAILABILITY; it declares no column accessors, only its home.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Capacity_AvailabilityDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_CAPACITY_AVAILABILITY.
 */
public class YFS_Capacity_Availability extends YFCEntity<YFS_Capacity_Availability> {

	public YFCEntityDBHome<YFS_Capacity_Availability, ?> getDBHomeInstance() {
		return YFS_Capacity_AvailabilityDBHome.getInstance();
	}
}
