package com.pelmevel.ycp.em.server;

import com.pelmevel.shared.dbclasses.YFS_Auto_User_ConstraintsDBHome;
import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.shared.dbi.YFS_Task_Type;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.task.YCPApplicationProxyInterface;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The proxy of the WMS application (setting ycp.task.application.proxy.WMS): the next tasks come
 * from the scheduler's own search, each search pass runs once on its default clause, every task
 * found may be suggested, and the user's presence is the location of the task last accepted, per
 * organization and user.
 */
public class YCPDefaultApplicationProxy implements YCPApplicationProxyInterface {

	/**
	 * Kept only in this process's memory, so it is not shared with other processes and is lost on
	 * restart. The key is organization|user; e.g. DC1 and u1 give DC1|u1.
	 */
	private static final Map<String, String> PRESENCE = new ConcurrentHashMap<String, String>();

	/**
	 * The tasks of YCPTaskScheduler's search for the request.
	 */
	public List getNextTaskList(YFSContext ctx, YFCDocument inDoc) {
		return new YCPTaskScheduler().getNextTaskList(ctx, inDoc.getDocumentElement());
	}

	/**
	 * Forgets the user's presence in the organization.
	 */
	public void clearUserPresence(YFSContext ctx, String organizationCode, String userId) {
		// Same key form as markUserPresence. An unknown key is ignored.
		PRESENCE.remove(organizationCode + "|" + userId);
	}

	/**
	 * Deletes the user's automatic constraints in the organization.
	 */
	public void clearAutoUserConstraints(YFSContext ctx, String organizationCode, String userId) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("ASSIGNED_TO_USER_ID", "=", userId);
		qb.appendAND().appendString("ORGANIZATION_CODE", "=", organizationCode);
		YFS_Auto_User_ConstraintsDBHome.getInstance().deleteWithWhere(ctx, qb);
	}

	/**
	 * Every task may be suggested.
	 */
	public boolean canTaskBeSuggested(YFSContext ctx, YFS_Task task, String userId) {
		return true;
	}

	/**
	 * The default clause in the first iteration; null (no further pass) after it.
	 */
	public PLTQueryBuilder getApplicationClause(YFSContext ctx, YFS_Task_Type taskType, PLTQueryBuilder defaultWhere,
			int iterationNo, int queryType, YFCElement inputElement) {
		// Every iteration other than 1 gets null.
		return iterationNo == 1 ? defaultWhere : null;
	}

	/**
	 * Records the task's source location (or else its target) as where the user is.
	 */
	public void markUserPresence(YFSContext ctx, YFS_Task task, String userId, String activity) {
		String loc = task.getSource_Location_Id();
		// A null or all-blank source location falls back to the target.
		if (loc == null || loc.trim().length() == 0) {
			loc = task.getTarget_Location_Id();
		}
		// Keyed by the task's organization. E.g. PICK at source A-01 stores PICK:A-01, and with
		// both locations null it stores PICK:.
		PRESENCE.put(task.getOrganization_Code() + "|" + userId, activity + ":" + (loc == null ? "" : loc.trim()));
	}

	/**
	 * Where the user is in the organization (activity:location), or null.
	 */
	public static String getUserPresence(String organizationCode, String userId) {
		return PRESENCE.get(organizationCode + "|" + userId);
	}
}
