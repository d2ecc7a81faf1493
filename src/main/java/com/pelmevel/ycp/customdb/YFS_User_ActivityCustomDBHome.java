package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.YFS_User_ActivityDBHome;
import com.pelmevel.shared.dbi.YFS_User_Activity;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.List;

/**
 * Whether users are available for tasks: the TASK_AVAILABILITY flag of their YFS_USER_ACTIVITY
 * rows (one per logged-in user and organization). A user without a row, or with no flag, is
 * available.
 */
public class YFS_User_ActivityCustomDBHome {

	private static final YFS_User_ActivityCustomDBHome INSTANCE = new YFS_User_ActivityCustomDBHome();

	/**
	 * The single instance.
	 */
	public static YFS_User_ActivityCustomDBHome getInstance() {
		return INSTANCE;
	}

	/**
	 * False when the request's user (UserId) has an activity row, in the request's organization
	 * (OrganizationCode) if given, that marks the user unavailable (N).
	 */
	public boolean getTaskAvailability(YFSContext ctx, YFCDocument inDoc) {
		YFCElement root = inDoc.getDocumentElement();
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("USER_ID", "=", root.getAttribute("UserId"));
		// Without OrganizationCode, rows of every organization count. One unavailable row anywhere
		// then makes the user unavailable.
		if (!YFCObject.isVoid(root.getAttribute("OrganizationCode"))) {
			qb.appendAND().appendString("ORGANIZATION_CODE", "=", root.getAttribute("OrganizationCode"));
		}
		// Only rows set to N count. A missing row, a Y or a void flag all leave the user
		// available.
		qb.appendAND().appendString("TASK_AVAILABILITY", "=", "N");
		return YFS_User_ActivityDBHome.getInstance().countWithWhere(ctx, qb) == 0;
	}

	/**
	 * Marks the activity rows of the user available (Y) or not (N).
	 */
	public void setTaskAvailabilityForUser(YFSContext ctx, String userId, boolean available) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("USER_ID", "=", userId);
		setAvailability(ctx, qb, available);
	}

	/**
	 * Marks the activity rows of all users of the organization available (Y) or not (N).
	 */
	public void setTaskAvailabilityForOrganization(YFSContext ctx, String organizationCode, boolean available) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("ORGANIZATION_CODE", "=", organizationCode);
		setAvailability(ctx, qb, available);
	}

	private void setAvailability(YFSContext ctx, PLTQueryBuilder qb, boolean available) {
		// Integer.MAX_VALUE as the limit lists every matching row. Each row is then updated on its
		// own.
		List<YFS_User_Activity> rows = YFS_User_ActivityDBHome.getInstance().listWithWhere(ctx, qb, Integer.MAX_VALUE);
		for (YFS_User_Activity row : rows) {
			// Every matching row gets the flag, whatever it held before.
			row.setTask_Availability(available ? "Y" : "N");
			row.update();
		}
	}
}
