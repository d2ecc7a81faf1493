/*
 * Maps one YFS_FLOW row and reads its FLOW_NAME column.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_FlowDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_FLOW.
 */
public class YFS_Flow extends YFCEntity<YFS_Flow> {

	public YFCEntityDBHome<YFS_Flow, ?> getDBHomeInstance() {
		return YFS_FlowDBHome.getInstance();
	}

	/** FLOW_NAME. */
	public String getFlowName() {
		// Unlike the other getters, this getter's name drops the underscore before Name.
		return getString("FLOW_NAME");
	}
}
