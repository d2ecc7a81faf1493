/*
 * Wraps a YFS_RESOURCE row, returning its DB home and reading RESOURCE_KEY as a string by column
 * name.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_ResourceDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_RESOURCE.
 */
public class YFS_Resource extends YFCEntity<YFS_Resource> {

	public YFCEntityDBHome<YFS_Resource, ?> getDBHomeInstance() {
		return YFS_ResourceDBHome.getInstance();
	}

	/** RESOURCE_KEY. */
	public String getResource_Key() {
		return getString("RESOURCE_KEY");
	}
}
