package com.pelmevel.ycp.em.server;

import com.pelmevel.shared.dbclasses.YFS_Task_TypeDBHome;
import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.shared.dbi.YFS_Task_Type;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.struct.YCPTaskSchedulerInputStruct;
import com.pelmevel.shared.ycp.struct.YCPTaskTypeWhereClauseStruct;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.List;

/**
 * The platform's answer to the task scheduler's input extension points.
 * At beforeTaskSchedulerExecuteEP it gives the search its input element, the user of UserId,
 * the task of the Task filter (when the request has one) and the task types of the organization
 * named by TaskType, ActivityGroupId or VoiceWorkFlowId (none when the request names none). At
 * beforeExecuteTaskSchedulerEP, reached when the request names none, it gives all task types of
 * the organization. Task types come in Task_Type_Priority order.
 */
public class YCPTaskSchedulerInputExtension implements YCPExtension {

	public void contribute(YFSContext ctx, String extensionPoint, Object context) {
		if (context instanceof YCPTaskSchedulerInputStruct) {
			YCPTaskSchedulerInputStruct struct = (YCPTaskSchedulerInputStruct) context;
			YFCElement root = struct.getRoot();
			// A task type list that is already set is kept. Without a root there is nothing to
			// read.
			if (root == null || struct.getTaskTypeList() != null) {
				return;
			}
			struct.setInputElement(root);
			struct.setUser(YCPFactory.getInstance().findUser(ctx, root.getAttribute("UserId"), null));
			YFCElement eTask = root.getChildElement("Task");
			if (eTask != null) {
				// A new task that is not read from the database; it carries only the attributes of
				// the filter.
				YFS_Task task = YFS_Task.newInstance(ctx);
				task.readXML(eTask);
				struct.setTask(task);
			}
			boolean named = !YFCObject.isVoid(root.getAttribute("TaskType")) || !YFCObject.isVoid(root.getAttribute("ActivityGroupId"))
					|| !YFCObject.isVoid(root.getAttribute("VoiceWorkFlowId"));
			// Empty rather than null when nothing is named, so the list counts as set and is not
			// filled again here.
			struct.setTaskTypeList(named ? getTaskTypes(ctx, root) : new java.util.ArrayList());
		} else if (context instanceof YCPTaskTypeWhereClauseStruct) {
			YCPTaskTypeWhereClauseStruct struct = (YCPTaskTypeWhereClauseStruct) context;
			if (struct.getRoot() != null && struct.getTaskTypeList() == null) {
				struct.setTaskTypeList(getTaskTypes(ctx, struct.getRoot()));
			}
		}
	}

	private List<YFS_Task_Type> getTaskTypes(YFSContext ctx, YFCElement root) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		// The organization always narrows the search.
		qb.appendString("ORGANIZATION_CODE", "=", root.getAttribute("OrganizationCode"));
		// Pairs of input attribute and column. Only non-void attributes add a condition, and each
		// one is joined with AND.
		String[][] filters = { { "TaskType", "TASK_TYPE" }, { "ActivityGroupId", "ACTIVITY_GROUP_ID" }, { "VoiceWorkFlowId", "VOICE_WORK_FLOW_ID" } };
		for (String[] f : filters) {
			if (!YFCObject.isVoid(root.getAttribute(f[0]))) {
				qb.appendAND().appendString(f[1], "=", root.getAttribute(f[0]));
			}
		}
		// TASK_TYPE breaks ties in priority, so the order stays the same from run to run.
		qb.appendOrderBy("TASK_TYPE_PRIORITY, TASK_TYPE");
		// Integer.MAX_VALUE puts no practical limit on the rows returned.
		return YFS_Task_TypeDBHome.getInstance().listWithWhere(ctx, qb, Integer.MAX_VALUE);
	}
}
