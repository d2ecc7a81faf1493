/*
 * Wraps one YFS_TRANSFORMATION_HEADER row as an entity; its only own member returns the table's DB
 * home, and column access is inherited from YFCEntity.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Transformation_HeaderDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_TRANSFORMATION_HEADER.
 */
public class YFS_Transformation_Header extends YFCEntity<YFS_Transformation_Header> {

	public YFCEntityDBHome<YFS_Transformation_Header, ?> getDBHomeInstance() {
		return YFS_Transformation_HeaderDBHome.getInstance();
	}
}
