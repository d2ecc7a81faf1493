package com.pelmevel.shared.ysc.util;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * Pieces of SQL text shared by code that writes statements by hand.
 */
public class YSCSQLUtils {

	/**
	 * The SET assignments of the standard columns for an UPDATE of the table (its name is also
	 * the alias): modify time, user and program of the context, and the lock ID raised by one.
	 */
	public static String getUpdateSQLForHouseKeepingFields(YFSContext ctx, String sTable) {
		// The user and program IDs go into quoted literals, so they pass through fixDBString. The
		// caller supplies the UPDATE ... SET and its own columns.
		return sTable + ".MODIFYTS = CURRENT_TIMESTAMP, " + sTable + ".MODIFYUSERID = '"
				+ YFCEntityDBHome.fixDBString(ctx.getUserId()) + "', " + sTable + ".MODIFYPROGID = '"
				+ YFCEntityDBHome.fixDBString(ctx.getProgId()) + "', " + sTable + ".LOCKID = " + sTable + ".LOCKID + 1";
	}
}
