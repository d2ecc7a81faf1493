/*
 * Binds the YFS_SCAC row type to its DB home singleton; no accessors are declared.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_SCACDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_SCAC.
 */
public class YFS_SCAC extends YFCEntity<YFS_SCAC> {

	public YFCEntityDBHome<YFS_SCAC, ?> getDBHomeInstance() {
		return YFS_SCACDBHome.getInstance();
	}
}
