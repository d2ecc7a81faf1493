package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Negotiation_HdrDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_NEGOTIATION_HDR.
 */
public class YFS_Negotiation_Hdr extends YFCEntity<YFS_Negotiation_Hdr> {

	/**
	 * Home of YFS_NEGOTIATION_HDR, also used by the static helpers below.
	 */
	public YFCEntityDBHome<YFS_Negotiation_Hdr, ?> getDBHomeInstance() {
		return YFS_Negotiation_HdrDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Negotiation_Hdr newInstance(YFCDBContext ctx) {
		// The row is created through the home, in the given context.
		return YFS_Negotiation_HdrDBHome.getInstance().newEntityInstance(ctx);
	}

	/**
	 * The table code of YFS_NEGOTIATION_HDR.
	 */
	public static String getTableCode() {
		// Static and read from the home, so it needs no row.
		return YFS_Negotiation_HdrDBHome.getInstance().getTableCode();
	}
}
