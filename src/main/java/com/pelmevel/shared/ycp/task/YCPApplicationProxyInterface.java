package com.pelmevel.shared.ycp.task;

import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.shared.dbi.YFS_Task_Type;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.List;

/**
 * What an application (ApplicationId, such as WMS) adds to task scheduling: the next-task list,
 * the clause narrowing each search pass, whether a task may be suggested, and the user's
 * presence.
 */
public interface YCPApplicationProxyInterface {

	/**
	 * The tasks (YFS_Task) to hand to the user of the getNextTask input.
	 */
	List getNextTaskList(YFSContext ctx, YFCDocument inDoc);

	/**
	 * Forgets where the user was working in the organization.
	 */
	void clearUserPresence(YFSContext ctx, String organizationCode, String userId);

	/**
	 * Removes the automatic constraints the user holds in the organization.
	 */
	void clearAutoUserConstraints(YFSContext ctx, String organizationCode, String userId);

	/**
	 * False when the task must not be suggested to the user.
	 */
	boolean canTaskBeSuggested(YFSContext ctx, YFS_Task task, String userId);

	/**
	 * The where clause of one search pass (queryType 0 pre-assigned, 1 manual constraints,
	 * 2 auto constraints, 3 generic) for the given iteration, built on the default clause; null
	 * when the pass is not to run.
	 */
	PLTQueryBuilder getApplicationClause(YFSContext ctx, YFS_Task_Type taskType, PLTQueryBuilder defaultWhere,
			int iterationNo, int queryType, YFCElement inputElement);

	/**
	 * Records that the user is working on the task (activity such as "PICK").
	 */
	void markUserPresence(YFSContext ctx, YFS_Task task, String userId, String activity);
}
