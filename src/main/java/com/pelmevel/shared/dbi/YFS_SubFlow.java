/*
 * Maps one YFS_SUB_FLOW row and reads its FLOW_KEY column as a string. Its other columns are read
 * through the inherited YFCEntity getters.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_SubFlowDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_SUB_FLOW.
 */
public class YFS_SubFlow extends YFCEntity<YFS_SubFlow> {

	public YFCEntityDBHome<YFS_SubFlow, ?> getDBHomeInstance() {
		return YFS_SubFlowDBHome.getInstance();
	}

	/** FLOW_KEY. */
	public String getFlowKey() {
		return getString("FLOW_KEY");
	}
}
