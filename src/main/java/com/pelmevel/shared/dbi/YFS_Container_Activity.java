/*
 * Binds the YFS_CONTAINER_ACTIVITY table to YFCEntity through its home; this class declares no
 * column accessors of its own.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Container_ActivityDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_CONTAINER_ACTIVITY.
 */
public class YFS_Container_Activity extends YFCEntity<YFS_Container_Activity> {

	public YFCEntityDBHome<YFS_Container_Activity, ?> getDBHomeInstance() {
		return YFS_Container_ActivityDBHome.getInstance();
	}
}
