package com.pelmevel.ysc.api;
import com.pelmevel.shared.dbclasses.YFS_TaskDBHome;
import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.task.YCPActivityGroupProxyInterface;
import com.pelmevel.shared.ycp.task.YCPTaskInterfaceHandler;
import com.pelmevel.shared.ysc.YSCConstants;
import com.pelmevel.shared.ysc.YSCLiterals;
import com.pelmevel.shared.ysc.struct.YSCDocumentStruct;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.business.get.YCPUserTimeSheet;
import com.pelmevel.ycp.business.productivity.YCPProductivitySummary;
import com.pelmevel.ycp.business.region.YCPGetRegionDetails;
import com.pelmevel.ycp.business.region.YCPGetRegionList;
import com.pelmevel.ycp.business.region.YCPGetRegionSchemaList;
import com.pelmevel.ycp.business.region.YCPGetRegionUsageDetails;
import com.pelmevel.ycp.business.region.YCPManageRegion;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.ycp.customdb.YFS_User_ActivityCustomDBHome;
import com.pelmevel.ycp.em.server.YCPBatchManager;
import com.pelmevel.ycp.em.server.YCPLockTask;
import com.pelmevel.ycp.japi.ue.YCPBeforeCancelTaskUE;
import com.pelmevel.ycp.japi.ue.YCPBeforeChangeTaskUE;
import com.pelmevel.ycp.question.YCPQuestionTypeAddress;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCErrorDetails;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSUserExitHelper;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;
import com.pelmevel.ysc.customdb.YFS_TaskCustomDBHome;

import org.w3c.dom.Document;

/**
 * Each public method takes an environment and a DOM request, wraps the request as a YFCDocument
 * and returns a DOM document. Most methods bracket their work with a named timer that is ended in
 * a finally block, so it closes even when the call throws.
 */
public class YSCApiImpl implements YSCLiterals, YSCConstants{


	private static YFCLogCategory cat = YFCLogCategory.instance(YSCApiImpl.class);

	/***
	 * This API retrieves the User's TimeSheet
	 */
	public Document getUserTimeSheet(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getUserTimeSheet");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPUserTimeSheet oUserTimeSheet = new YCPUserTimeSheet(ctx);
			YFCDocument outDoc = oUserTimeSheet.getUserTimeSheet(inpDoc);
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getUserTimeSheet");
		}
	}

	/***
	 * This API modifies a Productivity
	 * 
	 * @param env
	 * @param inDoc
	 */
	public Document modifyProductivity(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YFCElement inpEle = inpDoc.getDocumentElement();
		String sProductivityKey = inpEle.getAttribute("ProductivityKey");
		// A missing or empty ProductivityKey fails with YCP0046 before anything is written.
		if (YFCObject.isVoid(sProductivityKey)) {
			YFCException e = new YFCException("YCP0046");
			e.setAttribute("ProductivityKey", sProductivityKey);
			throw e;
		}
		YCPTemplateManager .getInstance().setEntityTemplate(ctx, "modifyProductivity", inpDoc, "modifyProductivity");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "modifyProductivity", inpDoc);
		
		if (cat.isDebugEnabled()) {
			cat.debug("Productivity key of the task:::" + sProductivityKey);
		}
		// Reassign the task linked to this productivity when a user is given
		PLTQueryBuilder oPLT = new PLTQueryBuilder();
		// The task link is looked up only after the productivity update has been invoked. The task
		// is reassigned only when both a linked task exists and UserId is non-empty. With no
		// UserId, the task's assignment is left as it is.
		oPLT.appendWHERE().appendString("PRODUCTIVITY_KEY", "=", sProductivityKey);
		YFS_Task oTask = YFS_TaskDBHome.getInstance().selectWithWhere(ctx, oPLT);
		if (!YFCObject.isVoid(oTask) && !YFCObject.isVoid(inpEle.getAttribute("UserId"))) {
			oTask.setAssigned_To_User_Id(inpEle.getAttribute("UserId"));
			YFS_TaskDBHome.getInstance().update(ctx, oTask);
		}
		return outDoc.getDocument();
	}

	/***
	 * This API modifies a productivity type
	 * 
	 * @param env
	 * @param inDoc
	 */
	public Document modifyProductivityType(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

		// Time-format input is normalised on the root element before the template and entity call,
		// so the entity layer receives the converted values.
		YCPProductivitySummary oProdSumm = new YCPProductivitySummary(getContext(env));
		oProdSumm.handleInputInTimeFormat(inpDoc.getDocumentElement());

		YFCElement templateElem = YCPTemplateManager.getInstance().setEntityTemplate(ctx,
				"modifyProductivityType", inpDoc, "modifyProductivityType");

		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "modifyProductivityType", inpDoc, templateElem);
		return outDoc.getDocument();
	}

	public Document getQuestionHierarchyWithAnswerSet(YFSEnvironment oEnv, Document inXMLDoc) {
		cat.beginTimer("getQuestionHierarchyWithAnswerSet");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inXMLDoc));
		}
		try {
			YFSContext ctx = getContext(oEnv);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inXMLDoc);
			YCPQuestionTypeAddress questionImpl = new YCPQuestionTypeAddress(ctx, inpDoc);
			YFCDocument oDoc = questionImpl.getOutputDocument(ctx, inpDoc);
			return oDoc.getDocument();
		} finally {
			cat.endTimer("getQuestionHierarchyWithAnswerSet");
		}
	}

	/***
	 * This API changes a Region. When the root element has Action="DELETE" the
	 * region is deleted and null is returned.
	 */
	public Document changeRegion(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("changeRegion");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCElement oTest = inpDoc.getDocumentElement();
			YCPManageRegion ManageRegion = new YCPManageRegion();

			// Action="DELETE" (exact match) deletes the region and returns null. Any other Action,
			// or none, goes to changeRegion.
			if (YFCObject.equals(oTest.getAttribute("Action"), "DELETE")) {
				ManageRegion.deleteRegion(ctx, inpDoc);
				return null;
			}
			YFCDocument outDoc = ManageRegion.changeRegion(ctx, inpDoc);
			return outDoc.getDocument();
		} finally {
			cat.endTimer("changeRegion");
		}
	}

	/***
	 * This API creates a Region
	 */
	public Document createRegion(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("createRegion");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPManageRegion ManageRegion = new YCPManageRegion();
			YFCDocument outDoc = ManageRegion.createRegion(ctx, inpDoc);
			return outDoc.getDocument();
		} finally {
			cat.endTimer("createRegion");
		}
	}

	/***
	 * This API retrieves the Region Details
	 * 
	 * @param env
	 * @param inDoc
	 */
	public Document getRegionDetails(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getRegionDetails");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPGetRegionDetails RegionDetails = new YCPGetRegionDetails();
			YFCDocument outDoc = RegionDetails.getRegionDetails(ctx, inpDoc);
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getRegionDetails");
		}
	}

	/***
	 * This API retrieves the Region List
	 * 
	 * @param env
	 * @param inDoc
	 */
	public Document getRegionList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getRegionList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPGetRegionList RegionList = new YCPGetRegionList();
			YFCDocument outDoc = RegionList.getRegionList(ctx, inpDoc);
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getRegionList");
		}
	}

	/***
	 * This API retrieves the Region Schema List
	 * 
	 * @param env
	 * @param inDoc
	 */
	public Document getRegionSchemaList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getRegionSchemaList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPGetRegionSchemaList RegionSchemaList = new YCPGetRegionSchemaList();
			YFCDocument outDoc = RegionSchemaList.getRegionSchemaList(ctx, inpDoc);
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getRegionSchemaList");
		}
	}
	
	/***
	 * This API gets usage details of a given region.
	 * 
	 * @param env
	 * @param inDoc
	 */
	public Document getRegionUsageDetails(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getRegionUsageDetails");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPGetRegionUsageDetails oMgr = new YCPGetRegionUsageDetails();
			YFCDocument outDoc = oMgr.getRegionUsageDetails(ctx, inpDoc);
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getRegionUsageDetails");
		}
	}
	/***
	 * This API enables a user to accept tasks.
	 * 
	 * @param env
	 * @param inDoc
	 * @return
	 */
	public Document acceptTasks(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("acceptTasks");
		// The extension point gets a struct built from its own copy of inDoc, before tasks are
		// accepted. acceptTasks then wraps the original inDoc again.
		YSCDocumentStruct docStruct = new YSCDocumentStruct(YFCDocument
                .getDocumentFor(inDoc));
        YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
        epr.invokeExtensions(getContext(env),"com.pelmevel.ysc.ep.beforeAcceptTasksEP",
                docStruct);
        
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext oEnv = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPLockTask oLockTask = new YCPLockTask();
			YFCDocument outDoc = oLockTask.acceptTasks(oEnv, inpDoc);
			return outDoc.getDocument();
		} finally {
			cat.endTimer("acceptTasks");
		}
	}
	/***
	 * This API enables a user to cancel a task
	 * 
	 * @param env
	 * @param inDoc
	 * @return
	 */
	public Document cancelTask(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("cancelTask");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext oEnv = getContext(env);
			String eCode = "";
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCElement taskElement = inpDoc.getDocumentElement();
			if (cat.isDebugEnabled()) {
				cat.debug("YCPBeforeCancelTaskUE: task Element" + taskElement);
			}
			if (taskElement.hasAttribute("TaskKey")
					&& !YFCObject.isNull(taskElement
							.getAttribute("TaskKey"))) {
				// The task's enterprise key picks which beforeCancelTask user exit applies.
				// TaskKey is checked before TaskId, and a non-null TaskKey is the one used. If
				// neither is given, or no task matches, the exit is looked up with an empty
				// enterprise code.
				YFS_Task eTask = YFS_TaskDBHome.getInstance().selectWithPK(oEnv,
						taskElement.getAttribute("TaskKey"));
		        eCode = YFCObject.isNull(eTask) ? "" : eTask.getEnterprise_Key();
			} else if (taskElement.hasAttribute("TaskId")
					&& !YFCObject.isNull(taskElement
							.getAttribute("TaskId"))) {
				 PLTQueryBuilder oPLT = new PLTQueryBuilder();
				 oPLT.appendWHERE().appendString("TASK_ID","=",taskElement.getAttribute("TaskId"));
				 YFS_Task eTask = YFS_TaskDBHome.getInstance().selectWithWhere(oEnv,oPLT);
				 eCode = YFCObject.isNull(eTask) ? "" : eTask.getEnterprise_Key();
				 }
			if (cat.isDebugEnabled()) {
				cat.debug("YCPBeforeCancelTaskUE: Enterprise Code" + eCode);
			}
			try {
				// The user exit receives the caller's original inDoc, and its returned document
				// replaces inpDoc. Everything after this point, including the SelectMethod
				// attribute and the cancel itself, works on the exit's output.
				YCPBeforeCancelTaskUE ue = (YCPBeforeCancelTaskUE) YFSUserExitHelper
						.getUserExit(oEnv, eCode, "ycp.ue.beforeCancelTask.class");
				if (ue != null) {
					YSCUserExitProxy proxy = (YSCUserExitProxy) ue;
					proxy.setDefaultErrorCode("YCP0053");
					Document temp=ue.beforeCancelTask(oEnv.getEnvironment(), inDoc);
					inpDoc=YFCDocument.getDocumentFor(temp);
				}
			} catch (YFSUserExitException e) {
				// A failing user exit is rethrown as a YFCException carrying YCP0053 with the exit
				// name, so callers see one error code whatever the exit raised.
				YFCException ex = new YFCException(e);
				YFCErrorDetails oError = new YFCErrorDetails("YCP0053",
						"beforeCancelTask");
				throw ex.addError(oError);
			}
			// SelectMethod=WAIT is set after the user exit, so it is present even if the exit
			// returned a document without it.
			YFCElement root = inpDoc.getDocumentElement();
			root.setAttribute("SelectMethod",
					"WAIT");
			YFS_Task oTask = YFS_TaskCustomDBHome.getInstance().getTaskObject(
					oEnv, root);
			// Summary tasks cannot be cancelled
			if (YFCUtils.equals(oTask.getIs_Summary_Task(),"Y")) {
				YFCException ex = new YFCException(
						"YCP0213");
				ex.setAttribute("TaskKey", oTask.getTask_Key());
				ex.setAttribute("TaskId", oTask.getTask_Id());
				ex.setAttribute("TaskType", oTask.getTask_Type());
				throw ex;
			}
			// The request is applied to the task only after the summary-task check, so a summary
			// task is never changed by readXML.
			oTask.readXML(root);
			oTask.cancelTaskWithProxy();
			YFCDocument outDoc = oTask.getTaskDetails("cancelTask");
			// getTaskDetails can return null, and the API then returns null rather than an empty
			// document.
			if (outDoc == null)
				return null;
			return outDoc.getDocument();
		} finally {
			cat.endTimer("cancelTask");
		}
	}

	public Document changeBatch(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("changeBatch");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}
		try {
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPBatchManager oImpl = new YCPBatchManager();
			YFCElement inRoot = inpDoc.getDocumentElement();
			// A request without a root element is rejected with "null element" before the batch
			// manager is called.
			if (inRoot == null) {
				throw new YFCException("null element");
			}
			// The environment is cast directly to YFSContext here rather than passed through
			// getContext. A caller must therefore pass an environment that is a YFSContext, or a
			// ClassCastException results.
			YFCDocument outDoc = oImpl.changeBatch((YFSContext) env, inpDoc);
			return outDoc.getDocument();
		} finally {
			cat.endTimer("changeBatch");
		}
	}

	/**
	 * This API is used to update a YFS_Task
	 * 
	 * @param env
	 * @param inDoc
	 * @return
	 */
	public Document changeTask(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("changeTask");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext oEnv = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			String eCode = "";
			YFCElement taskElement = inpDoc.getDocumentElement();
			if (cat.isDebugEnabled()) {
				cat.debug("YCPBeforeChangeTaskUE: task element:" + taskElement);
			}
			if (taskElement.hasAttribute("TaskKey")
					&& !YFCObject.isNull(taskElement
							.getAttribute("TaskKey"))) {
				// The same lookup as in cancelTask, here choosing the beforeChangeTask user exit.
				// TaskKey takes precedence over TaskId, and the enterprise code is empty when no
				// task is found.
				YFS_Task eTask = YFS_TaskDBHome.getInstance().selectWithPK(oEnv,
						taskElement.getAttribute("TaskKey"));
		        eCode = YFCObject.isNull(eTask) ? "" : eTask.getEnterprise_Key();
			} else if (taskElement.hasAttribute("TaskId")
					&& !YFCObject.isNull(taskElement
							.getAttribute("TaskId"))) {
				 PLTQueryBuilder oPLT = new PLTQueryBuilder();
				 oPLT.appendWHERE().appendString("TASK_ID","=",taskElement.getAttribute("TaskId"));
				 YFS_Task eTask = YFS_TaskDBHome.getInstance().selectWithWhere(oEnv,oPLT);
				 eCode = YFCObject.isNull(eTask) ? "" : eTask.getEnterprise_Key();
				 }
			if (cat.isDebugEnabled()) {
				cat.debug("YCPBeforeChangeTaskUE: Enterprise Code:" + eCode);
			}
			try {
				YCPBeforeChangeTaskUE ue = (YCPBeforeChangeTaskUE) YFSUserExitHelper
						.getUserExit(oEnv, eCode, "ycp.ue.beforeChangeTask.class");
				if (ue != null) {
					YSCUserExitProxy proxy = (YSCUserExitProxy) ue;
					proxy.setDefaultErrorCode("YCP0053");
					// The exit sees the original inDoc, and its result becomes the request used
					// for every later step.
					Document temp=ue.beforeChangeTask(oEnv.getEnvironment(), inDoc);
					inpDoc=YFCDocument.getDocumentFor(temp);
				}
			} catch (YFSUserExitException e) {
				YFCException ex = new YFCException(e);
				YFCErrorDetails oError = new YFCErrorDetails("YCP0053",
						"beforeChangeTask");
				throw ex.addError(oError);
			}
			YFCElement root = inpDoc.getDocumentElement();
			root.setAttribute("SelectMethod",
					"WAIT");

			YFS_Task oTask = YFS_TaskCustomDBHome.getInstance().getTaskObject(
					oEnv, inpDoc.getDocumentElement());
			// The resolved key and id are written back into the request, so the hold and parent
			// validations and the proxy or readXML below see both, even when the caller supplied
			// only one of them.
			root.setAttribute("TaskKey", oTask.getTask_Key());
			root.setAttribute("TaskId", oTask.getTask_Id());
			// Validate holds specified in the request
			oTask.validateHoldsForTask(inpDoc.getDocumentElement());
			// Validate for parent task specified in the request
			oTask.validateParentTask(inpDoc.getDocumentElement());
			// InternalApp defaults to 'N' when not given
			String sIntenalApp = root.getAttribute("InternalApp", "N");

			oTask.setInternal_App(sIntenalApp);

			// The manual assignment is touched only when the attribute is present. An attribute
			// present but with no value clears it to an empty string.
			if (root.hasAttribute("AssignedToUserId")) {
				oTask.setManually_Assigned_User_Id(root.getAttribute(
						"AssignedToUserId", ""));
			}

			YCPTaskInterfaceHandler handler = new YCPTaskInterfaceHandler();
			// An activity-group proxy, when one exists for the task's group, replaces the default
			// readXML and changeTask path. Its returned task is used for the status and
			// availability steps that follow.
			YCPActivityGroupProxyInterface o = handler
					.getActivityGroupProxyClass(oTask.getActivity_Group_Id());
			if (o != null) {
				cat.debug("Calling proxy method for change task");
				oTask = o.changeTaskProxy(oEnv, oTask, inpDoc);
			} else {
				cat.debug("Calling default implementation for change task");
				oTask.readXML(inpDoc.getDocumentElement());
				oTask.changeTask();
			}
			
	
			String orgCode = oTask.getOrganization_Code();
			String asgnUID = oTask.getAssigned_To_User_Id();
			// Flag task availability for the assigned user, or else for the organization
			if (YFCObject.equals(oTask.getTask_Status(), "1100")) {
				if (!YFCObject.isVoid(asgnUID)) {
					YFS_User_ActivityCustomDBHome.getInstance()
							.setTaskAvailabilityForUser(oEnv, asgnUID, true);
				} else if (!YFCObject.isVoid(orgCode)) {
					YFS_User_ActivityCustomDBHome.getInstance()
							.setTaskAvailabilityForOrganization(oEnv,
									orgCode, true);
				}

			}
			
			// As in cancelTask, a null detail document yields a null response.
			YFCDocument outDoc = oTask.getTaskDetails("changeTask");
			if (outDoc == null)
				return null;
			return outDoc.getDocument();
		} finally {
			cat.endTimer("changeTask");
		}
	}

	/**
	 * This API is used to create a Batch.
	 * 
	 * @param env
	 * @param inDoc
	 * @return
	 */
	public Document createBatch(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("createBatch");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}
		try {
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPBatchManager oImpl = new YCPBatchManager();
			YFCElement inRoot = inpDoc.getDocumentElement();
			// A request without a root element is rejected here the same way.
			if (inRoot == null) {
				throw new YFCException("null element");
			}
			YFCDocument outDoc = oImpl.createBatch((YFSContext) env, inpDoc);
			
			// Flag task availability for the batch's organization
			YFS_User_ActivityCustomDBHome.getInstance()
			.setTaskAvailabilityForOrganization((YFSContext) env,
			inpDoc.getDocumentElement().getAttribute("OrganizationCode"), true);
			
			return outDoc.getDocument();
		} finally {
			cat.endTimer("createBatch");
		}
	}

}
