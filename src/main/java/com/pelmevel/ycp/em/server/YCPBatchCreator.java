/*
 * Creates task batches for a request and returns them as a BatchList document.
 * createBatchForReferences validates the input, then picks either the one task type the input
 * names or every batch-required task type with a batch rule. For each type, processTaskType finds
 * matching tasks through the activity group's system exit, re-reads them, and has the activity
 * group's proxy split them into batches. createBatch then persists each batch, after an optional
 * user exit and extension point. Batches from all task types collect in one shared list that
 * formOutXML renders through the API output template.
 */
package com.pelmevel.ycp.em.server;

import com.pelmevel.shared.dbclasses.YFS_TaskDBHome;
import com.pelmevel.shared.dbclasses.YFS_Task_TypeDBHome;
import com.pelmevel.shared.dbi.YFS_Batch;
import com.pelmevel.shared.dbi.YFS_Batch_Rule;
import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.shared.dbi.YFS_Task_Type;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.task.YCPActivityGroupProxyInterface;
import com.pelmevel.shared.ycp.task.YCPTaskInterfaceHandler;
import com.pelmevel.shared.ycp.task.YCPTaskSystemExitInterface;
import com.pelmevel.shared.ysc.struct.YSCBeforeCreateBatchStruct;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.ycp.japi.ue.YCPBeforeCreateBatchUE;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.statistics.YFCStatisticsContext;
import com.pelmevel.yfc.statistics.YFCStatisticsContextFactory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCErrorDetails;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSUserExitHelper;
import com.pelmevel.yfs.japi.YFSUserExitException;
import com.pelmevel.ysc.api.YSCUserExitProxy;
import com.pelmevel.ysc.customdb.YFS_TaskCustomDBHome;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

public class YCPBatchCreator {
	
	/**
	 * Logger used for debug output and for the timer around createBatchForEachTaskType.
	 */
	private static YFCLogCategory cat =
		YFCLogCategory.instance(YCPBatchCreator.class);
	
	public YCPBatchCreator()
	{
	}

	/**
	 * Input attributes are read from the root element, and its TaskReferences child is passed
	 * unchanged to every task type processed. Batches from all processed types end up in one
	 * output document.
	 */
	public YFCDocument createBatchForReferences(YFSContext oEnv, YFCDocument inXML)
	{
		
		YFCElement root				= inXML.getDocumentElement();
		String sTaskType			= root.getAttribute("TaskType");
		
		// Validation runs before any lookup, so a missing OrganizationCode, or a missing TaskType
		// together with a missing ActivityGroupId, fails before any database work.
		validateInputXML(oEnv,root);
		
		String sActivityGroupId		= root.getAttribute("ActivityGroupId");
		
		YFCDocument outDoc = null;
		List batchList = new ArrayList();
		
		// The transaction id defaults to CREATE_BATCH when the input gives none, and is handed
		// down to createBatchesFromList.
		String sTranId = root.getAttribute("TransactionId");
		if(YFCCommon.isVoid(sTranId))
			sTranId = "CREATE_BATCH";
		
		YFCStatisticsContext oCtx = YFCStatisticsContextFactory.getContext();

		// A named TaskType goes through getTaskTypeObject, which throws when no row matches.
		// Otherwise every batch-required type matching the input's filter attributes is processed.
		if(!YFCCommon.isVoid(sTaskType))
		{
			YFS_Task_Type o = getTaskTypeObject(oEnv, root);
			processTaskType(oEnv,o,root.getChildElement("TaskReferences"),batchList,sTranId);
		}
		else
		{
			//For every batch-required task type, batch its matching tasks
			java.util.List taskTypes = getListOfTaskTypes(oEnv,root);
			Iterator i = taskTypes.iterator();
			YFS_Task_Type o = null;
			while(i.hasNext())
			{
				o = (YFS_Task_Type)i.next();
				//Skip task types without a batch rule
				if(YFCCommon.isVoid(o.getBatch_Rule_Key()))
					continue;
				processTaskType(oEnv,o,root.getChildElement("TaskReferences"),batchList,sTranId);
			}
		}
		
		// batchList now holds the persisted batches in creation order, task type by task type.
		outDoc = formOutXML(oEnv,batchList);

		return outDoc;
	}
	
	/**
	 * OrganizationCode is mandatory. At least one of TaskType or ActivityGroupId must also be
	 * given, so the caller always has a filter for choosing task types.
	 */
	private void validateInputXML(YFSContext oEnv, YFCElement root)
	{
		String sOrganizationCode	= root.getAttribute("OrganizationCode");
		String sTaskType			= root.getAttribute("TaskType");
		String sActivityTypeGroup	= root.getAttribute("ActivityGroupId");
		
		// A void code raises YCP0154, carrying the empty value as an attribute.
		if(YFCUtils.isVoid(sOrganizationCode))
		{
			YFCException ex = new YFCException("YCP0154");
			ex.setAttribute("OrganizationCode", sOrganizationCode);
			throw ex;
		}

		if(!YFCCommon.isVoid(sOrganizationCode))
			YCPFactory.getInstance().getOrganization(oEnv, sOrganizationCode);
		
		if(YFCCommon.isVoid(sTaskType) && YFCCommon.isVoid(sActivityTypeGroup))
		{
			throw new YFCException("YCP0150");
		}
		
		
		
	}
	
	private boolean isElementEmpty(YFCElement elem)
	{
		boolean isEmpty = true;
		if(elem == null) return isEmpty;
		String attr = null;
		Iterator i = elem.getAttributes().keySet().iterator();
		while(i.hasNext())
		{
			attr = (String)i.next();
			if(!YFCObject.isVoid(elem.getAttribute(attr)))
			{
				isEmpty = false;
				break;
			}
		}
		YFCElement child = null;
		Iterator i1 = elem.getChildren();
		while(i1.hasNext())
		{
			child = (YFCElement)i1.next();
			isElementEmpty(child);
		}
		return isEmpty;
	}
	
	/**
	 * Steps run in a fixed order: select candidate tasks, re-read them, batch them through the
	 * proxy, then persist the batches into the shared batchList.
	 */
	private void processTaskType(YFSContext oEnv, YFS_Task_Type oTaskType, YFCElement eReference, List batchList, String sTranId)
	{
		
		YFS_Batch_Rule 		oBatchRule  		= oTaskType.getBatchRule();
		List 				taskList			= getListOfTasks(oEnv,oTaskType,oBatchRule,eReference);
		
		// referenceMap stays null when the input has no TaskReferences element, and the batcher
		// receives that null.
		Map referenceMap = null;
		if(eReference != null)
			referenceMap = eReference.getAttributes();
		
		// The re-read list replaces the selected list. If any task cannot be re-read, the result
		// is null and that null goes on to the proxy.
		taskList = lockTasks(oEnv, taskList);
		
		List batches = getBatchesFromBatcherThroughProxy(oEnv,oTaskType,taskList,referenceMap);
		
		createBatchesFromList(oEnv,batches,batchList,sTranId);
		
	}
	
	
	
	
	/**
	 * The match criteria come from the system exit registered for the task type's activity group,
	 * which builds a WHERE clause from the task type, its batch rule and the reference element.
	 */
	private List getListOfTasks(YFSContext oEnv, YFS_Task_Type oTaskType, YFS_Batch_Rule oBatchRule, YFCElement eReference)
	{
		YCPTaskInterfaceHandler 		handler = new YCPTaskInterfaceHandler();
		
		//Match criteria should be implemented in the specific system exit
		//since implementation may vary
		YCPTaskSystemExitInterface o = handler.getSystemExitClass(oTaskType.getActivity_Group_Id());
		
		String sWhere = o.getWhereClauseToCreateBatch(oEnv,oTaskType,oBatchRule,eReference);
		if(cat.isDebugEnabled()) {
			cat.debug("WHERE Clause for batch creation:\n"+sWhere);
		}

		// Integer.MAX_VALUE as the record limit means every matching task row is returned.
		List taskList = YFS_TaskDBHome.getInstance().listWithWhere(oEnv, sWhere, Integer.MAX_VALUE);

		if(taskList != null && taskList.size() > 0)
		{
			if(cat.isDebugEnabled())
				cat.debug("Tasks found for batch creation:"+taskList.size());
		}
		else
		{
			cat.debug("No tasks found for batching.");
		}
		
		return taskList;
	}
	
	/**
	 * This method calls the specific batchCreation implementation here
	 */

	private List getBatchesFromBatcherThroughProxy(YFSContext oEnv, YFS_Task_Type oTaskType, List taskList, Map referenceMap)
	{
		//Go to taskinterfacehandler and get the proxy class for the activity group
		YCPTaskInterfaceHandler handler = new YCPTaskInterfaceHandler();
		// The activity group id picks the proxy. A group with no proxy throws an exception naming
		// that group, so nothing is batched for it.
		YCPActivityGroupProxyInterface o = handler.getActivityGroupProxyClass(oTaskType.getActivity_Group_Id());
		List outBatches = null;
		if(o != null)
		{
			outBatches = o.createBatchForEachTaskType(oEnv,oTaskType,taskList, referenceMap);
			return outBatches;
		}
		else
		{
			//Throw exception saying that no proxy has been implemented
			throw new YFCException("Batching algorithm is not implemented for activity group:"+oTaskType.getActivity_Group_Id());
		}
	}
	
	/**
	 * Batching routine for one task type. It loads a YCPTaskBatcherImpl with the tasks, task type
	 * and reference map, runs performBatching, and returns the batches it produced. The run is
	 * timed under the method name.
	 */
	public List createBatchForEachTaskType(YFSContext oEnv, YFS_Task_Type oTaskType, List taskList, Map referenceMap)
	{
		cat.beginTimer("createBatchForEachTaskType");
		
		List outputListofBatches = null;
		
		YCPTaskBatcherImpl oTaskBatcher = new YCPTaskBatcherImpl();
		oTaskBatcher.setListOfTasks(taskList);
		oTaskBatcher.setTaskType(oTaskType);
		YFS_Batch_Rule oBatchRule = oTaskType.getBatchRule();
		oTaskBatcher.setReferenceMap(referenceMap);
		oTaskBatcher.performBatching(oEnv);
		outputListofBatches = oTaskBatcher.getListOfBatches();
		
		cat.endTimer("createBatchForEachTaskType");
		
		return outputListofBatches;
	}
	
	/**
	 * Each proposed batch is persisted through createBatch and appended to outBatchList, which is
	 * also returned.
	 */
	private List createBatchesFromList(YFSContext oEnv, List listOfBatches, List outBatchList, String sTranId)
	{
		YFS_Batch inpBatch = null;
		YFS_Batch outBatch = null;
		YFCStatisticsContext oCtx = YFCStatisticsContextFactory.getContext();
		Iterator i = listOfBatches.iterator();
		while(i.hasNext())
		{
			inpBatch = (YFS_Batch)i.next();
			outBatch = createBatch(oEnv,inpBatch,inpBatch.getTaskList());
			
			// Statistics are kept only when a context exists. For example, proposed batches of 4
			// and 6 tasks add 10 to NumberOfTasksBatched and 2 to NumberOfBatchesCreated. Task
			// counts come from the proposed batch, not from any list a user exit returns.
			if(oCtx != null)
				oCtx.addToStatistic("NumberOfTasksBatched", inpBatch.getTaskList().size());
				
			outBatchList.add(outBatch);
			
		}
		
		if(oCtx != null)
			oCtx.addToStatistic("NumberOfBatchesCreated", listOfBatches.size());
		
		return outBatchList;
	}
	
	/**
	 * Without a configured beforeCreateBatch user exit, the proposed batch and its task list are
	 * persisted unchanged. With one, the exit's returned document decides both the tasks and the
	 * batch's TaskType and OrganizationCode.
	 */
	private YFS_Batch createBatch(YFSContext oEnv, YFS_Batch inpBatch, List taskList)
	{
		
		try {
			// The user exit is looked up by the enterprise key that getCreateBatchXML copies from
			// the batch's tasks.
			YFCDocument inXML = getCreateBatchXML(oEnv, taskList);
			if (cat.isDebugEnabled()) {
				cat.debug("YCPBeforeCreateBatchUE: input Document" + inXML);
			}
			String eCode = inXML.getDocumentElement().getAttribute(
					"EnterpriseCodeForUE");
			if (cat.isDebugEnabled()) {
				cat.debug("YCPBeforeCreateBatchUE : Enterprise Code " + eCode);
			}
			YCPBeforeCreateBatchUE ue = (YCPBeforeCreateBatchUE) YFSUserExitHelper
					.getUserExit(oEnv, eCode, "ycp.ue.beforeCreateBatch.class");

			if (ue != null) {
				YSCUserExitProxy proxy = (YSCUserExitProxy) ue;
				proxy.setDefaultErrorCode("YCP0053");
				Document temp = ue.beforeCreateBatch(oEnv.getEnvironment(),
						inXML.getDocument());

				YFCDocument inpDoc = YFCDocument.getDocumentFor(temp);

				YFCElement root = inpDoc.getDocumentElement();

				// Tasks are rebuilt from the Task elements the user exit returned, replacing the
				// proposed list.
				taskList = getTaskList(oEnv, inpDoc);
				// Create new batch based on input from user exit
				YFS_Batch ueBatch = YFS_Batch.newInstance(oEnv);
				// The new batch takes only TaskType and OrganizationCode from the exit's root. The
				// extension point gets the root and this batch, and may return a different batch
				// object.
				ueBatch.setTask_Type(root.getAttribute("TaskType"));
				ueBatch.setOrganization_Code(root.getAttribute("OrganizationCode"));

				// Invoke beforeCreateBatch extension point
				YCPExtensionPointRegistry epr = YCPExtensionPointRegistry
						.getInstance();
				YSCBeforeCreateBatchStruct struct = new YSCBeforeCreateBatchStruct();
				struct.setRootElement(root);
				struct.setUEBatch(ueBatch);

				epr.invokeExtensions(oEnv,
						"com.pelmevel.ysc.ep.beforeCreateBatchEP", struct);
				ueBatch = struct.getUEBatch();

				inpBatch = ueBatch;
			}

		} catch (YFSUserExitException e) {
			// A user exit failure is rethrown as a YFCException, with YCP0053 error details added
			// under the user exit property name.
			YFCException ex = new YFCException(e);
			YFCErrorDetails oError = new YFCErrorDetails("YCP0053",
					"ycp.ue.beforeCreateBatch.class");
			throw ex.addError(oError);
		}
		// YCPBatchManager persists whichever batch and task list survived the user exit step.
		YCPBatchManager oBatchManager = new YCPBatchManager();

		YFS_Batch oBatch = oBatchManager.createBatch(oEnv, inpBatch, taskList,
				false);

		return oBatch;
	}
	
	/**
	 * getElementsByTagName finds Task elements at any depth under the root, so tasks nested
	 * anywhere in the user exit's document are included.
	 */
	private List getTaskList(YFSContext oEnv, YFCDocument inpDoc)
	{
		List taskList = new ArrayList();
		YFCElement root = inpDoc.getDocumentElement();
		YFCNodeList eTaskList = root.getElementsByTagName("Task");
		for(int i=0;i<eTaskList.getLength();i++)
		{
			YFCElement eTask = (YFCElement)eTaskList.item(i);
			// Each element is stamped with the NO_WAIT select method before the task is looked up
			// from it, which changes the user exit's document in place.
			eTask.setAttribute("SelectMethod", "NO_WAIT");
			YFS_Task oTask = YFS_TaskCustomDBHome.getInstance().getTaskObject(oEnv, eTask);
			taskList.add(oTask);
		}
		
		return taskList;
	}
	
	/**
	 * Builds the user exit input: one Task element per task, holding TaskId and TaskKey.
	 */
	private YFCDocument getCreateBatchXML(YFSContext oEnv, List taskList)
	{
		YFCDocument inDoc = YFCDocument.createDocument("Batch");
		YFCElement root = inDoc.getDocumentElement();
		YFCElement eTasks = root.createChild("Tasks");
		String sEnterpriseCodeForUE = "";
		Iterator i = taskList.iterator();
		while(i.hasNext())
		{
			YFS_Task oTask = (YFS_Task)i.next();
			YFCElement eTask = eTasks.createChild("Task");
			eTask.setAttribute("TaskId", oTask.getTask_Id());
			eTask.setAttribute("TaskKey", oTask.getTask_Key());
			// These root attributes are overwritten on every iteration, so the last task wins.
			// With tasks on nodes N1 then N2, Node ends up as N2. An empty list leaves them unset.
			root.setAttribute("TaskType", oTask.getTask_Type());
			root.setAttribute("Node", oTask.getNode_Key());
			root.setAttribute("OrganizationCode", oTask.getOrganization_Code());
			// Only the first non-void enterprise key is kept, so later tasks cannot change the
			// code used to find the user exit.
			if(YFCObject.isVoid(sEnterpriseCodeForUE) && !YFCObject.isVoid(oTask))
				sEnterpriseCodeForUE = oTask.getEnterprise_Key();
		}
		root.setAttribute("EnterpriseCodeForUE", sEnterpriseCodeForUE);
		return inDoc;
	}
	
	private void printTaskList(String literal, List taskList)
	{
		if(cat.isDebugEnabled())
			cat.debug("Printing Task List:"+literal);
		Iterator i = taskList.iterator();
		while(i.hasNext())
		{
			YFS_Task oTask = (YFS_Task)i.next();
			if(cat.isDebugEnabled())
				cat.debug("TaskId:"+oTask.getTask_Id());
		}
	}
	
	/**
	 * Each task is fetched again by key and id with the WAIT select method. The first lookup that
	 * returns null makes the whole result null.
	 */
	private List lockTasks(YFSContext oEnv, List taskList)
	{
		List lockedTaskList = new ArrayList();
		
		Iterator i = taskList.iterator();
		while(i.hasNext())
		{
			YFS_Task oTask = (YFS_Task)i.next();
			oTask = YFS_TaskCustomDBHome.getInstance().getTaskObject(oEnv,oTask.getTask_Key(),oTask.getTask_Id(), "WAIT", false);
			if(oTask == null) return null;
			lockedTaskList.add(oTask);
		}
		
		return lockedTaskList;
	}
	
	/**
	 * The WHERE clause comes from the input root's attributes through the task type home. The
	 * query is expected to return one task type.
	 */
	private YFS_Task_Type getTaskTypeObject(YFSContext oEnv, YFCElement root)
	{

		PLTQueryBuilder oPLT = new PLTQueryBuilder();
		oPLT.appendWHERE().appendOpenParenthesis()
			.appendQueryBuilder(YFS_Task_TypeDBHome.getInstance().getWhereClausePS(root)).appendCloseParenthesis();
		YFS_Task_Type oTaskType = YFS_Task_TypeDBHome.getInstance().selectWithWhere(oEnv, oPLT);
		// No match raises YCP0130, carrying the TaskType, Node and OrganizationCode that were
		// searched.
		if(oTaskType == null)
		{
			YFCException ex = new YFCException("YCP0130");
			ex.setAttribute("TaskType", root.getAttribute("TaskType"));
			ex.setAttribute("Node", root.getAttribute("Node"));
			ex.setAttribute("OrganizationCode", root.getAttribute("OrganizationCode"));
			throw ex;
		}		
		return oTaskType;
	}
	
	/**
	 * Uses the same attribute filter as getTaskTypeObject, narrowed to rows with BATCH_REQUIRED
	 * set to Y, and returns every match without a row limit.
	 */
	private List getListOfTaskTypes(YFSContext oEnv, YFCElement root)
	{
		PLTQueryBuilder oPLT = new PLTQueryBuilder();
		oPLT.appendOpenParenthesis().appendQueryBuilder(YFS_Task_TypeDBHome.getInstance().getWhereClausePS(root))
			.appendCloseParenthesis();
		oPLT.appendAND().appendString("BATCH_REQUIRED", "=", "Y");
		int maxRecords = Integer.MAX_VALUE;
		List taskTypeList = YFS_Task_TypeDBHome.getInstance().listWithWhere(oEnv,oPLT,maxRecords);
		return taskTypeList;
	}
	
	/**
	 * The output shape comes from the createBatchForReferences API template. A missing template
	 * document or root element raises YCP0048 with the API name.
	 */
	private YFCDocument formOutXML(YFSContext oEnv, List batchList)
	{
		YFCDocument sInTemplateXML = YCPTemplateManager.getInstance().getAPITemplate(oEnv, "createBatchForReferences", null, null);

		if (sInTemplateXML == null) {
			YFCException ex = new YFCException("YCP0048");
			ex.setAttribute("APIName", "createBatchForReferences");
			throw ex;
		}
		YFCElement tRoot = sInTemplateXML.getDocumentElement();
		
		if(tRoot == null)
		{
			YFCException ex = new YFCException("YCP0048");
			ex.setAttribute("APIName", "createBatchForReferences");
			throw ex;
		}
		
		YFCElement tBatch = tRoot.getChildElement("Batch");
		
		YFCDocument outDoc = YFCDocument.createDocument("BatchList");
		YFCElement eRoot = outDoc.getDocumentElement();
		// TotalNumberOfRecords is written only when the template root declares it. For example,
		// three batches give 3.
		if(tRoot.hasAttribute("TotalNumberOfRecords"))
			eRoot.setAttribute("TotalNumberOfRecords", batchList.size());
		Iterator i = batchList.iterator();
		while(i.hasNext())
		{
			YFS_Batch oBatch = (YFS_Batch)i.next();
			// Each batch is rendered through the template's Batch child, so only the attributes in
			// that template appear in the output.
			YFCElement eBatch = oBatch.getXML(outDoc,tBatch);
			eRoot.appendChild(eBatch);
		}
		return outDoc;
		
	}
	
}
