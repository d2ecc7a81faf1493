package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Region_SchemaDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_REGION_SCHEMA.
 */
public class YFS_Region_Schema extends YFCEntity<YFS_Region_Schema> {

	public YFCEntityDBHome<YFS_Region_Schema, ?> getDBHomeInstance() {
		return YFS_Region_SchemaDBHome.getInstance();
	}

	/** REGION_SCHEMA_KEY. */
	public String getRegion_Schema_Key() {
		return getString("REGION_SCHEMA_KEY");
	}

	/** REGION_SCHEMA_NAME. */
	public String getRegion_Schema_Name() {
		return getString("REGION_SCHEMA_NAME");
	}
}
