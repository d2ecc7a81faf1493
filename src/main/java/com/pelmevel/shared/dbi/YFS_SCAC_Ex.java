/*
 * Binds the YFS_SCAC_EX row type to its DB home singleton; no accessors are declared.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_SCAC_ExDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_SCAC_EX.
 */
public class YFS_SCAC_Ex extends YFCEntity<YFS_SCAC_Ex> {

	public YFCEntityDBHome<YFS_SCAC_Ex, ?> getDBHomeInstance() {
		return YFS_SCAC_ExDBHome.getInstance();
	}
}
