/*
 * Ties each YFS_ATTR_ALLOWED_VALUE row object to its table's shared home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Attr_Allowed_Value;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The generated base of a YFS_ATTR_ALLOWED_VALUE row.
 */
public class YFS_Attr_Allowed_ValueBase extends YFCEntity<YFS_Attr_Allowed_Value> {

	/**
	 * Each call returns the same shared home object that getInstance holds.
	 */
	public YFCEntityDBHome<YFS_Attr_Allowed_Value, ?> getDBHomeInstance() {
		return YFS_Attr_Allowed_ValueDBHome.getInstance();
	}
}
