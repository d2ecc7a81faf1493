/*
 * Builds on YFS_RegionBase rather than YFCEntity directly, adding a factory, schema key and name
 * getters and setters, and a description setter. All of these read or write columns by name on the
 * inherited row.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_RegionBase;
import com.pelmevel.shared.dbclasses.YFS_RegionDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;

/**
 * A row of YFS_REGION.
 */
public class YFS_Region extends YFS_RegionBase {

	/**
	 * A new row in the context.
	 */
	public static YFS_Region newInstance(YFCDBContext ctx) {
		// The home's newEntityInstance, given the caller's context, does the creating; nothing
		// else is set on the row here.
		return YFS_RegionDBHome.getInstance().newEntityInstance(ctx);
	}

	/** REGION_SCHEMA_KEY. */
	public String getRegion_Schema_Key() {
		return getString("REGION_SCHEMA_KEY");
	}

	/** Sets REGION_SCHEMA_KEY. */
	public void setRegion_Schema_Key(String value) {
		setColumnValue("REGION_SCHEMA_KEY", value);
	}

	/** REGION_NAME. */
	public String getRegion_Name() {
		return getString("REGION_NAME");
	}

	/** Sets REGION_NAME. */
	public void setRegion_Name(String value) {
		setColumnValue("REGION_NAME", value);
	}

	/** Sets REGION_DESCRIPTION. */
	public void setRegion_Description(String value) {
		setColumnValue("REGION_DESCRIPTION", value);
	}
}
