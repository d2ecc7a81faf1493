/*
 * Extends YFS_Region_SchemaBase and adds string getters for the schema key and schema name, read
 * by column name.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Region_SchemaBase;

/**
 * A row of YFS_REGION_SCHEMA.
 */
public class YFS_Region_Schema extends YFS_Region_SchemaBase {

	/** REGION_SCHEMA_KEY. */
	public String getRegion_Schema_Key() {
		return getString("REGION_SCHEMA_KEY");
	}

	/** REGION_SCHEMA_NAME. */
	public String getRegion_Schema_Name() {
		return getString("REGION_SCHEMA_NAME");
	}
}
