/*
 * Purges finished tasks in two phases. getPurgeJobs reads tasks whose status is 2000 or 9000 and
 * whose last change predates the purge-until date, keeps only those whose dependents (and, for
 * summary tasks, children) can also go, and emits one message per surviving task plus a cursor
 * marker. purge then handles one such message, deleting the task's status audits, its user
 * constraints and the task itself, and the batch with its extension-point locations when the batch
 * has a finished status. taskMap and disallowedTasks, keyed by task id, are shared through the
 * recursive checks within a single getPurgeJobs call.
 */
package com.pelmevel.ycp.agent.server.purge;

import com.pelmevel.shared.dbclasses.YFS_Auto_User_ConstraintsDBHome;
import com.pelmevel.shared.dbclasses.YFS_Ship_NodeDBHome;
import com.pelmevel.shared.dbclasses.YFS_TaskDBHome;
import com.pelmevel.shared.dbclasses.YFS_Task_Status_AuditDBHome;
import com.pelmevel.shared.dbclasses.YFS_User_Tran_ConstraintsDBHome;
import com.pelmevel.shared.dbi.YFS_Auto_User_Constraints;
import com.pelmevel.shared.dbi.YFS_Batch;
import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.shared.dbi.YFS_Task_Type;
import com.pelmevel.shared.dbi.YFS_User_Tran_Constraints;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.struct.YCPBatchLocationHistoryStruct;
import com.pelmevel.shared.ycp.task.YCPTaskInterfaceHandler;
import com.pelmevel.shared.ycp.task.YCPTaskSystemExitInterface;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.ycp.em.server.YCPLockTask;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.statistics.YFCStatisticsContextFactory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;

public class YCPTaskPurgeAgent extends YCPAbstractPurgeAgent {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPTaskPurgeAgent.class);

	public boolean isPurgeForNetMarket() {
		return true;
	}

	/**
	 * Returns null, not an empty list, when the query finds no rows. NumRecordsToBuffer defaults
	 * to 5000 and bounds each query, so with an agent criteria group up to that many rows are
	 * gathered per ship node. The TaskKey of the previous run's last message is the resume cursor;
	 * with no previous message, reading starts from the lowest key.
	 */
	public java.util.List getPurgeJobs(YFSEnvironment oEnv, Document criteria, Document lastMessageCreated) {
		cat.beginTimer("createPurgeMessages");

		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(criteria) + ":"
					+ YFCLogUtil.toString(lastMessageCreated));
		}

		List colPurge = new ArrayList();
		// Accepted tasks keyed by task id; each entry becomes one purge message.
		Map taskMap = new HashMap();
		// Task ids judged not purgeable in this call; once an id is here it is refused without
		// being examined again.
		Map disallowedTasks = new HashMap();
		try {
			PLTQueryBuilder oPLT = new PLTQueryBuilder();
			List oDocList = null;
			YFCElement oLastMessageElem = null;
			YFCElement oCritElem = YFCDocument.getDocumentFor(criteria).getDocumentElement();
			String oLastTableKey = "";

			int iNumTasksToBuffer = oCritElem.getIntAttribute("NumRecordsToBuffer", 5000);
			if (cat.isDebugEnabled()) {
				cat.debug("Num Tasks: " + iNumTasksToBuffer);
			}

			if (lastMessageCreated != null) {
				oLastMessageElem = YFCDocument.getDocumentFor(lastMessageCreated).getDocumentElement();
				oLastTableKey = oLastMessageElem.getAttribute("TaskKey");
			}

			String sOrganizationCode = oCritElem.getAttribute("OrganizationCode");
			String sAgentCriteria = oCritElem.getAttribute("AgentCriteriaGroup");
			// The agent criteria group applies only when no organization is given; each ship node
			// in the group is then queried with its Ship_Node code as the ORGANIZATION_CODE
			// filter.
			if (YFCCommon.isVoid(sOrganizationCode) && !YFCCommon.isVoid(sAgentCriteria)) {
				List nodeList = getNodeList((YFSContext) oEnv, sAgentCriteria);
				for (Iterator itr = nodeList.iterator(); itr.hasNext();) {
					YFS_Ship_Node oShipNode = (YFS_Ship_Node) itr.next();
					// Each node gets a fresh builder, so clauses from earlier nodes do not carry over.
					oPLT = new PLTQueryBuilder();
					getSpecificSQL((YFSContext) oEnv, oPLT, oLastTableKey, oShipNode.getShip_Node());

					if (cat.isDebugEnabled()) {
						cat.debug("Creating Message for shipnode:-" + oShipNode.getShipnode_Key());
						cat.debug("##################SQL:" + oPLT.getReadableWhereClause());
					}
					colPurge.addAll(YFS_TaskDBHome.getInstance().listWithWhere((YFSContext) oEnv, oPLT, iNumTasksToBuffer));
				}
			} else {
				getSpecificSQL((YFSContext) oEnv, oPLT, oLastTableKey, sOrganizationCode);
				
				if (cat.isDebugEnabled()) {
					cat.debug("##################SQL:" + oPLT.getReadableWhereClause());
				}		
					
				colPurge = YFS_TaskDBHome.getInstance().listWithWhere((YFSContext) oEnv, oPLT,	iNumTasksToBuffer);
			}

			if (cat.isDebugEnabled()) {
				cat.debug("##################Purge Size:" + colPurge.size());
			}

			if (colPurge.size() > 0) {
				oDocList = new ArrayList();
				for (Iterator i = colPurge.iterator(); i.hasNext();) {
					YFS_Task oTask = (YFS_Task) i.next();
					// Each row read lands in one of the two maps, so a task reached again later,
					// as a row or as a dependent or child, is refused at once.
					if (canTaskBePurged((YFSContext) oEnv, oTask, taskMap, disallowedTasks)) {
						appendTask(oTask, taskMap);
					} else {
						appendTask(oTask, disallowedTasks);
					}
				}

				// Messages come from taskMap rather than colPurge, so dependents and children
				// accepted during the checks are purged even when they were not among the rows
				// read, and a task id reached twice yields one message.
				Set taskSet = taskMap.keySet();
				for(Iterator i = taskSet.iterator(); i.hasNext();) {
					String sName = (String) i.next();
					YFS_Task oTask = (YFS_Task) taskMap.get(sName);
					YFCDocument docOutMessage = YFCDocument.createDocument(getApiName());
					YFCElement elemOutMessage = docOutMessage.getDocumentElement();
					elemOutMessage.setAttribute("TaskKey", oTask.getTask_Key());
					if (cat.isDebugEnabled()) {
						cat.debug("********** TASK WILL BE PURGED:" + oTask.getTask_Id());
					}
					oDocList.add(docOutMessage.getDocument());
				}

				// In the ship node path the results are concatenated in node order, so this is the
				// last row of the last node's result.
				YFS_Task oLastTask = (YFS_Task) colPurge.get(colPurge.size() - 1);
				YFCDocument docOutMessage = YFCDocument.createDocument(getApiName());
				YFCElement elemOutMessage = docOutMessage.getDocumentElement();
				elemOutMessage.setAttribute("TaskKey", oLastTask.getTask_Key());
				// One marker message, always added last, carries the last task key read. It
				// advances the next run's TaskKey > cursor past these rows, and purge()
				// returns at once for it, so nothing is deleted.
				elemOutMessage.setAttribute("IgnoreDisallowedTask", "Y");
				oDocList.add(docOutMessage.getDocument());					
			}
			return oDocList;
		} finally {
			// colPurge and both maps are emptied on every exit, including exceptions; the returned
			// messages hold only task keys.
			colPurge.clear();
			colPurge = null;
			taskMap.clear();
			taskMap = null;
			disallowedTasks.clear();
			disallowedTasks = null;
			cat.endTimer("createPurgeMessages");
		}
	}

	/**
	 * Reads every ship node in the group, with no row limit.
	 */
	private List getNodeList(YFSContext oEnv, String sAgentCriteria) {
		PLTQueryBuilder oPLT = new PLTQueryBuilder();
		oPLT.appendWHERE().appendString("AGENT_CRITERIA_GROUP", "=", sAgentCriteria);
		List nodeList = YFS_Ship_NodeDBHome.getInstance().listWithWhere(oEnv, oPLT, Integer.MAX_VALUE);
		return nodeList;
	}

	private void getSpecificSQL(YFSContext oEnv, PLTQueryBuilder oPLT, String sLastTableKey, String sOrganizationCode) {
		getSpecificSQL(oEnv, oPLT, sLastTableKey, sOrganizationCode, false);
	}
		
	/**
	 * On a fresh builder, for organization X and cursor K this yields WHERE ORGANIZATION_CODE =
	 * 'X' AND TASK_STATUS IN('2000','9000') AND MODIFYTS < purge-until AND TASK_KEY > 'K' ORDER BY
	 * TASK_KEY. Key order is what lets the last row serve as the next cursor; getPendingJobCount
	 * passes ignoreOrderBy because order does not change a count.
	 */
	private void getSpecificSQL(YFSContext oEnv, PLTQueryBuilder oPLT, String sLastTableKey, String sOrganizationCode, boolean ignoreOrderBy) {
		cat.beginTimer("getSpecificSQL");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + oPLT.getReadableWhereClause() + ":" + sLastTableKey);
		}
		YFCDate Tempdate = getPurgeUntilDate(oEnv);

		oPLT.appendWHERE();
		// A void organization leaves the query spanning all organizations.
		if (!YFCCommon.isVoid(sOrganizationCode)) {
			oPLT.appendString("ORGANIZATION_CODE", "=", sOrganizationCode);
			oPLT.appendAND();
		}
		oPLT.append("TASK_STATUS IN( '2000','9000')");
		oPLT.appendAND().appendYDate("MODIFYTS", "<", Tempdate);

		if (!YFCUtils.isVoid(sLastTableKey)) {
			oPLT.appendAND().appendString("TASK_KEY", ">", sLastTableKey);
		}
		if(!ignoreOrderBy)
		{
			oPLT.appendOrderBy("TASK_KEY");
		}
		if (cat.isDebugEnabled()) {
			cat.debug("Sql: " + oPLT.getReadableWhereClause());
		}
		cat.endTimer("getSpecificSQL");
	}

	/**
	 * Decides one task and, as a side effect, fills the two maps. A task with dependents passes
	 * only if every dependent meets purgeCriteriaMet and passes this check recursively, and then
	 * its own verifyTaskCanBePurged agrees. The loop stops at the first failing dependent, which
	 * goes to disallowedTasks, while dependents accepted before it stay in taskMap.
	 */
	private boolean canTaskBePurged(YFSContext oEnv, YFS_Task oTask, Map taskMap, Map disallowedTasks) {
		YFS_Task temp = (YFS_Task) taskMap.get(oTask.getTask_Id());
		if (temp != null) {
			if (cat.isDebugEnabled()) {
				cat.debug("Task already added:" + oTask.getTask_Id());
			}
			return false;
		}

		temp = (YFS_Task) disallowedTasks.get(oTask.getTask_Id());
		if (temp != null) {
			if (cat.isDebugEnabled()) {
				cat.debug("Task already disallowed:" + oTask.getTask_Id());
			}
			return false;
		}

		List taskList = oTask.getDependendentTaskList();
		// A task with dependents is judged through them; the summary branch below is reached only
		// when it has none.
		if (taskList != null && taskList.size() > 0) {
			if (cat.isDebugEnabled()) {
				cat.debug("*********Size of dependents:" + taskList.size());
			}

			for (Iterator i = taskList.iterator(); i.hasNext();) {
				YFS_Task oSuccessorTask = (YFS_Task) i.next();

				if (purgeCriteriaMet(oEnv, oSuccessorTask) == false) {
					appendTask(oSuccessorTask, disallowedTasks);
					return false;
				}
				if (canTaskBePurged(oEnv, oSuccessorTask, taskMap, disallowedTasks) == false) {
					appendTask(oSuccessorTask, disallowedTasks);
					return false;
				}
				// When the parent is a summary task, each dependent's child tasks must also be
				// purgeable.
				if (YFCCommon.equals(oTask.getIs_Summary_Task(), "Y")) {
					if (canSummaryTaskBePurged(oEnv, oSuccessorTask, taskMap, disallowedTasks) == false) {
						appendTask(oSuccessorTask, disallowedTasks);
						return false;
					}
				}
				// A dependent that passes the recursive checks but is refused by its system exit
				// is added to neither map, and the loop goes on.
				if (verifyTaskCanBePurged(oEnv, oSuccessorTask)) {
					appendTask(oSuccessorTask, taskMap);
				}
			}
			// For a summary task this is always true, since verifyTaskCanBePurged passes every
			// summary.
			return verifyTaskCanBePurged(oEnv, oTask);
		}
		if (!YFCCommon.equals(oTask.getIs_Summary_Task(), "Y")) {
			return verifyTaskCanBePurged(oEnv, oTask);
		} else {
			if (canSummaryTaskBePurged(oEnv, oTask, taskMap, disallowedTasks) == true) {
				return true;
			} else {
				appendTask(oTask, disallowedTasks);
				return false;
			}
		}
	}

	/**
	 * Requires every child to meet purgeCriteriaMet and pass canTaskBePurged. Passing children are
	 * added to taskMap as the loop goes, and the first failing child is disallowed and ends it.
	 * With an empty child list only verifyTaskCanBePurged on the task itself decides.
	 */
	private boolean canSummaryTaskBePurged(YFSContext oEnv, YFS_Task oTask, Map taskMap, Map disallowedTasks) {
		if (cat.isDebugEnabled()) {
			cat.debug("############ Inside canSummaryTaskBePurged for:" + oTask.getTask_Id());
		}
		List childTasksList = oTask.getChildTaskList();
		if (cat.isDebugEnabled()) {
			cat.debug("######### Size of child tasks:" + childTasksList.size());
		}

		for (Iterator i = childTasksList.iterator(); i.hasNext();) {
			YFS_Task oChildTask = (YFS_Task) i.next();
			if (purgeCriteriaMet(oEnv, oChildTask) == false) {
				appendTask(oChildTask, disallowedTasks);
				return false;
			}
			if (canTaskBePurged(oEnv, oChildTask, taskMap, disallowedTasks) == false) {
				appendTask(oChildTask, disallowedTasks);
				return false;
			}
			appendTask(oChildTask, taskMap);
		}
		return verifyTaskCanBePurged(oEnv, oTask);
	}

	/**
	 * Keeps the first entry for a task id; a later task with the same id does not replace it.
	 */
	private void appendTask(YFS_Task oTask, Map taskMap) {
		YFS_Task temp = (YFS_Task) taskMap.get(oTask.getTask_Id());
		if (temp == null) {
			taskMap.put(oTask.getTask_Id(), oTask);
		}
	}

	/**
	 * Applies in memory the same status and age rules the query uses, because dependents and
	 * children reached through the task graph were not selected by that query. The purge-until
	 * date is fetched again on each call.
	 */
	private boolean purgeCriteriaMet(YFSContext oEnv, YFS_Task oTask) {
		if (YFCUtils.equals(oTask.getTask_Status(), "2000") == true
				|| YFCUtils.equals(oTask.getTask_Status(), "9000") == true) {
			YFCDate Tempdate = getPurgeUntilDate(oEnv);
			if (oTask.getModifyts().lt(Tempdate, true)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Handles one message from getPurgeJobs. The marker message returns before any lookup, and a
	 * key that matches no task returns quietly. Batch eligibility is read before anything is
	 * deleted, and user constraints are purged before the task row because
	 * purgeAutoUserConstraints counts this task as still present.
	 */
	public void purge(YFSEnvironment oEnv, Document executionMessage) {
		cat.beginTimer("purge");

		try {
			if (cat.isVerboseEnabled()) {
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(executionMessage));
			}

			YFCElement oExecMessageElem = YFCDocument.getDocumentFor(executionMessage).getDocumentElement();
			
			boolean bIgnoreTaskPurge = oExecMessageElem.getBooleanAttribute("IgnoreDisallowedTask");
			if(bIgnoreTaskPurge)
				return;
			
			String oTableKey = oExecMessageElem.getAttribute("TaskKey");
			PLTQueryBuilder oPLT = new PLTQueryBuilder();
			oPLT.appendWHERE().appendString("TASK_KEY", "=", oTableKey);
			YFS_Task oTask = YFS_TaskDBHome.getInstance().selectWithWhere((YFSContext) oEnv, oPLT);
			if (oTask == null)
				return;
			if (cat.isDebugEnabled()) {
				cat.debug("About to purge: " + oTask.getTask_Id());
			}
			
			YFS_Batch oBatch = oTask.getBatch();
			
			boolean bBatchPurgable = false;
			if (oBatch != null) {
				bBatchPurgable = verifyBatchCanBePurged((YFSContext) oEnv, oBatch);
			}
			
			// Execute user exits
			PrgCallUE((YFSContext) oEnv, YFS_Task.getTableCode(), oTableKey);
			
			PLTQueryBuilder oPLT2 = new PLTQueryBuilder();
			oPLT2.appendWHERE().appendString("TASK_KEY", "=", oTask.getTask_Key());
			
			// Status audit rows for the task are removed before the task row.
			List auditList = YFS_Task_Status_AuditDBHome.getInstance().listWithWhere((YFSContext) oEnv, oPLT2,	Integer.MAX_VALUE);
			purge(oEnv, auditList);

			purgeUserConstraints((YFSContext) oEnv, oTask);
			
			purge(oEnv, (YFCEntity) oTask);
	
			YFCStatisticsContextFactory.getContext().addToStatistic("NumTasksPurged", 1.0);

			if (bBatchPurgable) {	
				purge(oEnv, (YFCEntity) oBatch);
				YFCStatisticsContextFactory.getContext().addToStatistic("NumBatchesPurged", 1.0);

				// The extension point receives the batch and an empty list and may fill or replace
				// it; whatever list it leaves in the struct is purged.
				List locationList = new ArrayList();
				YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
				YCPBatchLocationHistoryStruct oStruct = new YCPBatchLocationHistoryStruct();
				oStruct.setOBatch(oBatch);
				oStruct.setLocationList(locationList);
			
				epr.invokeExtensions((YFSContext) oEnv, "com.pelmevel.ycp.ep.beforePurgeTaskBatchEP", oStruct);
			
				locationList = oStruct.getLocationList();
	
				purge(oEnv, locationList);
			}
			
		} finally {
			cat.endTimer("purge");
		}			
	}

	/**
	 * Summary tasks always pass; any other task is judged by the system exit class registered for
	 * its task type's activity group.
	 */
	private boolean verifyTaskCanBePurged(YFSContext oEnv, YFS_Task oTask) {
		cat.debug("**********************************************************************************");
		if (cat.isDebugEnabled()) {
			cat.debug("Verify Task can be purged:" + oTask.getTask_Id());
		}
		if (YFCCommon.equals(oTask.getIs_Summary_Task(), "Y")) {
			return true;
		} else {
			YCPTaskInterfaceHandler handler = new YCPTaskInterfaceHandler();
			YCPTaskSystemExitInterface o = handler.getSystemExitClass(oTask.getTaskType().getActivity_Group_Id());
			return o.verifyTaskCanBePurged(oEnv, oTask);
		}
	}

	/**
	 * A batch qualifies only with status 2000 or 9000, the same codes used for tasks; a null batch
	 * never qualifies.
	 */
	private boolean verifyBatchCanBePurged(YFSContext oEnv, YFS_Batch oBatch) {
		if (oBatch == null || (YFCCommon.equals(oBatch.getStatus(), "2000") == false && YFCCommon.equals(
				oBatch.getStatus(), "9000") == false)) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Skipped for summary tasks; only non-summary tasks have their auto and manual constraints
	 * handled.
	 */
	private void purgeUserConstraints(YFSContext oEnv, YFS_Task oTask) {
		if (!oTask.getIs_Summary_Task().equals("Y")) {
			purgeAutoUserConstraints(oEnv, oTask);
			purgeManualUserConstraints(oEnv, oTask);
		}
	}

	/**
	 * Only task types with a positive Max_Users_Allowed are handled. One clause, built from the
	 * task type, the primary reference column and the organization, first counts tasks and then
	 * lists auto user constraints, so each column must exist in both tables. Example: with two
	 * tasks of type T for the same reference the count is 2 and nothing is deleted; when only this
	 * task remains the count is 1 and the constraints are deleted.
	 */
	private void purgeAutoUserConstraints(YFSContext oEnv, YFS_Task oTask) {
		YFS_Task_Type oTaskType = oTask.getTaskType();
		long maxUsersAllowed = oTaskType.getMax_Users_Allowed();
		PLTQueryBuilder oPLT = new PLTQueryBuilder();
		if (maxUsersAllowed > 0) {
			oPLT.appendWHERE().appendString("TASK_TYPE", "=", oTask.getTask_Type());
			String primaryTaskReference = oTaskType.getPrimary_Task_Reference();

			// Need to include the primaryTaskReference also
			if (!YFCCommon.isVoid(primaryTaskReference)) {
				String referenceValue = (String) oTask.getValue(primaryTaskReference);

				// The reference is added only when the auto user constraints table maps it to a
				// column; otherwise the match is by type and organization alone.
				if (YFS_Auto_User_ConstraintsDBHome.getInstance().getAttribute(primaryTaskReference) != null) {
					String columnName = ((YFS_Auto_User_ConstraintsDBHome.getInstance()).getAttribute(primaryTaskReference))
							.getColumnName();

					oPLT.appendAND().appendString(columnName, "=", referenceValue);
				}
			}
			
			
			// A void organization code leaves the match spanning all organizations.
			if (!YFCCommon.isVoid(oTask.getOrganization_Code()))				
				oPLT.appendAND().appendString("ORGANIZATION_CODE", "=", oTask.getOrganization_Code());
			

			int taskCount = YFS_TaskDBHome.getInstance().countWithWhere(oEnv, oPLT);
			// Only remove the constraints when no other task shares them;
			// the task being purged is itself still counted

			if (taskCount != 1) {
				return;
			}

			// Need to get only those constraints relevant to this task
			List autoUserConstraints = YFS_Auto_User_ConstraintsDBHome.getInstance().listWithWhere(oEnv, oPLT, Integer.MAX_VALUE);
			for (Iterator iter = autoUserConstraints.iterator(); iter.hasNext();) {
				YFS_Auto_User_Constraints autoUserConstraint = (YFS_Auto_User_Constraints) iter.next();
				autoUserConstraint.delete();
			}
		}
	}

	/**
	 * Matching manual constraints are deactivated by setting Active_Flag to N, not deleted, and
	 * only when canTranConstraintBePurged finds no other task they still cover.
	 */
	private void purgeManualUserConstraints(YFSContext oEnv, YFS_Task oTask) {
		PLTQueryBuilder oPLT = YCPLockTask.getClauseToFindManualConstraint(oEnv, oTask);

		if (cat.isDebugEnabled()) {
			cat.debug("Where clause for Manual Constraint is: " + oPLT.getReadableWhereClause());
		}

		List userConstraints = YFS_User_Tran_ConstraintsDBHome.getInstance().listWithWhere(oEnv, oPLT, Integer.MAX_VALUE);
		for (Iterator i = userConstraints.iterator(); i.hasNext();) {
			YFS_User_Tran_Constraints oTranConstraint = (YFS_User_Tran_Constraints) i.next();
			if (canTranConstraintBePurged(oEnv, oTranConstraint, oTask)) {
				if (cat.isDebugEnabled()) {
					cat.debug("TranConstraint to be purged: " + oTranConstraint.getUser_Tran_Constraints_Key());
				}
				oTranConstraint.setActive_Flag("N");
				oTranConstraint.update();
			}
		}
	}

	/**
	 * Builds a task query from the constraint's own values. Every mapped, non-housekeeping
	 * attribute with a value becomes an equality on that attribute's column, and tasks with this
	 * task's id are excluded. Numbers at or below zero and dates are skipped, so they do not
	 * narrow the match. Example: a constraint whose only set values are one text field and a zero
	 * number stays active while any other task has that text value.
	 */
	private boolean canTranConstraintBePurged(YFSContext oEnv, YFS_User_Tran_Constraints oTranConstraint, YFS_Task oTask) {
		Set attributes = YFS_User_Tran_Constraints.getXMLAttributeNames();

		PLTQueryBuilder oPLT = new PLTQueryBuilder();

		// We dont want transaction to stay locked if atleast one task
		// that successfully supports this transaction is still in the system
		oPLT.appendWHERE().appendString("TASK_ID", "<>", oTask.getTask_Id());
		// Skipping all housekeeping fields

		boolean firstIter = true;

		for (Iterator i = attributes.iterator(); i.hasNext();) {
			String attribute = (String) i.next();
			if (YCPLockTask.houseKeepingWord(attribute)) {
				continue;
			}

			if (YFS_User_Tran_ConstraintsDBHome.getInstance().getAttribute(attribute) == null) {
				continue;
			}

			String sColName = ((YFS_User_Tran_ConstraintsDBHome.getInstance()).getAttribute(attribute)).getColumnName();
			Object sColValue = oTranConstraint.getValue(attribute);

			if (sColValue instanceof Double) {
				if (sColValue == null || (Double) sColValue <= 0)
					continue;
			} else if (sColValue instanceof Long) {
				if (sColValue == null || (Long) sColValue <= 0)
					continue;
			} else if (sColValue instanceof YDate) {
				continue;
			}

			if (cat.isDebugEnabled()) {
				cat.debug("Attribute type:" + sColValue);
			}
			// Values are compared as strings through toString.
			if (!YFCCommon.isVoid(sColValue)) {
				oPLT.appendAND().appendString(sColName, "=", sColValue.toString());
			}
		}

		if (cat.isDebugEnabled()) {
			cat.debug("Where clause for Task in manual constraint is: " + oPLT.getReadableWhereClause());
		}
		int count = YFS_TaskDBHome.getInstance().countWithWhere(oEnv, oPLT);
		if (count > 0)
			return false;
		return true;
	}

	/**
	 * Counts every task that passes the query, with no cursor and no row limit. Only
	 * OrganizationCode is read, so an agent criteria group in the criteria does not narrow this
	 * count.
	 */
	public long getPendingJobCount(YFSContext ctx, YFCElement elemCriteria) {
		cat.beginTimer("getPendingJobCount");
		long lRetVal = 0;
		String sOrganizationCode = elemCriteria.getAttribute("OrganizationCode");
		PLTQueryBuilder oPLT = new PLTQueryBuilder();
		getSpecificSQL(ctx, oPLT, null, sOrganizationCode, true);
		lRetVal = YFS_TaskDBHome.getInstance().countWithWhere(ctx, oPLT);
		cat.endTimer("getPendingJobCount");
		return lRetVal;
	}

}
