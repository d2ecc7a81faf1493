/*
 * Binds YFS_OUTBOUND_CONSTRAINTS rows to their DB home and exposes IS_ROUTING_GUIDE_MAINTAINED.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Outbound_ConstraintsDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_OUTBOUND_CONSTRAINTS.
 */
public class YFS_Outbound_Constraints extends YFCEntity<YFS_Outbound_Constraints> {

	public YFCEntityDBHome<YFS_Outbound_Constraints, ?> getDBHomeInstance() {
		return YFS_Outbound_ConstraintsDBHome.getInstance();
	}

	/** IS_ROUTING_GUIDE_MAINTAINED. */
	public String getIs_Routing_Guide_Maintained() {
		// The flag comes back as unconverted text, so callers make their own comparison, such as
		// against Y, unlike the boolean is-methods of YFS_Organization.
		return getString("IS_ROUTING_GUIDE_MAINTAINED");
	}
}
