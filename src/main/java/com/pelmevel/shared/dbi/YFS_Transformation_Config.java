/*
 * Wraps one YFS_TRANSFORMATION_CONFIG row as an entity; its only own member returns the table's DB
 * home, and column access is inherited from YFCEntity.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Transformation_ConfigDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_TRANSFORMATION_CONFIG.
 */
public class YFS_Transformation_Config extends YFCEntity<YFS_Transformation_Config> {

	public YFCEntityDBHome<YFS_Transformation_Config, ?> getDBHomeInstance() {
		return YFS_Transformation_ConfigDBHome.getInstance();
	}
}
