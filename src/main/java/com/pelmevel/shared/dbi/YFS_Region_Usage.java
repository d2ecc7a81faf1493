/*
 * Wraps a YFS_REGION_USAGE row, returning its DB home and reading REGION_SCHEMA_KEY by column name
 * as a string.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Region_UsageDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_REGION_USAGE.
 */
public class YFS_Region_Usage extends YFCEntity<YFS_Region_Usage> {

	public YFCEntityDBHome<YFS_Region_Usage, ?> getDBHomeInstance() {
		return YFS_Region_UsageDBHome.getInstance();
	}

	/** REGION_SCHEMA_KEY. */
	public String getRegion_Schema_Key() {
		return getString("REGION_SCHEMA_KEY");
	}
}
