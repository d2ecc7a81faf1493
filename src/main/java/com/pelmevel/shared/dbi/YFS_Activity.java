/*
 * Exposes a YFS_ACTIVITY row's activity code as read-only text, and returns the home singleton
 * that ties the entity to its table.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_ActivityDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ACTIVITY.
 */
public class YFS_Activity extends YFCEntity<YFS_Activity> {

	public YFCEntityDBHome<YFS_Activity, ?> getDBHomeInstance() {
		return YFS_ActivityDBHome.getInstance();
	}

	/** ACTIVITY_CODE. */
	public String getActivity_Code() {
		return getString("ACTIVITY_CODE");
	}
}
