package com.pelmevel.shared.ysc;

import com.pelmevel.shared.dbclasses.YFS_Auto_User_ConstraintsDBHome;
import com.pelmevel.shared.dbclasses.YFS_User_Tran_ConstraintsDBHome;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the task constraints a user holds: the manual ones (YFS_USER_TRAN_CONSTRAINTS) and the
 * automatic ones (YFS_AUTO_USER_CONSTRAINTS), active rows only, matched on the user's login id.
 */
public class YSCUserUtil {

	/**
	 * The active manual constraints of the user, in key order; empty for no user.
	 */
	public static List getActiveUserTranConstraintList(YFS_User user) {
		// A null user yields a new, empty list instead of a query, so callers can always iterate
		// the result.
		if (user == null) {
			return new ArrayList();
		}
		return YFS_User_Tran_ConstraintsDBHome.getInstance().listWithWhere(user.getDBContext(), activeOf(user, "USER_TRAN_CONSTRAINTS_KEY"), Integer.MAX_VALUE);
	}

	/**
	 * The active automatic constraints of the user, in key order; empty for no user.
	 */
	public static List getActiveAutoUserConstraintList(YFS_User user) {
		if (user == null) {
			return new ArrayList();
		}
		return YFS_Auto_User_ConstraintsDBHome.getInstance().listWithWhere(user.getDBContext(), activeOf(user, "AUTO_USER_CONSTRAINTS_KEY"), Integer.MAX_VALUE);
	}

	/**
	 * Both constraint tables are filtered on the same ASSIGNED_TO_USER_ID and ACTIVE_FLAG columns,
	 * so one builder serves both; only the sort column differs.
	 */
	private static PLTQueryBuilder activeOf(YFS_User user, String keyColumn) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		// Rows are matched on the user's login id, not on a user key.
		qb.appendString("ASSIGNED_TO_USER_ID", "=", user.getLoginid());
		qb.appendAND().appendString("ACTIVE_FLAG", "=", "Y");
		qb.appendOrderBy(keyColumn);
		return qb;
	}
}
