/*
 * Binds the YFS_REGION_DETAIL row type to its DB home singleton; no column accessors are declared.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Region_DetailDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_REGION_DETAIL.
 */
public class YFS_Region_Detail extends YFCEntity<YFS_Region_Detail> {

	public YFCEntityDBHome<YFS_Region_Detail, ?> getDBHomeInstance() {
		return YFS_Region_DetailDBHome.getInstance();
	}
}
