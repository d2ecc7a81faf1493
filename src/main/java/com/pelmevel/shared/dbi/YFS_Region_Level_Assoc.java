/*
 * Binds the YFS_REGION_LEVEL_ASSOC row type to its DB home singleton; no column accessors are
 * declared here.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Region_Level_AssocDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_REGION_LEVEL_ASSOC.
 */
public class YFS_Region_Level_Assoc extends YFCEntity<YFS_Region_Level_Assoc> {

	public YFCEntityDBHome<YFS_Region_Level_Assoc, ?> getDBHomeInstance() {
		return YFS_Region_Level_AssocDBHome.getInstance();
	}
}
