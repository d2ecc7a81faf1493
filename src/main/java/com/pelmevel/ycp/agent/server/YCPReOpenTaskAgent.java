/*
 * Runs an agent that releases warehouse tasks held by absent users and deletes auto user
 * constraints left behind for inactive users. getJobs produces a single job message carrying the
 * organization code, agent criteria group and page size, and executeJob reads that message and
 * pages through tasks in status 1100, 1200 or 9000, ordered by TASK_KEY. Suggested tasks that are
 * old, or whose assigned user is missing from the queried user list, are moved back to 1100 and
 * unassigned. Old tasks that are not suggested are grouped by their task type's primary reference
 * to drive the constraint cleanup. getPendingJobCount counts tasks that match the same where
 * clause and were modified over an hour ago.
 */
package com.pelmevel.ycp.agent.server;

import com.pelmevel.shared.dbclasses.YFS_Auto_User_ConstraintsDBHome;
import com.pelmevel.shared.dbclasses.YFS_Ship_NodeDBHome;
import com.pelmevel.shared.dbclasses.YFS_TaskDBHome;
import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbi.YFS_Auto_User_Constraints;
import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.shared.dbi.YFS_Task_Type;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.struct.YCPRemoveAutoUserConstraintStruct;
import com.pelmevel.shared.ycp.task.YCPActivityGroupProxyInterface;
import com.pelmevel.shared.ycp.task.YCPTaskInterfaceHandler;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.ycp.em.server.YCPLockTask;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.statistics.YFCStatisticsContext;
import com.pelmevel.yfc.statistics.YFCStatisticsContextFactory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.ysc.customdb.YFS_TaskCustomDBHome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

public class YCPReOpenTaskAgent extends YCPAbstractAgent {
	
	/**
	 * Shared by every method; each public method and the constraint cleanup begins a named timer
	 * and ends it under the same name.
	 */
	private static YFCLogCategory cat = YFCLogCategory.instance(YCPReOpenTaskAgent.class);
	
	public void executeJob(YFSEnvironment env, Document executionMessage) {
		cat.beginTimer("executeJob");
		if(cat.isVerboseEnabled()){
			if(cat.isVerboseEnabled())
				cat.verbose("Parameters: " + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(executionMessage));
		}
		try{
			YFCElement execRoot = YFCDocument.getDocumentFor(executionMessage).getDocumentElement();
			String orgCode = execRoot.getAttribute("OrganizationCode");
			// Defaults to 5000 when the attribute is absent; it is the page size, and
			// isNextIterationNeeded treats a page of exactly this size as a sign that more rows
			// may follow.
			int iNumRecsToBuffer = execRoot.getIntAttribute("NumRecordsToBuffer",5000);

			YFSContext ctx = (YFSContext) env;
			
			//Introducing YCP_REMOVE_AUTO_USER_CONSTRAINTS_EP. Following is the block for this extension point.
			YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
			// The extension point runs before any task is read and receives the same exec root
			// element, so extensions see the agent's input unchanged.
			YCPRemoveAutoUserConstraintStruct struct = new YCPRemoveAutoUserConstraintStruct();
			cat.debug("Calling YCP_REMOVE_AUTO_USER_CONSTRAINTS_EP");
			struct.setExecRoot(execRoot);
			epr.invokeExtensions(ctx,"com.pelmevel.ycp.ep.removeAutoUserConstraintEP",struct);
			//End of block.

			PLTQueryBuilder oPLT = new PLTQueryBuilder();
			// getWhereClause returns a new builder, so the one created above is replaced; the
			// builder kept here is reused and extended for later pages.
			oPLT = getWhereClause(ctx, execRoot);
			// Ordering Tasks so that the next batch can continue after the last task key.
			oPLT.appendOrderBy("TASK_KEY");
			List tasks = new ArrayList();
			YFS_TaskDBHome.getInstance().listWithWhere(ctx, oPLT, tasks,iNumRecsToBuffer);
			
			// An empty first page returns before users are queried and before any statistic is
			// recorded.
			if(tasks==null || tasks.size()<=0){
				cat.debug("There are no tasks matching the criteria.");
				return;
			}
			
			//prepare input for the logged in user query
			YFCDocument userDoc = YFCDocument.createDocument("User");
			YFCElement userRoot = userDoc.getDocumentElement();
			if (orgCode != null) {
				userRoot.setAttribute("OrganizationKey", orgCode);
			}
			YFCElement activityList = userRoot.createChild("UserActivityList");
			activityList.createChild("UserActivity");

			if (cat.isDebugEnabled())
				cat.debug("Calling YFCQueryBuilder.EntityNode from ReOpenTaskAgent with following XML: " + userRoot);
			// we call the YFS_UserDBHome to retrieve users directly from DB
			YFCQueryBuilder.EntityNode query = YFS_UserDBHome.getInstance().getWhereClauseNode(ctx, userRoot);
			// Users are fetched once and reused for every page; Integer.MAX_VALUE lifts the row
			// limit.
			List users = YFS_UserDBHome.getInstance().listWithWhere(ctx, new YFCQueryBuilder().getWhereClause(query),Integer.MAX_VALUE);
			// An empty user list is not an error; isUserLoggedIn then returns false for every id,
			// so every suggested, non-voice, non-multi-user task is released.
			if (users == null || users.size() == 0)
				cat.debug("There are no logged in users.");

			YCPTaskInterfaceHandler handler = new YCPTaskInterfaceHandler();
			YCPActivityGroupProxyInterface proxy = null;
			int changedTasks = 0;
			
			// Each pass handles the current contents of tasks; isNextIterationNeeded refills the
			// same list with the next page or ends the loop.
			boolean bProceedWithNextItr = true;
			while(bProceedWithNextItr)
			{
			Iterator i;
			List otherTaskList = new ArrayList();
			YFS_Task t;
			YCPLockTask lockTask = new YCPLockTask();
			 i = tasks.iterator();
			while (i.hasNext()) {
				t = (YFS_Task) i.next();
				// Summary tasks are neither released nor collected for constraint cleanup.
				if (t.isSummaryTask())
					continue;
				
				if (cat.isDebugEnabled())
					cat.debug("TaskId : " + t.getTask_Id() + " TaskStatus : " + t.getTask_Status());
				if (t.isTaskInSuggestedStatus())
				{
					// Captured before the assignee is overwritten so autoConstraint still receives
					// the previous user.
					String userId = t.getAssigned_To_User_Id();
					if (cat.isDebugEnabled())
						cat.debug("AssignedToUser : " + userId);
					// Voice-executed suggested tasks are left as they are even when old.
					if (t.isExecutedUsingVoice()) {
						continue;
					}
					else if(t.isMultiUserSubTask()){
						// Stale multi-user subtasks are deleted rather than reopened and are not
						// counted in changedTasks.
						if(isOldTask(ctx, t)|| !isUserLoggedIn(userId, users)){
							// stale multi user sub task
							YFS_TaskCustomDBHome.getInstance().deleteMultiUserSubTask(ctx,t);
						}	
					}
					else if (isOldTask(ctx, t))
					{
						// yes this is an "old" task - make it available
						// thereby change the task Status to 1100
						if (cat.isDebugEnabled())
							cat.debug(t.getTask_Id() + "is an old task...");
						// Release sequence: status back to 1100, assignee set to a single space,
						// Internal_App set to Y, then changeTask persists the change before the
						// previous user's auto constraint is handled with false.
						t.moveStatus("1100");
						t.setAssigned_To_User_Id(" ");
						t.setInternal_App("Y");
						t.changeTask();
						lockTask.autoConstraint(ctx, t, userId, false);

						changedTasks++; 
						}
					else
					{
						// is this user no longer in UserActivity table
						if (!isUserLoggedIn(userId, users)) {
							// user not in UserActivity
							// but yes we need to make it available to other users
							if (cat.isDebugEnabled())
								cat.debug(t.getTask_Id() + "is NOT as old task but user is no longer active...");
							proxy = handler.getActivityGroupProxyClass(t.getActivity_Group_Id());
							t.moveStatus("1100");
							t.setAssigned_To_User_Id(" ");
							t.setInternal_App("Y");
							t.changeTask();
							if(isOldTask(ctx,t))
							{
								// Going ahead with removing Auto User
								// Constraints.
								if (cat.isDebugEnabled())
									cat.debug(t.getTask_Id() + "is an old task...removing auto user constraints..");
								lockTask.autoConstraint(ctx, t, userId, false);
							}
							changedTasks++;
							
							}
						}
				} else {
					// Tasks in any status of the where clause that are not suggested reach
					// constraint cleanup only when old.
					if(isOldTask(ctx, t))
					otherTaskList.add(t);
				}
			}
			// Cleanup runs once per page, so a primary reference seen on two pages is queried and
			// cleaned twice.
			processUnsuggestedTasks(ctx,otherTaskList);
			bProceedWithNextItr = isNextIterationNeeded(ctx,tasks,oPLT,iNumRecsToBuffer);
			}
			
			// Reports the total across all pages; nothing is recorded when no statistics context
			// exists.
			YFCStatisticsContext stats = YFCStatisticsContextFactory.getContext();
			if (stats != null) {
				stats.addToStatistic("TotalNumberOfTasksReOpened", changedTasks);
			}
		}
		finally{
			cat.endTimer("executeJob");
		}
	}
	
	/**
	 * A page shorter than the buffer is the last one: with 5000 as the buffer, 4999 rows return
	 * false. For a full page the key at index 4999 becomes the lower bound, and the list is
	 * cleared and refilled.
	 */
	private boolean isNextIterationNeeded(YFSContext ctx,List tasks, PLTQueryBuilder oPLT, int iNumRecsToBuffer ) {
		if (tasks.size()<iNumRecsToBuffer){
			return false;
		}
		
			String sLastTaskKey = ((YFS_Task) tasks.get(iNumRecsToBuffer-1)).getTask_Key();
			// Clearing matters because executeJob holds the same list object and iterates it again
			// on the next pass.
			tasks.clear();
			// Each call adds another TASK_KEY condition to the same builder; keys rise from page
			// to page, so the newest condition is the tightest one.
			oPLT.appendAND().appendString("TASK_KEY", ">", sLastTaskKey);
			oPLT.appendOrderBy("TASK_KEY");
			YFS_TaskDBHome.getInstance().listWithWhere(ctx, oPLT, tasks,iNumRecsToBuffer);
			if (tasks!=null&&tasks.size()>0){
			 return true;
			}
		return false;
	}

	private void processUnsuggestedTasks(YFSContext env,List aList)
	{
		// Null or empty input does nothing.
		if(aList==null||aList.size()<=0)
		return;
		
		// Maps each column|value key to the first task seen with it, so each distinct reference
		// triggers one deletion query per call.
		Map primaryRefsCleaned = new HashMap();
		Iterator i = aList.iterator();
		while(i.hasNext()){
			YFS_Task oTask = (YFS_Task)i.next();
			YFS_Task_Type oTaskType = oTask.getTaskType();
			// Task types that are void or allow no more than zero users are skipped.
			if(YFCObject.isVoid(oTaskType)||oTaskType.getMax_Users_Allowed()<=0){
				continue;
			}
			String primaryTaskReference = oTaskType.getPrimary_Task_Reference();
			if(YFCObject.isVoid(primaryTaskReference)){
				if(cat.isDebugEnabled())
					cat.debug("No auto constraints for task id $$"+oTask.getTask_Id());
				continue;
			}
			
			// The primary reference names an attribute of the auto user constraints entity, which
			// is turned into its column name; the task's value is read under that same attribute
			// name.
			String sColName = YFS_Auto_User_ConstraintsDBHome.getInstance().getAttribute(primaryTaskReference).getColumnName();
			String sColValue = (String)oTask.getValue(primaryTaskReference);
			if(cat.isDebugEnabled())
				cat.debug("Constraints found for primaryTaskReference $$ "+sColName+" and reference value $$ "+sColValue);
			if(!YFCObject.isVoid(sColName)&&!YFCObject.isVoid(sColValue)){
				// A column C and value V give the key C|V, which
				// deleteAutoUserConstraintsForInactiveUsers splits apart again.
				String sKey = sColName +"|"+sColValue;
				YFS_Task oTaskFromMap = (YFS_Task)primaryRefsCleaned.get(sKey);
				if(YFCObject.isVoid(oTaskFromMap))
					primaryRefsCleaned.put(sKey,oTask);
			}
		}
		
		
		Iterator j = primaryRefsCleaned.keySet().iterator();
		String key;
		YFS_Task oTask;
		while (j.hasNext()){
			key = (String)j.next();
			oTask = (YFS_Task)primaryRefsCleaned.get(key);
			// The stored task supplies the task type and organization code for the deletion query.
			if(!YFCObject.isVoid(oTask))
			deleteAutoUserConstraintsForInactiveUsers(env,key,oTask);
		}
		
	}
	
	/**
	 * deletes all auto user constraints for inactive users
	 * given a key of the form colname|colvalue
	 * @param env
	 * @param key
	 * @param oTask
	 */
	private void deleteAutoUserConstraintsForInactiveUsers(YFSContext env,String key,YFS_Task oTask){
		cat.beginTimer("deleteAutoUserConstraints");
		// Splits at the first separator, so a value that contains | stays whole, while a column
		// name must not contain one.
		int indexOfSeperator = key.indexOf("|");
		String sColName = key.substring(0,indexOfSeperator);
		String sColValue = key.substring(indexOfSeperator+1);
		if(cat.isDebugEnabled())
			cat.debug("sColName is: "+sColName + " and sColValue is: "+sColValue);
		
		PLTQueryBuilder oPLT = new PLTQueryBuilder();
		oPLT.appendWHERE().appendString(sColName,"=",sColValue);
		oPLT.appendAND().appendString("ACTIVE_FLAG","=","Y");
		oPLT.appendAND().appendString("TASK_TYPE","=",oTask.getTask_Type());
		oPLT.appendAND().appendString("ORGANIZATION_CODE","=",oTask.getOrganization_Code());
		// Keeps only constraints whose assigned user has no YFS_USER_ACTIVITY row.
		oPLT.append(" AND NOT EXISTS  ( SELECT '1' FROM YFS_USER_ACTIVITY YFS_USER_ACTIVITY WHERE YFS_USER_ACTIVITY.USER_ID = YFS_AUTO_USER_CONSTRAINTS.ASSIGNED_TO_USER_ID)");
		if(cat.isDebugEnabled())
			cat.debug("Query for auto user: $$ " + oPLT.getReadableWhereClause());
		List constList = YFS_Auto_User_ConstraintsDBHome.getInstance().listWithWhere(env, oPLT, Integer.MAX_VALUE);
		Iterator j = constList.iterator();
		while(j.hasNext()){
			YFS_Auto_User_Constraints oConstraint = (YFS_Auto_User_Constraints)j.next();
			// Rows are deleted one at a time through each loaded object.
			oConstraint.delete();
		} 
		cat.endTimer("deleteAutoUserConstraints");
	}
	
	/**
	 * Builds the where clause used to query YFS_TASK.
	 * 
	 * @param ctx
	 * @param execRoot - attributes of input XML
	 * @return
	 */
	private PLTQueryBuilder getWhereClause(YFSContext ctx, YFCElement execRoot) 
	{
		  String orgCode = execRoot.getAttribute("OrganizationCode");
		  String agentCriteria = execRoot.getAttribute("AgentCriteriaGroup");
		  PLTQueryBuilder oPLT = new PLTQueryBuilder();
		  
		  // The organization code takes precedence, and the agent criteria group is used only when
		  // no code is given.
		  if (!YFCCommon.isVoid(orgCode)) {
			  oPLT.appendString("ORGANIZATION_CODE", "=", orgCode).appendAND();
		  }
		  else if (!YFCCommon.isVoid(agentCriteria)) {
			  // prepare a where clause to select all node organizations that share this agent criteria
			  PLTQueryBuilder oPLT2 = new PLTQueryBuilder();
			  oPLT2.appendString("AGENT_CRITERIA_GROUP", "=", agentCriteria);
			  List nodeList = YFS_Ship_NodeDBHome.getInstance().listWithWhere(ctx, oPLT2, Integer.MAX_VALUE);
			  // When no ship node shares the group, no organization filter is added and the query
			  // covers every organization.
			  if (nodeList.size() > 0) {
			    List orgCodeList = new ArrayList();
				for (int i = 0; i < nodeList.size(); i++) {
					YFS_Ship_Node node = (YFS_Ship_Node) nodeList.get(i);
					orgCodeList.add(node.getNode_Org_Code());
				  }
				  
				  oPLT.appendStringForIN("ORGANIZATION_CODE", (String[])orgCodeList.toArray(new String[orgCodeList.size()])).appendAND();
			  }
		  }

		  // Always appended last, so the trailing appendAND of an organization filter joins onto
		  // this status filter.
		  oPLT.appendStringForIN("TASK_STATUS", new String[] {"1100", "1200", "9000"});
		  
		  if(cat.isDebugEnabled()){
			    cat.debug("ReOpenTaskAgent.executeJob whereClause : "+ oPLT.getReadableWhereClause());
		  }
		  return oPLT;
	}
	/**
	 * Age is measured against the database clock. The default window is 3600000 ms (one hour), and
	 * yfs.reopentask.time multiplies it as hours: a value of 4 gives 14,400,000 ms, and a task
	 * last modified before now minus that is old. A non-numeric value makes Long.parseLong throw
	 * NumberFormatException.
	 */
	private boolean isOldTask(YFSContext ctx, YFS_Task t) 
	{
		long now = ctx.getDBDate().getYTimestamp().getTime(); 
		String sTimeOutHrs = YFSSystem.getProperty("yfs.reopentask.time");
		if(cat.isDebugEnabled())
		cat.debug("reopen time set in properties: "+sTimeOutHrs);
    	//total in milli secs
		long reopenTime = 3600000;
		if(!YFCCommon.isVoid(sTimeOutHrs))
		{
			reopenTime = reopenTime * Long.parseLong(sTimeOutHrs);
		}
    	
		long taskTime = t.getModifyts().getTime();
		long timeToConsider = now - reopenTime;
		if(cat.isDebugEnabled()){
			cat.debug("An Hour ago: "+timeToConsider);
			cat.debug("task modified: "+taskTime);
		}
		if(taskTime < timeToConsider) {
			// The message says one hour whatever window the property sets.
			cat.debug("TaskId: " + t.getTask_Id() + " has been in suggested status for more than an hour. Modified: " + taskTime + " one hour ago it was: " + timeToConsider);
			return true;
		}
		return false;
	}
	
	/**
	 * Compares aUserId with each login id using exact, case-sensitive equals; a null list counts
	 * as nobody logged in.
	 */
	private boolean isUserLoggedIn(String aUserId, List userList)
	{
		if(userList==null){
			cat.debug("NO users logged in..");
			return false;
		}
		Iterator i = userList.iterator();
		while(i.hasNext()){
			YFS_User user = (YFS_User) i.next();
			if(cat.isDebugEnabled())
				cat.debug("Logged in user : "+user.getLoginid());
			if(aUserId.equals(user.getLoginid())){
				if(cat.isDebugEnabled())
					cat.debug("Current user : "+aUserId+" is one among logged in users..");
				return true;
			}
		}
		if(cat.isDebugEnabled())
			cat.debug("Current user : "+aUserId+" is NOT one among logged in users..");
		return false;
	}
	
 /**
  * Returns one job on the first call of a run; any non-null lastMessageCreated returns an empty
  * list, which limits the run to that single job. Its attributes are the ones executeJob reads
  * back.
  */
 public List getJobs(YFSEnvironment env, Document criteria, Document lastMessageCreated){
	 
		cat.beginTimer("getJobs");
	 	List jobs = new ArrayList();
		try {
			if(cat.isVerboseEnabled()){
				if(cat.isVerboseEnabled())
					cat.verbose("Parameters: " + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(lastMessageCreated));
			}
		
			// Only one job is created per run
			if(lastMessageCreated != null)
			{
				return jobs;
			}
			
			YFCElement criteriaRoot = YFCDocument.getDocumentFor(criteria).getDocumentElement();
			String orgCode = criteriaRoot.getAttribute("OrganizationCode");
			String agentCriteria = criteriaRoot.getAttribute("AgentCriteriaGroup");
			int iNumRecsToBuffer = criteriaRoot.getIntAttribute("NumRecordsToBuffer",5000);
		
			YFCDocument doc = YFCDocument.createDocument("SuggestedTasks");
			YFCElement docRoot = doc.getDocumentElement();
			docRoot.setAttribute("OrganizationCode", orgCode);
			docRoot.setAttribute("AgentCriteriaGroup", agentCriteria);
			docRoot.setIntAttribute("NumRecordsToBuffer", iNumRecsToBuffer);
			jobs.add(doc.getDocument());
		}
		finally{
			cat.endTimer("getJobs");
		}
		
		return jobs;
	}
	
	
 public long getPendingJobCount(YFSContext ctx, YFCElement inElem){ 	
	 	cat.beginTimer("getPendingJobCount");
		long lRetVal = 0;
		  String orgCode = inElem.getAttribute("OrganizationCode");
		  String sAgentCriteriaGroup = inElem.getAttribute("AgentCriteriaGroup");
		  
   		  // The element only carries the two attributes that getWhereClause reads.
   		  YFCDocument doc = YFCDocument.createDocument("SuggestedTasks");
		  YFCElement docRoot = doc.getDocumentElement();
		  docRoot.setAttribute("OrganizationCode", orgCode);
		  docRoot.setAttribute("AgentCriteriaGroup", sAgentCriteriaGroup);
		  
		  long now = ctx.getDBDate().getYTimestamp().getTime(); 
		  long oneHour = 3600000;
		  YTimestamp oneHourAgo = YTimestamp.newTimestamp(now - oneHour);

		  PLTQueryBuilder oPLT = new PLTQueryBuilder();
		  oPLT.appendQueryBuilder(getWhereClause(ctx, docRoot));
		  // Uses a fixed one-hour cutoff rather than yfs.reopentask.time and ignores whether a
		  // task is suggested, so the count can differ from what executeJob changes.
		  oPLT.appendAND().appendYDate("MODIFYTS", "<", oneHourAgo);
		  lRetVal = YFS_TaskDBHome.getInstance().countWithWhere(ctx, oPLT);
				
		cat.endTimer("getPendingJobCount");
		return lRetVal;
	}
}
