/*
 * Binds the YFS_SCAC_ADAPTER_SUPPORT row type to its DB home singleton and declares no column
 * accessors.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Scac_Adapter_SupportDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_SCAC_ADAPTER_SUPPORT.
 */
public class YFS_Scac_Adapter_Support extends YFCEntity<YFS_Scac_Adapter_Support> {

	public YFCEntityDBHome<YFS_Scac_Adapter_Support, ?> getDBHomeInstance() {
		return YFS_Scac_Adapter_SupportDBHome.getInstance();
	}
}
