/*
 * Represents one YFS_NEGOTIATION_LINE row; apart from naming its DBHome, it offers a static
 * newInstance that asks that home for a new entity bound to the given YFCDBContext.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Negotiation_LineDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_NEGOTIATION_LINE.
 */
public class YFS_Negotiation_Line extends YFCEntity<YFS_Negotiation_Line> {

	public YFCEntityDBHome<YFS_Negotiation_Line, ?> getDBHomeInstance() {
		return YFS_Negotiation_LineDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Negotiation_Line newInstance(YFCDBContext ctx) {
		return YFS_Negotiation_LineDBHome.getInstance().newEntityInstance(ctx);
	}
}
