/*
 * Binds the YFS_REPROCESS_ERROR row type to its DB home singleton; no column accessors are
 * declared.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Reprocess_ErrorDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_REPROCESS_ERROR.
 */
public class YFS_Reprocess_Error extends YFCEntity<YFS_Reprocess_Error> {

	public YFCEntityDBHome<YFS_Reprocess_Error, ?> getDBHomeInstance() {
		return YFS_Reprocess_ErrorDBHome.getInstance();
	}
}
