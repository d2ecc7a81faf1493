package com.pelmevel.ycp.em.server;

import com.pelmevel.shared.dbclasses.YFS_TaskDBHome;
import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.Map;
import java.util.TreeMap;

/**
 * Counts tasks per task type and status.
 */
public class YCPTaskSummaryManager {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPTaskSummaryManager.class);

	/**
	 * The task counts for the input: the tasks its attributes select (as getTaskList does),
	 * counted per task type and status, as TaskSummary (the input's attributes, NumberOfTasks)
	 * with one TaskType element per task type (TaskType, NumberOfTasks) holding one Status
	 * element per status (TaskStatus, StatusDescription, NumberOfTasks).
	 */
	public YFCDocument getTaskSummary(YFSContext ctx, YFCDocument inDoc) {
		YFCElement in = inDoc.getDocumentElement();
		// TreeMaps sort task types and statuses by code, so the output order is fixed.
		Map<String, Map<String, Integer>> counts = new TreeMap<String, Map<String, Integer>>();
		Map<String, String> descriptions = new TreeMap<String, String>();
		int total = 0;
		// Every matching task is loaded and counted in memory.
		for (YFS_Task oTask : YFS_TaskDBHome.getInstance().listWithWhere(ctx,
				YCPEntityApi.getEntityApi("Task").buildWhere(in), Integer.MAX_VALUE)) {
			// Codes are trimmed, and a null code counts as "".
			String type = oTask.getTask_Type() == null ? "" : oTask.getTask_Type().trim();
			String status = oTask.getTask_Status() == null ? "" : oTask.getTask_Status().trim();
			counts.computeIfAbsent(type, k -> new TreeMap<String, Integer>()).merge(status, 1, Integer::sum);
			// One description per status code across all task types; the last task read sets it.
			descriptions.put(status, oTask.getStatusDescription());
			total++;
		}
		YFCDocument outDoc = YFCDocument.createDocument("TaskSummary");
		YFCElement root = outDoc.getDocumentElement();
		// The input's attributes are copied first, so NumberOfTasks below replaces any sent in the
		// input.
		root.setAttributes(in.getAttributes());
		root.setAttribute("NumberOfTasks", total);
		for (Map.Entry<String, Map<String, Integer>> type : counts.entrySet()) {
			YFCElement eType = root.createChild("TaskType");
			eType.setAttribute("TaskType", type.getKey());
			int n = 0;
			for (Map.Entry<String, Integer> status : type.getValue().entrySet()) {
				YFCElement eStatus = eType.createChild("Status");
				eStatus.setAttribute("TaskStatus", status.getKey());
				eStatus.setAttribute("StatusDescription", descriptions.get(status.getKey()));
				eStatus.setAttribute("NumberOfTasks", status.getValue());
				// A type's count is the sum of its statuses, and the counts of all types add up to
				// the root's total.
				n += status.getValue();
			}
			eType.setAttribute("NumberOfTasks", n);
		}
		if (cat.isDebugEnabled()) {
			cat.debug("Task summary: " + outDoc);
		}
		return outDoc;
	}
}
