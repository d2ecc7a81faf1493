/*
 * Binds the YFS_RESOURCE_PERMISSION row type to its DB home singleton and declares no column
 * accessors.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Resource_PermissionDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_RESOURCE_PERMISSION.
 */
public class YFS_Resource_Permission extends YFCEntity<YFS_Resource_Permission> {

	public YFCEntityDBHome<YFS_Resource_Permission, ?> getDBHomeInstance() {
		return YFS_Resource_PermissionDBHome.getInstance();
	}
}
