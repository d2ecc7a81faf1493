/*
 * Wraps a YFS_SERVICE_SLOT row, exposing its parent slot key plus start and end times. The times
 * are stored as timestamps and converted to YTime.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Service_SlotDBHome;
import com.pelmevel.yfc.date.YTime;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_SERVICE_SLOT.
 */
public class YFS_Service_Slot extends YFCEntity<YFS_Service_Slot> {

	public YFCEntityDBHome<YFS_Service_Slot, ?> getDBHomeInstance() {
		return YFS_Service_SlotDBHome.getInstance();
	}

	/** PARENT_SLOT_KEY. */
	public String getParent_Slot_Key() {
		return getString("PARENT_SLOT_KEY");
	}

	/** START_TIME, or null. */
	public YTime getStart_Time() {
		java.util.Date t = getTimestamp("START_TIME");
		// The timestamp is formatted with YTime.TIME_FORMAT and parsed back by YTime.getYTime, so
		// only the fields that pattern keeps survive. A new SimpleDateFormat is made per call
		// because that class is not thread-safe to share.
		return t == null ? null : YTime.getYTime(new java.text.SimpleDateFormat(YTime.TIME_FORMAT).format(t));
	}

	/** END_TIME, or null. */
	public YTime getEnd_Time() {
		java.util.Date t = getTimestamp("END_TIME");
		// Same conversion as getStart_Time, and a null END_TIME likewise returns null before any
		// formatting.
		return t == null ? null : YTime.getYTime(new java.text.SimpleDateFormat(YTime.TIME_FORMAT).format(t));
	}
}
