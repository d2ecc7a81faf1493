/*
 * Binds the YFS_REGION_LEVEL row type to its DB home singleton; no column accessors are declared.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Region_LevelDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_REGION_LEVEL.
 */
public class YFS_Region_Level extends YFCEntity<YFS_Region_Level> {

	public YFCEntityDBHome<YFS_Region_Level, ?> getDBHomeInstance() {
		return YFS_Region_LevelDBHome.getInstance();
	}
}
