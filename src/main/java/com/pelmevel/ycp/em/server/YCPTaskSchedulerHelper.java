package com.pelmevel.ycp.em.server;

import com.pelmevel.shared.dbclasses.YFS_Auto_User_ConstraintsDBHome;
import com.pelmevel.shared.dbclasses.YFS_TaskDBHome;
import com.pelmevel.shared.dbclasses.YFS_Task_TypeDBCacheHome;
import com.pelmevel.shared.dbi.YFS_Auto_User_Constraints;
import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.shared.dbi.YFS_Task_Type;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.dbi.YFS_User_Tran_Constraints;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.struct.YCPTaskSchedulerInputStruct;
import com.pelmevel.shared.ycp.struct.YCPTaskTypeWhereClauseStruct;
import com.pelmevel.shared.ycp.task.YCPActivityGroupProxyInterface;
import com.pelmevel.shared.ycp.task.YCPApplicationProxyInterface;
import com.pelmevel.shared.ycp.task.YCPTaskConsolidator;
import com.pelmevel.shared.ycp.task.YCPTaskInterfaceHandler;
import com.pelmevel.shared.ysc.YSCUserUtil;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.ycp.japi.ue.YCPCanTaskBeSuggestedUE;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCErrorDetails;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSUserExitHelper;
import com.pelmevel.yfs.japi.YFSUserExitException;
import com.pelmevel.ysc.api.YSCUserExitProxy;
import com.pelmevel.ysc.customdb.YFS_TaskCustomDBHome;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;

public class YCPTaskSchedulerHelper
{
	private static YFCLogCategory cat = YFCLogCategory.instance(YCPTaskSchedulerHelper.class);
	private YCP_Task_Schedule_Struct _oDataStruct = null;
	private YCPTaskSchedulerQueryMaker _queryMaker = null;
	private Map oWhereClauseMap = new HashMap();
	private int NumTasksLookingFor;
	private boolean bFromInductTote = false;
	private boolean bConsolidateAcrossBatchReference = false;
	private boolean bDoNotConsiderPreSuggestedTasks = false;
	private YFCElement root ;
	private List taskTypeList;

	public YCPTaskSchedulerHelper()
	{
		
	}
	public void setDoNotConsiderPreSuggestedTasks(boolean doNotConsiderPreAssignedTasks){
		bDoNotConsiderPreSuggestedTasks = doNotConsiderPreAssignedTasks;
	}
	
	public boolean isConsolidateAcrossBatchReference() {
		return bConsolidateAcrossBatchReference;
	}

	public void setConsolidateAcrossBatchReference(boolean consolidateAcrossBatchReference) {
		this.bConsolidateAcrossBatchReference = consolidateAcrossBatchReference;
	}
 

	public void validateInputXML(YFSContext oEnv, YFCElement eRoot)		
	{
		//Validate input parameters
		if (YFCCommon.isVoid(eRoot.getAttribute("UserId")))
		{
			throw new YFCException("YCP0149");
		}
		if (YFCCommon.isVoid(eRoot.getAttribute("OrganizationCode")))
		{
			throw new YFCException("YCP0154");
		}
	
		
		root=eRoot;

		//Create task schedule struct
		_oDataStruct = new YCP_Task_Schedule_Struct(eRoot.getAttribute("ApplicationId"));

		// apply where clause modifications via EP
				YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
				
				YCPTaskSchedulerInputStruct oStruct = new YCPTaskSchedulerInputStruct();
				oStruct.setRoot(eRoot);
				epr.invokeExtensions(oEnv ,"com.pelmevel.ycp.ep.beforeTaskSchedulerExecuteEP", oStruct);
				
				taskTypeList = oStruct.getTaskTypeList();

		//get task to be operated on
		YFS_Task task = oStruct.getTask();
		_oDataStruct.setTask(task);
		_oDataStruct.setUser(oStruct.getUser());

		//populate data struct here
		_oDataStruct.setUserId(eRoot.getAttribute("UserId"));
		// MaximumNumberOfTasks is applied only when present and not empty. Otherwise the struct
		// keeps its own default.
		if (eRoot.hasAttribute("MaximumNumberOfTasks") && (!YFCCommon.isVoid(eRoot.getAttribute("MaximumNumberOfTasks"))))
		{
			_oDataStruct.setMaxRecords(eRoot.getIntAttribute("MaximumNumberOfTasks"));
		}
		
		_oDataStruct.setInputElement(oStruct.getInputElement());
		
		_queryMaker = new YCPTaskSchedulerQueryMaker(_oDataStruct);

	}

	public List execute(YFSContext oEnv)
	{
		return execute(oEnv, false, "");
	}
	
	public List execute(YFSContext oEnv, boolean bAutoAccept, String sUserId, boolean bIsFromInductTote)
	{
		bFromInductTote = bIsFromInductTote;
		return execute(oEnv, bAutoAccept, sUserId);
	}
	

	public List execute(YFSContext oEnv, boolean bAutoAccept, String sUserId)
	{
		List taskTypeList = getTaskTypeList(oEnv);
		List masterTaskList = new ArrayList();
		boolean newTaskTypePriority = true;
		List taskTypeListByPriority = new ArrayList();
		
		cat.debug("######################################################################");
		if (cat.isDebugEnabled())
			cat.debug("$$$$$$$Size of taskTypes:"+taskTypeList.size());
		if (cat.isVerboseEnabled())
			cat.verbose("NoOfTasksToFind : " + _oDataStruct.getNoOfTasksToFind());
		
		Iterator i = taskTypeList.iterator();

		// Task types are grouped into runs of equal Task_Type_Priority. A run is processed only
		// when a type of a different priority shows up, so the list must already be sorted by
		// priority.
		while (i.hasNext() && (masterTaskList.size() < _oDataStruct.getNoOfTasksToFind()))
		{
			YFS_Task_Type oTaskType = (YFS_Task_Type)i.next();
			if (newTaskTypePriority)
			{
				taskTypeListByPriority.add(oTaskType);
				newTaskTypePriority = false;
			}
			else if (((YFS_Task_Type)(taskTypeListByPriority.get(0))).getTask_Type_Priority() == oTaskType.getTask_Type_Priority())
			{
				taskTypeListByPriority.add(oTaskType);
			}
			else
			{
				processTaskType(oEnv, taskTypeListByPriority, masterTaskList, bAutoAccept, sUserId);
				taskTypeListByPriority = new ArrayList();
				taskTypeListByPriority.add(oTaskType);
			}
		}
		
		// The last run is never flushed inside the loop, so it is processed here.
		if (masterTaskList.size() < _oDataStruct.getNoOfTasksToFind() && taskTypeListByPriority.size() > 0)
		{
			cat.debug("if masterTaskList size is less than datastructs");
			
		processTaskType(oEnv, taskTypeListByPriority, masterTaskList, bAutoAccept, sUserId);
		}

		if (masterTaskList.size()<_oDataStruct.getNoOfTasksToFind())
		{
		 // A copy is passed because appendTasks may add more replacement tasks to newTaskList
		 // while it iterates.
		 appendTasks(oEnv,new ArrayList(newTaskList),masterTaskList,bAutoAccept,sUserId,false);
		
		}
		
		return masterTaskList;
	}
	
	Map _taskConsolidatorMap = new HashMap();
	
	/**
	 * The order matters: pre-assigned tasks first, then manual user constraints, auto constraints
	 * and generic constraints. Each later pass only fills slots the earlier ones left open.
	 */
	private void processTaskType(YFSContext oEnv, List taskTypeList, List masterTaskList, boolean bAutoAccept, String sUserId)
	{
		// First process all preassigned tasks
		processPreAssignedTaskOnly(oEnv, taskTypeList, masterTaskList, bAutoAccept, sUserId);

		//Process Specific User Constraints
		cat.debug("\n******** Processing Specific User Constraints");
		processSpecificUserConstraints(oEnv, taskTypeList, masterTaskList, bAutoAccept, sUserId);
		
		//Process Auto User Constraints
		cat.debug("\n******** Processing Auto Constraints");
		processAutoUserConstraints(oEnv, taskTypeList, masterTaskList,	bAutoAccept, sUserId);
		
		//Process Generic Constraints
		cat.debug("\n******** Processing Generic Constraints");
		processGenericConstraints(oEnv, taskTypeList, masterTaskList, bAutoAccept, sUserId);	
	}

	
	
	// Process pre-assigned tasks only
	private void processPreAssignedTaskOnly(YFSContext oEnv, List taskTypeList, List masterTaskList, boolean bAutoAccept, String sUserId)
	{
		cat.debug("%%%%%%%%%Processing PREASSIGNED ONLY %%%%%%%%%%%%");
		//Create default where clause
		int iteration = 1;
		PLTQueryBuilder sDefaultWhere = _queryMaker.getDefaultPreAssignedClause(oEnv, taskTypeList, iteration, bDoNotConsiderPreSuggestedTasks);
		List tasksFound = null;
		
		while (masterTaskList.size() < _oDataStruct.getNoOfTasksToFind())
		{
			PLTQueryBuilder sDefaultWhereTemp = sDefaultWhere.clone();
			PLTQueryBuilder sWhere = _queryMaker.getApplicationClause(oEnv, taskTypeList, sDefaultWhereTemp, iteration, 0);
			if (sWhere == null || !sWhere.hasQueryAdded())
			{
				return;
			}
			sWhere = _queryMaker.appendOrderBy(oEnv, taskTypeList, sWhere, iteration, 0, tasksFound);
			
			if (cat.isDebugEnabled())
				cat.debug("sWhere = "+sWhere.getReadableWhereClause());
			//Execute and append tasks
			tasksFound = executeWhereClause(oEnv, sWhere, masterTaskList);
			// When this property is Y, pre-assigned tasks skip the max-users check. Other passes
			// always apply it.
			String sOverrideMaxUserConstraint = YFCConfigurator.getInstance().getProperty("yfs.override.user.constraints.for.manually.assigned.task", "N");
			boolean bOverrideMaxUserConstraint = YFCObject.equals(sOverrideMaxUserConstraint, "Y");
			if (cat.isDebugEnabled())
				cat.debug("Max user constraint is overriden: " + sOverrideMaxUserConstraint + " and " + bOverrideMaxUserConstraint);
			
			appendTasks(oEnv, tasksFound, masterTaskList, bAutoAccept, sUserId, bOverrideMaxUserConstraint);
			
			iteration++;
		}
		
	}

	// Process Specific User Constraints
	private void processSpecificUserConstraints(YFSContext oEnv, List taskTypeList, List masterTaskList, boolean bAutoAccept, String sUserId)
	{
		cat.debug("%%%%%%%%%Processing SpecificUserConstraints %%%%%%%%%%%%");
		//if no need to look more return	
		if (masterTaskList.size() >= _oDataStruct.getNoOfTasksToFind())
		{
			return;
		}
		
		//Create the set of attributes which are not passed
		Set attributesNotPassed = new HashSet();

		//Get manual user constraint list
		List manualConstraintList = YSCUserUtil.getActiveUserTranConstraintList(_oDataStruct.getUser());
		if (manualConstraintList.size() <= 0)
		{
			cat.debug("%%%%%%%%%No manual constraints %%%%%%%%%%%%");
			return;
		}
		
		if (manualConstraintList.size() > 0)
		{
			attributesNotPassed = getAttributeNotPassedSet();
		}
		//Create default where clause
		int iteration = 1;
		PLTQueryBuilder sDefaultWhere = _queryMaker.getDefaultSpecificUserConstraintClause(oEnv, taskTypeList, attributesNotPassed, manualConstraintList);
		List tasksFound = null;
		
		while (masterTaskList.size() < _oDataStruct.getNoOfTasksToFind())
		{
			PLTQueryBuilder sDefaultWhereTemp = sDefaultWhere.clone();
			PLTQueryBuilder sWhere = _queryMaker.getApplicationClause(oEnv, taskTypeList, sDefaultWhereTemp, iteration, 1);
			if (sWhere == null || !sWhere.hasQueryAdded())
			{
				break;
			}
			sWhere = _queryMaker.appendOrderBy(oEnv, taskTypeList, sWhere, iteration, 1, tasksFound);
			
			if (cat.isDebugEnabled())
				cat.debug("sWhere = "+sWhere.getReadableWhereClause());
			//Execute and append tasks
			tasksFound = executeWhereClause(oEnv, sWhere, masterTaskList);
			appendTasks(oEnv, tasksFound, masterTaskList, bAutoAccept, sUserId);
			
			iteration++;
		}
		
	}
	
	//	 Process auto user constraints
	private void processAutoUserConstraints(YFSContext oEnv, List taskTypeList, List masterTaskList, boolean bAutoAccept, String sUserId)
	{
		
		cat.debug("%%%%%%%%%Processing processAutoUserConstraints %%%%%%%%%%%%");
		//if no need to look more return
		if (masterTaskList.size() >= _oDataStruct.getNoOfTasksToFind())
		{
			return;
		}
		
		//Create the set of attributes which are not passed
		Set attributesNotPassed = new HashSet();

		//Get auto user constraint list
		List autoConstraintList = YSCUserUtil.getActiveAutoUserConstraintList(_oDataStruct.getUser());
		if (autoConstraintList.size() <= 0)
		{
			cat.debug("%%%%%%%%%No auto constraints %%%%%%%%%%%%");
			return;
		}
				
		List filteredList = filterList(autoConstraintList, taskTypeList);
		attributesNotPassed = getAttributeNotPassedSet();
		
		Iterator oIter = filteredList.iterator();
		while (oIter.hasNext())
		{
			YFS_Auto_User_Constraints constraint = (YFS_Auto_User_Constraints)oIter.next();
			
			//Get it for update
			try
			{
				// The constraint is re-read with a row lock, and its active flag is checked again
				// below, because another session may have already turned it off. A failure to lock
				// skips the constraint.
				constraint = YFS_Auto_User_ConstraintsDBHome.getInstance().selectWithPKForUpd(oEnv, constraint.getAuto_User_Constraints_Key());
			}
			catch (Exception e) 
			{
				continue;
			}
			//To check if already deactivated
			if (!YFCObject.equals(constraint.getActive_Flag(), "Y"))
			{
				continue;
			}

			//Create default where clause
			int iteration = 1;
			PLTQueryBuilder sDefaultWhere = _queryMaker.getDefaultAutoUserConstraintClause(oEnv, taskTypeList, attributesNotPassed, constraint);
			List tasksFound = null;
			List totalTasksFound = new ArrayList();
			while (masterTaskList.size() < _oDataStruct.getNoOfTasksToFind())
			{
				PLTQueryBuilder sDefaultWhereTemp = sDefaultWhere.clone();
				PLTQueryBuilder sWhere = _queryMaker.getApplicationClause(oEnv, taskTypeList, sDefaultWhereTemp, iteration, 2);
				if (sWhere == null || !sWhere.hasQueryAdded())
				{
					break;
				}
				sWhere = _queryMaker.appendOrderBy(oEnv, taskTypeList, sWhere, iteration, 2, tasksFound);
				
				if (cat.isDebugEnabled())
					cat.debug("sWhere = "+sWhere.getReadableWhereClause());
				//Execute and append tasks
				tasksFound = executeWhereClause(oEnv, sWhere, masterTaskList);
				//Deactivate the auto constraint depnding upon the task type because of which this constraint was created
				//Collect the tasks found in every iteration so that the deactivation check can consider all of them
				if (tasksFound != null && tasksFound.size() > 0)
				{
					totalTasksFound.add(tasksFound);
				}
				appendTasks(oEnv, tasksFound, masterTaskList, bAutoAccept, sUserId);
					
				iteration++;
			}
			// For task types with suggestion source 01, the constraint stays active if any
			// iteration found tasks. For other types, only the last iteration's result counts. A
			// constraint that finds nothing is set inactive.
			if (isTaskUserSuggested(oEnv, constraint))
			{
				if (totalTasksFound != null && totalTasksFound.size() != 0)
				{
					continue;
				}
				else
				{
					deActivateAutoUserConstraint(oEnv, constraint);
				}
			}
			else
			{
				if (tasksFound != null && tasksFound.size() != 0)
				{
					continue;
				}
				else
				{
					deActivateAutoUserConstraint(oEnv, constraint);
				}
			}
		}
	}
	
	private boolean isTaskUserSuggested(YFSContext oEnv, YFS_Auto_User_Constraints constraint) 
	{
		String sTaskTypeValue = constraint.getTask_Type();
		String sOrgCode = constraint.getOrganization_Code();
		PLTQueryBuilder sTaskTypeQuery = new PLTQueryBuilder(true);
		sTaskTypeQuery.appendString("ORGANIZATION_CODE", "=", sOrgCode);
		sTaskTypeQuery.appendAND();
		sTaskTypeQuery.appendString("TASK_TYPE", "=", sTaskTypeValue);
		YFS_Task_Type oTaskTypeObject = YFS_Task_TypeDBCacheHome.getInstance().selectWithWhere(oEnv, sTaskTypeQuery);
		if (oTaskTypeObject != null && "01".equals(oTaskTypeObject.getSource_Task_Suggestion()))
		{
			return true;
		}
		return false;
	}

	private void deActivateAutoUserConstraint(YFSContext oEnv, YFS_Auto_User_Constraints constraint) 
	{
		constraint.setActive_Flag("N");
		constraint.update();
	}

	private List filterList(List aList, List taskTypeList)
	{
		List filteredList = new ArrayList();
		Iterator i = aList.iterator();
		while (i.hasNext())
		{
			YFS_Auto_User_Constraints constraints = (YFS_Auto_User_Constraints)i.next();
			String taskType = constraints.getTask_Type();
			Iterator j = taskTypeList.iterator();
			while (j.hasNext())
			{
				YFS_Task_Type oTaskType = (YFS_Task_Type)j.next();
				if (YFCUtils.equals(taskType, oTaskType.getTask_Type()))
				{
					filteredList.add(constraints);
					break;
				}
			}
		}
		
		// Constraints are processed in ascending key order, so concurrent schedulers lock their
		// rows in the same sequence.
		Collections.sort(filteredList, new Comparator()
		{
			public int compare(Object ob1, Object ob2)
			{
				return compare((YFS_Auto_User_Constraints)ob1, (YFS_Auto_User_Constraints)ob2);
			}
			
			public int compare(YFS_Auto_User_Constraints ob1, YFS_Auto_User_Constraints ob2)
			{
				return ob1.getAuto_User_Constraints_Key().compareTo(ob2.getAuto_User_Constraints_Key());
			}
		});
		
		return filteredList;
	}
	
	
	// Process generic constraints
	private void processGenericConstraints(YFSContext oEnv, List taskTypeList, List masterTaskList, boolean bAutoAccept, String sUserId)
	{

		cat.debug("%%%%%%%%%Processing processGenericConstraints %%%%%%%%%%%%");
		//if no need to look more return	
		if (masterTaskList.size() >= _oDataStruct.getNoOfTasksToFind())
		{
			return;
		}
			
		//Create default where clause
		int iteration = 1;
		PLTQueryBuilder sDefaultWhere = _queryMaker.getDefaultGenericConstraintClause(oEnv, taskTypeList, _oDataStruct);
		List tasksFound = null;

		while (masterTaskList.size() < _oDataStruct.getNoOfTasksToFind())
		{
			PLTQueryBuilder sDefaultWhereTemp = sDefaultWhere.clone();
			PLTQueryBuilder sAppWhere = _queryMaker.getApplicationClause(oEnv, taskTypeList, sDefaultWhereTemp, iteration, 3);
			if (sAppWhere == null || !sAppWhere.hasQueryAdded())
			{
				//If we need to populate the buffer we'll need to redo
				if (cat.isDebugEnabled())
				{
					cat.debug("_oDataStruct: " + _oDataStruct);
					cat.debug("masterTaskList: " + masterTaskList);
					cat.debug("tasksFound: " + tasksFound);
					cat.debug("NumTasksLookingFor: " + NumTasksLookingFor);
				}
                // When the application clause runs out, the previous iteration is repeated only
                // while the last fetch came back full, meaning more rows may exist beyond the
                // fetch limit. An empty or null previous result also counts as full.
                boolean bLookForTasks = (YFCObject.isVoid(tasksFound))?true:(tasksFound.size() == NumTasksLookingFor);
				while (bLookForTasks && (masterTaskList.size() < _oDataStruct.getNoOfTasksToFind()))
				{
					sAppWhere = _queryMaker.getApplicationClause(oEnv, taskTypeList, sDefaultWhereTemp, iteration-1, 3);
					PLTQueryBuilder sOrderBy = _queryMaker.appendOrderBy(oEnv, taskTypeList, sAppWhere, iteration, 3, tasksFound);
					//Execute and append tasks
					tasksFound = executeWhereClause(oEnv, sOrderBy, masterTaskList);
					appendTasks(oEnv, tasksFound, masterTaskList, bAutoAccept, sUserId);
					// This stops the loop once a fetch returns fewer rows than were asked for.
					// NumTasksLookingFor is set again by each uncached query in
					// executeWhereClause.
					bLookForTasks = (tasksFound.size() == NumTasksLookingFor);
				}
				return;
			}
			PLTQueryBuilder sWhere = _queryMaker.appendOrderBy(oEnv, taskTypeList, sAppWhere, iteration, 3, tasksFound);
			if (cat.isDebugEnabled())
				cat.debug("sWhere = "+sWhere.getReadableWhereClause());
			//Execute and append tasks
			tasksFound = executeWhereClause(oEnv, sWhere, masterTaskList);
			appendTasks(oEnv, tasksFound, masterTaskList, bAutoAccept, sUserId);
			if (cat.isVerboseEnabled())
				cat.verbose("iteration : " + iteration + " size of masterTaskList : " + masterTaskList.size());
			iteration++;
		}
	}

	
	
	//	Create a set of attributes not passed
	private Set getAttributeNotPassedSet()
	{
		Set attributesNotPassed = new HashSet();
		Map passedAttributes = _oDataStruct.getTaskReferenceAttributes();
		//Get list of attributes in constraint table
		Set DBAttributes = YFS_User_Tran_Constraints.getXMLAttributeNames();
				
		Iterator i = DBAttributes.iterator();
		while (i.hasNext())
		{
			//if attribute not found the create the attribute not passed object
			String sDBAttribute = (String)i.next();
			if (!attributeExist(sDBAttribute, passedAttributes))
			{
				//add attribute to not passed list
				attributesNotPassed.add(sDBAttribute);
			}
		}
		
		Set DBExtendedAttributes = YFS_User_Tran_Constraints.getXMLExtendedAttributeNames();
		
		if (DBExtendedAttributes == null)
		{
			return attributesNotPassed;
		}
		
		Map passedExtendedAttributes = _oDataStruct.getTaskReferenceExtendedAttributes();
		i = DBExtendedAttributes.iterator();
		while (i.hasNext())
		{
			//if attribute not found the create the attribute not passed object
			String sDBAttribute = (String)i.next();
			if (!attributeExist(sDBAttribute, passedExtendedAttributes))
			{
				//add attribute to not passed list
				attributesNotPassed.add(sDBAttribute);
			}
		}
		return attributesNotPassed;
	}


	// Is this attribute present in the passed list
	private boolean attributeExist(String sDBAttribute, Map passedAttributes)
	{
		// A null map means no reference attributes were passed, so every column counts as not
		// passed.
		if (passedAttributes == null)
		{
			return false;
		}

		return passedAttributes.containsKey(sDBAttribute);
	}


	
	private List getTaskTypeList(YFSContext oEnv)
	{
		
		
		// Task types supplied through the extension point take precedence. Otherwise a second
		// extension point supplies them, but only when no activity group, voice workflow or task
		// type was given. If any of those was given, the list is empty.
		if(taskTypeList.size()<=0)
		{
		if(YFCCommon.isVoid(root.getAttribute("ActivityGroupId")) && YFCObject.isVoid(root.getAttribute("VoiceWorkFlowId")) && YFCObject.isVoid(root.getAttribute("TaskType")))
		{
		
		// apply where clause modifications via EP
				YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
				
				YCPTaskTypeWhereClauseStruct oStruct = new YCPTaskTypeWhereClauseStruct();
				oStruct.setRoot(root);
				epr.invokeExtensions(oEnv ,"com.pelmevel.ycp.ep.beforeExecuteTaskSchedulerEP", oStruct);
				return oStruct.getTaskTypeList();
		}
		else
			
			return new ArrayList();
		}
		else
			return taskTypeList;
		
	}

	
	//Execute where clause and return unlocked tasks
	private List executeWhereClause(YFSContext oEnv, PLTQueryBuilder where, List masterTaskList)
	{
		cat.debug("###############Exceuting WHERE clause:########################");
		List oTaskList = new ArrayList();
		cat.debug(where);
		// Results are cached by the readable where clause for the life of this helper, so an
		// identical query in a later pass reuses the first rows and does not touch the database
		// again.
		if (oWhereClauseMap.containsKey(where.getReadableWhereClause()))
		{
			oTaskList = getTaskListFromMap(where);
		} 
		else
		{
			// Each new query fetches up to 100 times the number of slots still open, because many
			// rows are later dropped by locking, user limits or suggestion checks. With 5 wanted
			// and 2 already found this asks for 300 rows.
			NumTasksLookingFor = (_oDataStruct.getNoOfTasksToFind() - masterTaskList.size()) * 100;
			oTaskList = YFS_TaskDBHome.getInstance().listWithWhereUnCommited(oEnv, where, NumTasksLookingFor);
			addTaskListToMap(where, oTaskList);
		}
		if (cat.isDebugEnabled())
			cat.debug("################## Tasks Found:"+oTaskList.size());
		if (!_oDataStruct.getTaskFound() && oTaskList.size() > 0)
		{
			_oDataStruct.setTaskFound(true);
		}
		return oTaskList;
	}

	
	//Append the tasks to masterTaskList
	private void appendTasks(YFSContext oEnv, List tasksFound, List masterTaskList, boolean bAutoAccept, String sUserId)
	{
		appendTasks(oEnv, tasksFound, masterTaskList, bAutoAccept, sUserId, false);	
	}
	List<YFS_Task> newTaskList = new ArrayList<YFS_Task>();
	
	private void appendTasks(YFSContext oEnv, List tasksFound, List masterTaskList, boolean bAutoAccept, String sUserId, boolean bOverrideMaxUserConstraint)
	{
		if (tasksFound == null)
		{
			return;
		}
		
		int iNumTasksCancelledButNotReplacedByNewTask = 0;
		
		if (cat.isDebugEnabled())
			cat.debug("appendTasks - number of tasks found : " + tasksFound.size());
		
		Iterator i = tasksFound.iterator();
		while (i.hasNext() && (masterTaskList.size() < _oDataStruct.getNoOfTasksToFind()))
		{
			YFS_Task o = (YFS_Task)i.next();

			//First of all see if the master task list already has this task
			if (masterListHasTask(o, masterTaskList))
			{
				continue;
			}
			
			//Get this task again with a NO_WAIT lock
			o = YFS_TaskCustomDBHome.getInstance().getTaskObject(oEnv, o.getTask_Key(), o.getTask_Id(), "NO_WAIT", false);
			
			//Somebody else must have gotten this
			if (o == null)
			{
				continue;
			}
			
			// Only tasks whose current status may move to 1200 are considered. For any other task
			// nothing is counted toward the cancelled totals below.
			if(YCPTaskStatusTransition.isStatusTransitionAllowed(o.getTask_Status(),"1200")){ 
			//check if user constraints are satisfied
			if (!bOverrideMaxUserConstraint && !withinMaxUsers(oEnv, o))
			{
				if (cat.isDebugEnabled())
					cat.debug("Task " + o.getTask_Id() + " rejected because of user constraints");
				continue;
			}

			//Call a UE to get some extended check on whether this can be suggested or not
			if (canTaskBeSuggested(oEnv, o, sUserId) )
			{
				YCPTaskConsolidator oTaskConsolidator = null;
				if (YFCObject.equals("N", _oDataStruct.getInputElement().getAttribute("ConsolidateTasks")))
				{
					//Leave oTaskConsolidator null so that different batch tasks can be considered as we are not consolidating anyway.
				}
				else
				{
					//Now see if this task can be consolidated with another task
					oTaskConsolidator = getTaskConsolidatorFromMap(oEnv, o);
				}
				//If task cannot be consoldated oTaskConsolidator would be null
				appendTask(oEnv, o, masterTaskList, bAutoAccept, sUserId, oTaskConsolidator, i.hasNext() && (masterTaskList.size() < _oDataStruct.getNoOfTasksToFind()));
			}
			else
			{
				if (cat.isDebugEnabled())
					cat.debug("Task " + o.getTask_Id() + " cannot be suggested to the user " + sUserId);
				// Check if task is cancelled task.
				boolean bTaskCancelled=o.isTaskInCanceledStatus();
				
				// A cancelled task that was replaced has its replacement queued in newTaskList,
				// which execute() processes in one last pass. A cancelled task with no replacement
				// is counted so the found flag can be reset below.
				if(bTaskCancelled){
					YFS_Task oNewTaskReplacingTheOriginal = (YFS_Task)o.getAttribute("NewTaskCreatedWhenOriginalGotCancelled");
					if (!YFCObject.isVoid(oNewTaskReplacingTheOriginal))
					{
						newTaskList.add(oNewTaskReplacingTheOriginal);
					}
					else
					{
						iNumTasksCancelledButNotReplacedByNewTask++;
					}
				}
			}
			}
		}
		
		// The found flag is cleared only when the list is still empty and every fetched row was a
		// cancelled task with no replacement.
		if (masterTaskList.size() == 0 && iNumTasksCancelledButNotReplacedByNewTask > 0 && iNumTasksCancelledButNotReplacedByNewTask == tasksFound.size())
		{
			_oDataStruct.setTaskFound(false);
		}
		
		// With nothing yet in the master list, the first consolidator still holding tasks is
		// flushed, so a group that never met its threshold can still be returned.
		if (masterTaskList.size() == 0)
		{
			//check if there are tasks in consolidator
			List consolidatorList = new ArrayList(_taskConsolidatorMap.values());
			if (!YFCObject.isVoid(consolidatorList) && (consolidatorList.size() > 0) )
			{
				YCPTaskConsolidator oTaskConsolidator = (YCPTaskConsolidator)consolidatorList.get(0);
				if (!YFCObject.isVoid(oTaskConsolidator))
				{
					cat.debug("masterTaskList is empty. But there are consolidated tasks");
					YFS_Task oLastConsolidatedTask = oTaskConsolidator.getConsolidatedTask();
					List lastConsolTaskList = oTaskConsolidator.getTaskList();

					if ( !YFCObject.isVoid(oLastConsolidatedTask) && !YFCObject.isVoid(lastConsolTaskList) && lastConsolTaskList.size() > 0 )
					{
						cat.debug("Adding the last consolidated task");
						addTaskToMasterList(oEnv, oLastConsolidatedTask, lastConsolTaskList, masterTaskList, bAutoAccept, sUserId);
					}
					
				}
			}
		}
	}


	private void processConsolidatorList(YFSContext oEnv, List masterTaskList, boolean bAutoAccept, String sUserId, String skipTaskType)
	{
		if (cat.isDebugEnabled())
			cat.debug("processConsolidatorList with skip task type :"+skipTaskType);
		
		//Get the consolidated list of tasks and consider them
		List consolidatorList = new ArrayList(_taskConsolidatorMap.values()); 
		//need to sort list here in the order in which the consolidation condition was met
		Collections.sort(consolidatorList, new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				return compare((YCPTaskConsolidator)o1, (YCPTaskConsolidator)o2);
			}
			
			private int compare(YCPTaskConsolidator c1, YCPTaskConsolidator c2)
			{
				if (c1.getPriority() > c2.getPriority())
					return 1;
				else if (c1.getPriority() == c2.getPriority())
					return 0;
				else
					return -1;
			}
		}
		);
	
		Iterator i = consolidatorList.iterator();
		while (i.hasNext() && (masterTaskList.size() < _oDataStruct.getNoOfTasksToFind()))
		{
			YCPTaskConsolidator oTaskConsolidator = (YCPTaskConsolidator)i.next();
			if (YFCObject.equals(oTaskConsolidator.getConsolidatedTask().getTask_Type(),skipTaskType))
			{
				continue;
			}
			
			if (oTaskConsolidator.performConsolidation())
			{
				YFS_Task oConsolidatedTask = oTaskConsolidator.getConsolidatedTask();
				List consolTaskList =	oTaskConsolidator.getTaskList();
				if (cat.isDebugEnabled())
					cat.debug("oConsolidatedTask.getTask_Type(): " + oConsolidatedTask.getTask_Type());
				addTaskToMasterList(oEnv, oConsolidatedTask, consolTaskList, masterTaskList, bAutoAccept, sUserId);				
			}
			else
			{
				List consolTaskList =	oTaskConsolidator.getTaskList();
				Iterator j = consolTaskList.iterator();
				while (j.hasNext() && (masterTaskList.size() < _oDataStruct.getNoOfTasksToFind()))
				{
					YFS_Task o = (YFS_Task)j.next();
					if (cat.isDebugEnabled())
						cat.debug("o.getTask_Type(): " + o.getTask_Type());
					
					List taskList = new ArrayList();
					taskList.add(o);
					addTaskToMasterList(oEnv, o, taskList, masterTaskList, bAutoAccept, sUserId);
				}
			}
		}
	}
	
	private void appendTask(YFSContext oEnv, YFS_Task oTask, List masterTaskList, boolean bAutoAccept, String sUserId, YCPTaskConsolidator oTaskConsolidator, boolean hasMoreTasks)
	{
		if (oTaskConsolidator != null)
		{
			if (isConsolidateAcrossBatchReference())
			{
				//In this case we are conolidating across batch reference.
				oTaskConsolidator.setConsolidateAcrossBatchReference(true);
			}
			boolean bConsolidated = oTaskConsolidator.consolidateTask(oTask);
			if (cat.isDebugEnabled())
			{
				cat.debug("oTask "+oTask.getTask_Id() + " could be consolidated: " + bConsolidated);
				cat.debug("hasMoreTasks: " + hasMoreTasks);
			}
			// The task has been absorbed into a group and more candidates follow, so nothing is
			// added yet.
			if (bConsolidated && hasMoreTasks)
			{
				return;
			}
			else if (bConsolidated && !hasMoreTasks)
			{
				//we know there are no more tasks to process. So add this last consolidated tasks
				//if no tasks are found in the initial checks
				processConsolidatorList(oEnv, masterTaskList, bAutoAccept, sUserId, "");
			}
			else
			{
				// The task did not fit its group. The other groups are flushed first, and then
				// this task type's consolidator is removed from the map, so the next task of this
				// type starts a new group.
				processConsolidatorList(oEnv, masterTaskList, bAutoAccept, sUserId, oTask.getTask_Type());
				_taskConsolidatorMap.remove(oTask.getTask_Type());
				//first see if this oTaskConsolidator itself was ready for consolidation in that case we cannot include this
				//new task as new task is not of same task type
				if (oTaskConsolidator.performConsolidation() && (masterTaskList.size() < _oDataStruct.getNoOfTasksToFind()))
				{
					//now add this task to the masterTaskList
					YFS_Task oConsolidatedTask = oTaskConsolidator.getConsolidatedTask();
					List consolTaskList =	oTaskConsolidator.getTaskList();
					addTaskToMasterList(oEnv, oConsolidatedTask, consolTaskList, masterTaskList, bAutoAccept, sUserId);
					//there can be a case where the oTask which could have been consolidated but that was not enough. Or in our case
					//the task which could not have been consolidated by itself can be consolidated. So lets go ahead and try and consolidate 
					//this task. But this time since the old consolidation criteria got satisfied we know we had made some progress and that is as far
					//as we shall go
					if (hasMoreTasks)
					{
						// After the old group is emitted, the task is tried again with a fresh
						// consolidator from the map. This recursion goes only one level deep,
						// because the map entry was just removed.
						appendTask(oEnv, oTask, masterTaskList, bAutoAccept, sUserId, getTaskConsolidatorFromMap(oEnv, oTask), hasMoreTasks);
					}
					else if (!bConsolidated)
					{
						//there is only 1 task which was leftover so how can you consolidate 
						appendTask(oEnv, oTask, masterTaskList, bAutoAccept, sUserId, null, hasMoreTasks);
					}
				}
				else
				{
					//task cannot be cosolidate
					//get the consolidated tasks if any and consider it first
					
					List consolTaskList =	oTaskConsolidator.getTaskList();
					Iterator j = consolTaskList.iterator();
					while (j.hasNext() && (masterTaskList.size() < _oDataStruct.getNoOfTasksToFind()))
					{
						YFS_Task o = (YFS_Task)j.next();
						List taskList = new ArrayList();
						taskList.add(o);
						addTaskToMasterList(oEnv, o, taskList, masterTaskList, bAutoAccept, sUserId);
					}
					
					//now if there is still room for more tasks consider this task
					
					if (masterTaskList.size() < _oDataStruct.getNoOfTasksToFind())
					{
						List taskList = new ArrayList();
						taskList.add(oTask);
						addTaskToMasterList(oEnv, oTask, taskList, masterTaskList, bAutoAccept, sUserId);
					}

				}
			}
		}
		else
		{
			if (masterTaskList.size() >= _oDataStruct.getNoOfTasksToFind())
			{
				return;
			}
			if (cat.isDebugEnabled())
				cat.debug("oTask "+oTask.getTask_Id() + " is not eligible for consolidation.");
			List taskList = new ArrayList();
			taskList.add(oTask);
			addTaskToMasterList(oEnv, oTask, taskList, masterTaskList, bAutoAccept, sUserId);
		}
	}
	
	private void addTaskToMasterList(YFSContext oEnv, YFS_Task oTask, List consolTaskList, List masterTaskList, boolean bAutoAccept, String sUserId)
	{
		
		// Auto accept is always turned off for task types whose Source_Task_Suggestion is 01. Such
		// tasks are added without being accepted.
		bAutoAccept = bAutoAccept && !(YFCObject.equals(oTask.getTaskType().getSource_Task_Suggestion(), "01"));
		if (bAutoAccept)
		{
			autoAcceptTask(oEnv, oTask, consolTaskList, sUserId);
			
			if (cat.isDebugEnabled())
				cat.debug("addTaskToMasterList oTask: " + oTask.getTask_Id() + " isDummy " + YFCUtils.equals(oTask.getIs_Consolidated_Task(),"Y"));
			
			if (cat.isDebugEnabled())
				cat.debug("consolTaskList.size(): " + consolTaskList.size());
				
			// For a group of one task, the check below looks at the task as reloaded in the list,
			// since accepting it may have updated that instance and not oTask.
			if (consolTaskList.size() == 1)
			{
				if (cat.isDebugEnabled())
					cat.debug("1. oTask.getTask_Status(): " + oTask.getTask_Status()+"| oTask.getAssigned_To_User_Id(): "+oTask.getAssigned_To_User_Id());
				oTask = (YFS_Task)consolTaskList.get(0);
				if (cat.isDebugEnabled())
					cat.debug("2. oTask.getTask_Status(): " + oTask.getTask_Status()+"| oTask.getAssigned_To_User_Id(): "+oTask.getAssigned_To_User_Id());
			}
			
			//Look at the just updated task. Not all tasks in the consolidatedList might have gotten accepted
			//as there might have been some bad in the middle
			if (YFCObject.equals(oTask.getTask_Status(), "1200") && YFCObject.equals(oTask.getAssigned_To_User_Id(), sUserId))
			{
				if (cat.isDebugEnabled())
					cat.debug("Adding task:" + oTask.getTask_Id());
				if (!masterTaskList.contains(oTask))
				{
					masterTaskList.add(oTask);
				}
			}
		}
		else
		{
			if (YFCObject.equals(oTask.getIs_Consolidated_Task(),"Y"))
			{
				
				//check if the task can be acquired. In this method just get the locks
				boolean lockObtainedOnAllTasks = obtainLockOnAllConsolidatedTasks(oEnv, consolTaskList);
				if (!lockObtainedOnAllTasks)
				{
					return;
				}
				
				if (cat.isDebugEnabled())
					cat.debug("Adding task:" + oTask.getTask_Id());
				
				//now release the lock on all the tasks which does not represent a task which can actually be worked upon
				Iterator i = consolTaskList.iterator();
				// The update pass runs only when the group has more than one task. A single-task
				// group is left untouched.
				while (consolTaskList.size() > 1 && i.hasNext())
				{
					YFS_Task o = (YFS_Task)i.next();
					o.update();
				}
				
				
			}
			
			if (!masterTaskList.contains(oTask))
			{
				masterTaskList.add(oTask);
			}
		}
	}

	private boolean obtainLockOnAllConsolidatedTasks(YFSContext oEnv, List consolTaskList)
	{
		//sort tasks by their Id's- so that there can never be a deadlock situation. NO_WAIT only limits the time for which 
		//you can block, it does not eliminate deadlock situation altogether
		Collections.sort(consolTaskList, new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				return compare((YFS_Task)o1, (YFS_Task)o2);
			}
			
			private int compare(YFS_Task t1, YFS_Task t2)
			{
				return t1.getTask_Id().compareTo(t2.getTask_Id());
			}
		}
		);
	
		int size = consolTaskList.size();
		
		YFS_Task oLockedTask = null;
		for (int i = 0; i < size; i++)
		{
			//check if the task can be acquired. In this method just get the locks
			YFS_Task oTask = (YFS_Task)consolTaskList.get(i);
			oLockedTask = YFS_TaskCustomDBHome.getInstance().getTaskObject(oEnv, oTask.getTask_Key(), oTask.getTask_Id(), "NO_WAIT", false);
			if (oLockedTask == null)
			{
				// The method returns as soon as one task is held elsewhere. Locks already taken in
				// this loop are not given up here.
				return false;
			}
			else
			{
				oLockedTask.setConsolidated_Task_Id(oTask.getConsolidated_Task_Id());
				// The freshly locked copy replaces the entry in the caller's list, while the
				// consolidated task id is carried over from the copy it replaces.
				consolTaskList.set(i, oLockedTask);
			}
		}

		return true;
	}

	private YCPTaskConsolidator getTaskConsolidatorFromMap(YFSContext oEnv, YFS_Task oTask)
	{
		YCPTaskConsolidator oTaskConsolidator = null;
		if (_taskConsolidatorMap.containsKey(oTask.getTask_Type()))
		{
			oTaskConsolidator = (YCPTaskConsolidator)_taskConsolidatorMap.get(oTask.getTask_Type()); 
		}
		else
		{
			YCPTaskInterfaceHandler handler = new YCPTaskInterfaceHandler();
			YCPActivityGroupProxyInterface oProxyInterface = handler.getActivityGroupProxyClass(oTask.getActivity_Group_Id());
			oTaskConsolidator = oProxyInterface.getTaskConsolidator(oEnv, oTask);
			if (oTaskConsolidator != null)
			{
				_taskConsolidatorMap.put(oTask.getTask_Type(), oTaskConsolidator);
				// Priority is the order in which consolidators were created: the first one gets 1,
				// the second 2. processConsolidatorList flushes them in that order.
				oTaskConsolidator.setPriority(_taskConsolidatorMap.size());
			}
			//Else there is no criteria which the task supports for consolidation
		}
		return oTaskConsolidator;
	}

	
	private void autoAcceptTask(YFSContext oEnv, YFS_Task oTask, List consolTaskList, String sUserId)
	{
		//lock and accept task
		YCPLockTask oLockTask = new YCPLockTask();
		if (YFCObject.equals(oTask.getIs_Consolidated_Task(), "Y") )
		{
			oLockTask.handleConsolidatedTasks(oEnv, oTask, consolTaskList, sUserId, new ArrayList(), _oDataStruct.getApplicationId(),_oDataStruct.getInputElement().getAttribute("AssignmentNo") );
		}
		else if (YFCObject.equals(oTask.getTask_Status(), "1100"))
		{
			oLockTask.acceptTasks(oEnv, consolTaskList, sUserId, _oDataStruct.getApplicationId(), _oDataStruct.getInputElement().getAttribute("AssignmentNo"));//task status would be changed to accepted
		}
	}


	private boolean masterListHasTask(YFS_Task aTask, List masterList)
	{
		Iterator i = masterList.iterator();
		while (i.hasNext())
		{
			YFS_Task task = (YFS_Task)i.next();
			if (YFCObject.equals("Y", task.getIs_Consolidated_Task()))
			{
				Iterator j = task.getConsolTaskList().iterator();
				while (j.hasNext())
				{
					YFS_Task oChildTask = (YFS_Task)j.next();
					if (YFCUtils.equals(aTask.getTask_Key(), oChildTask.getTask_Key()))
					{
						return true;
					}
				}
			}
			else if (YFCUtils.equals(aTask.getTask_Key(), task.getTask_Key()))
			{
				return true;
			}
		}
		return false;
	}


	//return true of user constraints are satisfied
	private boolean withinMaxUsers(YFSContext oEnv, YFS_Task oTask)
	{
		long maxUsers = oTask.getTaskType().getMax_Users_Allowed();
		String primaryTaskReference = oTask.getTaskType().getPrimary_Task_Reference();
		if (maxUsers > 0)
		{
			PLTQueryBuilder builder = new PLTQueryBuilder();
			getWhereForAutoUserCons(builder, oTask);
			
			if(!YFCCommon.isVoid(primaryTaskReference))
			{
				// If the primary task reference does not map to a column of the constraint table,
				// or either the column or its value is empty, the user limit is not applied.
				if(YFS_Auto_User_ConstraintsDBHome.getInstance().getAttribute(primaryTaskReference)==null)
					return true;
				
				String sColName=YFS_Auto_User_ConstraintsDBHome.getInstance().getAttribute(primaryTaskReference).getColumnName();
				String referenceValue = (String)oTask.getValue(primaryTaskReference);
				if(YFCCommon.isVoid(sColName) || YFCObject.isVoid(referenceValue))	
				{
					if(cat.isDebugEnabled())
						cat.debug("Either ColumnName : " + sColName + "or ColumnValue :" + referenceValue + " is VOID...returning....");
					return true;
				}
				getAdditionalClause(builder, sColName, referenceValue);
			}		
			
			
			int count = YFS_Auto_User_ConstraintsDBHome.getInstance().countWithWhere(oEnv, builder);
			// The count includes constraints held by users who are not logged in. When the limit
			// seems reached, those rows are taken off the count again. Only the first 1000 rows
			// are checked, so the count can still stay over the limit.
			if (count >= maxUsers)
			{
				//so there are so many rows returned for the condition. So however...
				//maybe many of the users in the list are actually no longer logged in. So in that case we should re-check all the
				//users to see if they are actually logged in or not.
				List autoUserConstraintList = YFS_Auto_User_ConstraintsDBHome.getInstance().listWithWhereUnCommited(oEnv, builder, 1000);
				
				Iterator i = autoUserConstraintList.iterator();
				while (i.hasNext())
				{
					YFS_Auto_User_Constraints constraints = (YFS_Auto_User_Constraints)i.next();
					
					//see if the user is Logged In
					YFS_User user = constraints.getUser();
					if (!YFCObject.isVoid(user) && user.isLoggedIn())
					{
						//nothing to be done
					}
					else
					{
						//user missing or not logged in
						count--;
					}
				}
				if (count >= maxUsers)
				{
					return false;
				}
			}
		}
		
		return true;
	}

	//extra clause for the auto user constraint query
	PLTQueryBuilder getAdditionalClause(PLTQueryBuilder builder, String sColName, String referenceValue){
		
		builder.appendAND();
		builder.appendString(sColName, "=", referenceValue);
		
		return builder;
	}
	
	PLTQueryBuilder getWhereForAutoUserCons(PLTQueryBuilder builder, YFS_Task oTask){
		
		builder.appendString("TASK_TYPE", "=", oTask.getTask_Type());
		builder.appendAND();
		builder.appendString("ACTIVE_FLAG", "=", "Y");
		builder.appendAND();
	
		if (!YFCCommon.isVoid(oTask.getAssigned_To_User_Id()))
		{
			builder.appendString("ASSIGNED_TO_USER_ID", "<>", oTask.getAssigned_To_User_Id());	
		}
		else
		{
			// Constraints of the assigned user, or of the requesting user if none is assigned, are
			// excluded, so taking a task you already hold does not count against the limit.
			builder.appendString("ASSIGNED_TO_USER_ID", "<>", _oDataStruct.getUserId());	
		}
		
	return builder;
	}
	
	//Run any user ext checks here to see if this task can be suggested to this user
	private boolean canTaskBeSuggested(YFSContext oEnv, YFS_Task oTask, String sUserId)
	{
		
		
		// A multi-user parent task that cannot take this user is rejected before any extension
		// point or user exit runs.
		if (oTask.isMultiUserParentTask() && !oTask.isMultiUserTaskAssignable(sUserId))
		{
				return false;
		}
		cat.debug("Invoking WMSSCPlatformBeforeCanTaskBeSuggestedEP");
		YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
		YCPTaskSchedulerInputStruct struct = new YCPTaskSchedulerInputStruct();
		struct.setTask(oTask);
		struct.setCanProceed(true);
		epr.invokeExtensions(oEnv, "com.pelmevel.ycp.ep.beforeCanTaskBeSuggestedEP", struct);
		if (struct.getCanProceed())
		{
		
			YCPTaskInterfaceHandler handler = new YCPTaskInterfaceHandler();
			YCPApplicationProxyInterface o = handler.getApplicationProxyClass(_oDataStruct.getApplicationId());
			// These input flags are copied onto the task as attributes so that the application
			// proxy's check can read them.
			oTask.setAttribute("FromInductTote", _oDataStruct.getInputElement().getAttribute("FromInductTote"));
			oTask.setAttribute("FilterTasksAssociatedWithCart", _oDataStruct.getInputElement().getAttribute("FilterTasksAssociatedWithCart"));
			oTask.setAttribute("ForSorting", _oDataStruct.getInputElement().getAttribute("ForSorting"));
			oTask.setAttribute("SuggestAlternateLocation", _oDataStruct.getInputElement().getAttribute("SuggestAlternateLocation"));
			oTask.setAttribute("ConsolidateSerials", _oDataStruct.getInputElement().getAttribute("ConsolidateSerials"));	
			if (o.canTaskBeSuggested(oEnv, oTask, sUserId) )
			{
				return verifyExternally(oEnv, oTask, _oDataStruct.getInputElement());
			}
		}
		return false;
	}

	private boolean verifyExternally(YFSContext oEnv, YFS_Task oTask, YFCElement eRoot)
	{
		try
		{
			String eCode = (YFCObject.isNull(oTask) ? null : oTask.getEnterprise_Key());
			//check if the UE is available at all-							
			YCPCanTaskBeSuggestedUE ue = (YCPCanTaskBeSuggestedUE)YFSUserExitHelper.getUserExit(oEnv, eCode, "ycp.ue.canTaskBeSuggested.class");
			
			// If no user exit is configured, every task that passes the earlier checks may be
			// suggested.
			if (ue == null)
			{
				return true;
			}
			
			YSCUserExitProxy proxy = (YSCUserExitProxy)ue;
			proxy.setDefaultErrorCode("YCP0053");
			
			//get input Template xml
			YFCDocument ueDoc = getUEInputXML(oEnv, oTask, eRoot);
			Document temp =  ue.canTaskBeSuggested(oEnv.getEnvironment(), ueDoc.getDocument());
			YFCDocument outDoc = YFCDocument.getDocumentFor(temp);
			YFCElement outRoot = outDoc.getDocumentElement();
			return outRoot.getBooleanAttribute("CanTaskBeSuggested");


		}
		catch (YFSUserExitException e)
		{
			YFCException ex = new YFCException(e);
			YFCErrorDetails oError = new YFCErrorDetails("YCP0053", "ycp.ue.canTaskBeSuggested.class");
			throw ex.addError(oError);
		}
	}


	private YFCDocument getUEInputXML(YFSContext oEnv, YFS_Task oTask, YFCElement eRoot)
	{
		YFCDocument sInTemplateXML = YCPTemplateManager.getInstance().getUserExitTemplate(oEnv, "ycp.ue.canTaskBeSuggested.class");
		if (sInTemplateXML == null)
		{
			YFCException ex = new YFCException("YCP0048");
			ex.setAttribute("UserExit", "ycp.ue.canTaskBeSuggested.class");
			throw ex;
		}
		YFCDocument outDoc = oTask.getTaskDetails(sInTemplateXML);

		//Get the proper template item
		YFCElement templateRoot = sInTemplateXML.getDocumentElement();
		YFCElement templateChild = templateRoot.getChildElement("GetNextTask");
		// The request element, minus its Template child, is attached to the user exit input only
		// when the template asks for a GetNextTask element.
		if (templateChild != null)
		{
			YFCElement outRoot = outDoc.getDocumentElement();
			YFCElement cNode = (YFCElement)eRoot.cloneNode(true);
			YFCElement temp = cNode.getChildElement("Template");
			if (temp != null)
			{
				cNode.removeChild(temp);
			}
			outRoot.importNode(cNode);
		}
		if (cat.isDebugEnabled())
		{
			cat.debug("UE Input:" + outDoc.getString());
		}
		return outDoc;
	}


	public static YFCDocument getOutputXML(YFSContext oEnv, String sUserId, List taskList, String sAPIName)
	{
		YFCDocument outDoc = YFCDocument.createDocument("TaskList");
		YFCElement eRoot = outDoc.getDocumentElement();
		
		// A null list gives an empty TaskList document without looking up the template. An empty
		// list still needs the template.
		if (taskList == null)
		{
			return outDoc;
		}

		YFCDocument sInTemplateXML = YCPTemplateManager.getInstance().getAPITemplate(oEnv, sAPIName, null, null);
		if (sInTemplateXML == null)
		{
			throw new YFCException("YCP0048");
		}
		YFCElement templateRoot = sInTemplateXML.getDocumentElement();

		if (templateRoot.hasAttribute("TotalNumberOfRecords"))
		{
			eRoot.setAttribute("TotalNumberOfRecords", taskList.size());
		}

		YFCElement templateTask = templateRoot.getChildElement("Task");

		if (templateRoot.hasAttribute("UserId"))
		{
			eRoot.setAttribute("UserId", sUserId);
		}

		Iterator i = taskList.iterator();
		while (i.hasNext())
		{
			YFS_Task oTask = (YFS_Task)i.next();
			YFCElement eTask = oTask.getXML(outDoc, templateTask);
			eRoot.appendChild(eTask);
		}
		
		return outDoc;
	}

	private List getTaskListFromMap(PLTQueryBuilder where)
	{
		return ((List)oWhereClauseMap.get(where.getReadableWhereClause()));
	}

	private void addTaskListToMap(PLTQueryBuilder where, List oTaskList)
	{
		oWhereClauseMap.put(where.getReadableWhereClause(), oTaskList);
	}
	
	public boolean isTaskFound()
	{
		return _oDataStruct.getTaskFound();
	}
}
