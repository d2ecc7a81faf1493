package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Component_StatusBase;
import com.pelmevel.shared.dbclasses.YFS_Component_StatusDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;

/**
 * A row of YFS_COMPONENT_STATUS: the state of a component, such as a table's migration to
 * Cassandra (Domain Migrate).
 */
public class YFS_Component_Status extends YFS_Component_StatusBase {

	/**
	 * A new row in the context.
	 */
	public static YFS_Component_Status newInstance(YFCDBContext ctx) {
		// Built through the home singleton rather than a constructor, so the row is tied to ctx.
		return YFS_Component_StatusDBHome.getInstance().newEntityInstance(ctx);
	}
}
