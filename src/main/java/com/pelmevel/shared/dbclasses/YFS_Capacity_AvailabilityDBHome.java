/*
 * Shared home for YFS_CAPACITY_AVAILABILITY, made once when the class initializes and returned by
 * getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Capacity_Availability;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_CAPACITY_AVAILABILITY.
 */
public class YFS_Capacity_AvailabilityDBHome extends YFCEntityDBHome<YFS_Capacity_Availability, YFS_Capacity_Availability> {

	private static final YFS_Capacity_AvailabilityDBHome _instance = new YFS_Capacity_AvailabilityDBHome();

	protected YFS_Capacity_AvailabilityDBHome() {
		// Passes the table name and the YFS_Capacity_Availability class to the superclass.
		super("YFS_CAPACITY_AVAILABILITY", YFS_Capacity_Availability.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Capacity_AvailabilityDBHome getInstance() {
		return _instance;
	}
}
