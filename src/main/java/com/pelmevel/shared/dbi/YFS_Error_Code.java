/*
 * Maps one YFS_ERROR_CODE row onto the entity layer; its single member returns that table's DB
 * home.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Error_CodeDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ERROR_CODE.
 */
public class YFS_Error_Code extends YFCEntity<YFS_Error_Code> {

	public YFCEntityDBHome<YFS_Error_Code, ?> getDBHomeInstance() {
		return YFS_Error_CodeDBHome.getInstance();
	}
}
