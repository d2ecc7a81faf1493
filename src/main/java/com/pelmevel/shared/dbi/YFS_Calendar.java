package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_CalendarDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_CALENDAR.
 */
public class YFS_Calendar extends YFCEntity<YFS_Calendar> {

	public YFCEntityDBHome<YFS_Calendar, ?> getDBHomeInstance() {
		return YFS_CalendarDBHome.getInstance();
	}

	/** CALENDAR_KEY. */
	public String getCalendar_Key() {
		return getString("CALENDAR_KEY");
	}

	/** CALENDAR_ID. */
	public String getCalendar_Id() {
		return getString("CALENDAR_ID");
	}

	/** ORGANIZATION_CODE. */
	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}
}
