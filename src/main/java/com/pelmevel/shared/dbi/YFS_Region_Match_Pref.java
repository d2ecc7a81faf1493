/*
 * Binds the YFS_REGION_MATCH_PREF row type to its DB home singleton; no column accessors are
 * declared here.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Region_Match_PrefDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_REGION_MATCH_PREF.
 */
public class YFS_Region_Match_Pref extends YFCEntity<YFS_Region_Match_Pref> {

	public YFCEntityDBHome<YFS_Region_Match_Pref, ?> getDBHomeInstance() {
		return YFS_Region_Match_PrefDBHome.getInstance();
	}
}
