package com.pelmevel.ycp.em.server;

import com.pelmevel.shared.dbclasses.YFS_User_DelegateDBHome;
import com.pelmevel.shared.dbi.YFS_User_Delegate;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Checks on a user's delegates (YFS_USER_DELEGATE: USER_KEY delegates to DELEGATE_USER_KEY).
 */
public class YCPUserUtils {

	/**
	 * Fails with YCP0410 when following the delegates of the list's delegate users leads back to
	 * the user who owns the list.
	 */
	public static void validateUserDelegateHierarchyCircularDependency(List<YFS_User_Delegate> userDelegateList) {
		if (userDelegateList == null) {
			return;
		}
		Set<String> seen = new HashSet<String>();
		// A copy, because the walk removes from and adds to it; the caller's list is left as it
		// was.
		List<YFS_User_Delegate> pending = new ArrayList<YFS_User_Delegate>(userDelegateList);
		while (!pending.isEmpty()) {
			YFS_User_Delegate d = pending.remove(0);
			// All entries are taken to belong to the user of the first one.
			String owner = userDelegateList.get(0).getUser_Key();
			if (owner != null && owner.equals(d.getDelegate_User_Key())) {
				YFCException e = new YFCException("YCP0410", "Delegate hierarchy of user " + owner + " is circular");
				throw e;
			}
			// Each delegate user is expanded only once, so a loop that does not pass through the
			// owner still ends.
			if (seen.add(d.getDelegate_User_Key())) {
				pending.addAll(delegatesOf(d.getDBContext(), d.getDelegate_User_Key()));
			}
		}
	}

	/**
	 * Fails with YCP0411 when more than one delegate is primary; a single delegate that is not
	 * marked becomes the primary one.
	 */
	public static void validateAndAssignUniquePrimaryDelegate(List<YFS_User_Delegate> userDelegateList) {
		if (userDelegateList == null || userDelegateList.isEmpty()) {
			return;
		}
		int primaries = 0;
		for (YFS_User_Delegate d : userDelegateList) {
			// Only "Y" counts as primary.
			if ("Y".equals(d.getIs_Primary())) {
				primaries++;
			}
		}
		if (primaries > 1) {
			throw new YFCException("YCP0411", "More than one primary delegate for user " + userDelegateList.get(0).getUser_Key());
		}
		// Only a lone delegate is made primary. With several delegates and none marked, none
		// becomes primary.
		if (primaries == 0 && userDelegateList.size() == 1) {
			userDelegateList.get(0).setIs_Primary("Y");
		}
	}

	private static List<YFS_User_Delegate> delegatesOf(YFCDBContext ctx, String userKey) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("USER_KEY", "=", userKey);
		return YFS_User_DelegateDBHome.getInstance().listWithWhere(ctx, qb, 0);
	}
}
