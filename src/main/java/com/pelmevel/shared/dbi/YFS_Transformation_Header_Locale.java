/*
 * Wraps one YFS_TRANSFORMATION_HEADER_LOCALE row as an entity; its only own member returns that
 * table's DB home, and all column access is inherited from YFCEntity.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Transformation_Header_LocaleDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_TRANSFORMATION_HEADER_LOCALE.
 */
public class YFS_Transformation_Header_Locale extends YFCEntity<YFS_Transformation_Header_Locale> {

	public YFCEntityDBHome<YFS_Transformation_Header_Locale, ?> getDBHomeInstance() {
		return YFS_Transformation_Header_LocaleDBHome.getInstance();
	}
}
