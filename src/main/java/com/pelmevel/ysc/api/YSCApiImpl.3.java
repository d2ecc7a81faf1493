package com.pelmevel.ysc.api;
import com.pelmevel.shared.dbclasses.YFS_User_Tran_ConstraintsDBHome;
import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCConstants;
import com.pelmevel.shared.ysc.YSCLiterals;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.ycp.customdb.YFS_Ship_NodeCustomDBHome;
import com.pelmevel.ycp.customdb.YFS_User_ActivityCustomDBHome;
import com.pelmevel.ycp.em.server.YCPBatchCreator;
import com.pelmevel.ycp.em.server.YCPCreateAndCompleteTask;
import com.pelmevel.ycp.em.server.YCPGetTaskList;
import com.pelmevel.ycp.em.server.YCPTaskManagerImpl;
import com.pelmevel.ycp.em.server.YCPTaskScheduler;
import com.pelmevel.ycp.em.server.YCPTaskSummaryManager;
import com.pelmevel.ycp.em.server.YCPUserConstraints;
import com.pelmevel.ycp.japi.ue.YCPBeforeCreateTaskUE;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCErrorDetails;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSUserExitHelper;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;
import com.pelmevel.yfs.japi.YFSUserExitException;
import com.pelmevel.ysc.core.YSCDataFilter;
import java.rmi.RemoteException;

import org.w3c.dom.Document;

public class YSCApiImpl implements YSCLiterals, YSCConstants {

	private static YFCLogCategory cat = YFCLogCategory.instance(YSCApiImpl.class);

	public Document createBatchForReferences(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("createBatchForReferences");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}
		try {
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCElement inRoot = inpDoc.getDocumentElement();

			// An input without a root element is rejected before any batch work starts.
			if (inRoot == null) {
				throw new YFCException("null element");
			}

			YCPBatchCreator o = new YCPBatchCreator();

			YFCDocument outDoc = o.createBatchForReferences((YFSContext) env, inpDoc);
			// The organization is read from the input root after the batch is created, so
			// availability is flagged even when OrganizationCode is void.
			YFS_User_ActivityCustomDBHome.getInstance().setTaskAvailabilityForOrganization(
					(YFSContext) env, inpDoc.getDocumentElement().getAttribute("OrganizationCode"), true);

			return outDoc.getDocument();

		} finally {
			cat.endTimer("createBatchForReferences");
		}
	}

	public Document createTask(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("createTask");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext oEnv = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

			YFCElement taskElement = inpDoc.getDocumentElement();
			String eCode = "";
			if (cat.isDebugEnabled()) {
				cat.debug("YCPBeforeCreateTaskUE: Task Element" + taskElement);
			}
			if (taskElement.hasAttribute("EnterpriseKey")) {
				eCode = taskElement.getAttribute("EnterpriseKey");
			}
			if (cat.isDebugEnabled()) {
				cat.debug("YCPBeforeCreateTaskUE: Enterprise Code" + eCode);
				cat.debug("Enterprise Code For the YCPBeforeCreateTaskUE is :" + eCode);
			}
			try {
				// the user exit may replace the input document before the task is built
				YCPBeforeCreateTaskUE ue = ((YCPBeforeCreateTaskUE) (YFSUserExitHelper.getUserExit(oEnv, eCode,
						"ycp.ue.beforeCreateTask.class")));

				if (ue != null) {
					// Every user exit returned here is cast to YSCUserExitProxy so its default
					// error code can be set; an implementation of another class would throw
					// ClassCastException.
					YSCUserExitProxy proxy = (YSCUserExitProxy) ue;
					proxy.setDefaultErrorCode("YCP0053");

					// The original inDoc, not inpDoc, is passed to the user exit; whatever it
					// returns replaces inpDoc for all later steps.
					Document temp = ue.beforeCreateTask(oEnv.getEnvironment(), inDoc);
					inpDoc = YFCDocument.getDocumentFor(temp);
				}
			} catch (YFSUserExitException e) {
				YFCException ex = new YFCException(e);
				YFCErrorDetails oError = new YFCErrorDetails("YCP0053", "beforeCreateTask");
				throw ex.addError(oError);
			}
			YFS_Task oTask = YFS_Task.newInstance(oEnv);
			YFCElement inpElem = inpDoc.getDocumentElement();
			oTask.readXML(inpElem);

			// A "CompleteTask" flag on the input, which may be the document returned by the user
			// exit, makes the helper create and complete the task in one step.
			if (inpElem.getBooleanAttribute("CompleteTask")) {

				YCPCreateAndCompleteTask oTaskCompleteHelper = new YCPCreateAndCompleteTask(oEnv);
				oTaskCompleteHelper.createAndCompleteTask(inpElem, oTask);
			}

			// For CompleteTask="Y" the task was already handled by the helper, so this returns its
			// details without validateTaskType, createTask or the availability updates below.
			if (YFCObject.equals("Y", inpElem.getAttribute("CompleteTask"))) {
				YFCDocument oDoc = oTask.getTaskDetails("createTask");
				return ((oDoc != null) ? oDoc.getDocument() : null);

			}

			// Validation runs after readXML so it sees the values from the possibly replaced
			// input.
			validateTaskType(oEnv, oTask);

			oTask.createTask();

			// update availability flag for assigned user
			String orgCode = oTask.getOrganization_Code();
			String asgnUID = oTask.getAssigned_To_User_Id();

			// The assigned user takes precedence; the organization flag is set only when no user
			// is assigned, and neither is set when both are void.
			if (!YFCObject.isVoid(asgnUID)) {
				YFS_User_ActivityCustomDBHome.getInstance().setTaskAvailabilityForUser(oEnv, asgnUID, true);
			} else if (!YFCObject.isVoid(orgCode)) {

				YFS_User_ActivityCustomDBHome.getInstance().setTaskAvailabilityForOrganization(oEnv, orgCode, true);
			}

			YFCDocument outDoc = oTask.getTaskDetails("createTask");
			if (outDoc == null) {
				return null;
			}
			return outDoc.getDocument();
		} finally {
			cat.endTimer("createTask");
		}
	}

	/**
	 * Creates a task transaction constraint.
	 * 
	 * @param env
	 *            YFS execution environment.
	 * @param inDoc
	 *            XML document describing the constraint and the Assigned to
	 *            User ID.
	 * @return Returns an XML document describing the created task transaction
	 *         constraint.
	 */
	public Document createUserTranConstraint(YFSEnvironment env, Document inDoc) {

		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YFCElement eRoot = inpDoc.getDocumentElement();
		String active = eRoot.getAttribute("ActiveFlag");
		// A missing or empty ActiveFlag defaults to "Y" before the constraint is stored.
		if (YFCCommon.isVoid(active)) {
			eRoot.setAttribute("ActiveFlag", "Y");
		}
		String sUser = eRoot.getAttribute("AssignedToUserId");
		// AssignedToUserId is required; a void value throws YFS10364 naming the attribute.
		if (YFCCommon.isVoid(sUser)) {
			YFCException ye = new YFCException("YFS10364", "AssignedToUserId");
			throw ye;
		} else {
			try {
				// Only the lookup's exception matters here: an unknown user makes it throw, and
				// the user id is added to the error before rethrowing.
				YCPFactory.getInstance().getUser(ctx, sUser, null);
			} catch (YFCException ye) {
				ye.setAttribute("AssignedToUserId", sUser);
				throw ye;
			}
		}
		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "createUserTranConstraint", inpDoc,
				"createUserTranConstraint");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "createUserTranConstraint", inpDoc);

		return outDoc.getDocument();
	}

	/**
	 * Deletes a task transaction constraint.
	 * 
	 * @param env
	 *            YFS execution environment
	 * @param inDoc
	 *            An XML document containing the task transaction constraint
	 *            information to be deleted.
	 * @return null document
	 */
	public Document deleteUserTranConstraint(YFSEnvironment env, Document inDoc) throws YFSException, RemoteException {

		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		// The entity call's result is discarded and callers always receive null.
		YCPEntityApi.getInstance().invoke(ctx, "deleteUserTranConstraint", inpDoc);
		return null;
	}

	public Document getActivityGroupList(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);

		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

		YCPTemplateManager.getInstance()
				.setEntityTemplate(ctx, "getActivityGroupList", inpDoc, "listBaseActivityGroup");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listBaseActivityGroup", inpDoc);

		// A null result from the entity call is reported as YCP0045 with the full input XML
		// attached.
		if (outDoc == null) {
			YFCException ex = new YFCException("YCP0045");
			ex.setAttribute("Input XML", inpDoc.getString());
			throw ex;
		}

		return outDoc.getDocument();
	}

	public Document getActivityList(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);

		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getActivityList", inpDoc, "listActivity");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listActivity", inpDoc);

		// Unlike the other list calls, a null result is not checked here.
		return outDoc.getDocument();
	}

	public Document getBatchDetails(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);

		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YFCElement rootElem = inpDoc.getDocumentElement();
		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getBatchDetails", inpDoc, "getBatch");
		// A Node in the input overrides any OrganizationCode with the organization that owns that
		// node.
		if (!YFCCommon.isVoid(rootElem.getAttribute("Node"))) {
			String sOrgCode = YFS_Ship_NodeCustomDBHome.getOrganizationFromNode(ctx, rootElem.getAttribute("Node"));
			rootElem.setAttribute("OrganizationCode", sOrgCode);
			if (cat.isDebugEnabled()) {
				cat.debug("input Element after setting Organization :" + rootElem.toString());
			}
		}

		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "getBatch", inpDoc);

		// When no current batch matches, the history entity is tried with the same input before
		// giving up with YCP0045.
		if (outDoc == null) {
			YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getBatchDetails", inpDoc, "getBatchH");
			outDoc = YCPEntityApi.getInstance().invoke(ctx, "getBatchH", inpDoc);
		}

		if (outDoc == null) {
			YFCException ex = new YFCException("YCP0045");
			ex.setAttribute("Input XML", inpDoc.getString());
			throw ex;
		}

		return outDoc.getDocument();
	}

	public Document getBatchList(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);

		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YFCElement rootElem = inpDoc.getDocumentElement();
		// The data filter may return a different element, so rootElem is reassigned and later
		// reads use the filtered root.
		rootElem = YSCDataFilter.addFilter(ctx, rootElem, "getBatchList");

		if (inpDoc == null) {
			YFCException ex = new YFCException("YFS10363");
			ex.setAttribute("Input XML", "");
			throw ex;
		}
		if (!YFCCommon.isVoid(rootElem.getAttribute("Node"))) {
			String sOrgCode = YFS_Ship_NodeCustomDBHome.getOrganizationFromNode(ctx, rootElem.getAttribute("Node"));
			rootElem.setAttribute("OrganizationCode", sOrgCode);
			if (cat.isDebugEnabled()) {
				cat.debug("input Element after setting Organization :" + rootElem.toString());
			}
		}
		YFCDocument outDoc = null;
		// isHistory="Y" switches the listing to the history entity; any other value lists current
		// batches.
		if (inpDoc.getDocumentElement().getBooleanAttribute("isHistory")) {
			YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getBatchList", inpDoc, "listBatchH");
			outDoc = YCPEntityApi.getInstance().invoke(ctx, "listBatchH", inpDoc);
		} else {
			YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getBatchList", inpDoc, "listBatch");
			outDoc = YCPEntityApi.getInstance().invoke(ctx, "listBatch", inpDoc);
		}

		if (outDoc == null) {
			YFCException ex = new YFCException("YCP0045");
			ex.setAttribute("Input XML", inpDoc.getString());
			throw ex;
		}

		return outDoc.getDocument();
	}

	public Document getNextTask(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getNextTask");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext oEnv = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

			YCPTaskScheduler oTaskScheduler = new YCPTaskScheduler();
			YFCDocument outDoc = oTaskScheduler.getNextTask(oEnv, inpDoc);

			return outDoc.getDocument();
		} finally {
			cat.endTimer("getNextTask");
		}
	}

	public Document getTaskDetails(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getTaskDetails");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPTaskManagerImpl oImpl = new YCPTaskManagerImpl();

			YFCElement inRoot = inpDoc.getDocumentElement();

			if (inRoot == null) {
				throw new YFCException("null element");
			}

			YFCDocument outDoc = oImpl.getTaskDetails(ctx, inRoot, "getTaskDetails");

			return outDoc.getDocument();
		} finally {
			cat.endTimer("getTaskDetails");
		}
	}

	public Document getTaskList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getTaskList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCElement rootElem = inpDoc.getDocumentElement();
			// The filtered element is not passed on; getTaskList receives inpDoc and relies on the
			// filter having changed that document.
			rootElem = YSCDataFilter.addFilter(ctx, rootElem, "getTaskList");
			YCPGetTaskList oImpl = new YCPGetTaskList();
			YFCDocument outDoc = oImpl.getTaskList(ctx, inpDoc);

			return outDoc.getDocument();
		} finally {
			cat.endTimer("getTaskList");
		}
	}

	public Document getTaskReferenceList(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);

		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getTaskReferenceList", inpDoc, "listTaskReference");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listTaskReference", inpDoc);

		if (outDoc == null) {
			YFCException ex = new YFCException("YCP0045");
			ex.setAttribute("Input XML", inpDoc.getString());
			throw ex;
		}

		return outDoc.getDocument();
	}

	public Document getTaskSummary(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getTaskSummary");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPTaskSummaryManager oTaskSummaryMgr = new YCPTaskSummaryManager();

			YFCElement inRoot = inpDoc.getDocumentElement();

			if (inRoot == null) {
				throw new YFCException("null element");
			}

			YFCDocument outDoc = oTaskSummaryMgr.getTaskSummary(ctx, inpDoc);

			return outDoc.getDocument();
		} finally {
			cat.endTimer("getTaskSummary");
		}
	}

	public Document getTaskTypeDetails(YFSEnvironment env, Document inDoc) {

		YFSContext oEnv = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YFCElement root = inpDoc.getDocumentElement();
		String sNode = root.getAttribute("Node");
		String sOrganizationCode = root.getAttribute("OrganizationCode");
		String sTaskTypeKey = root.getAttribute("TaskTypeKey");
		// At least one of TaskTypeKey, Node or OrganizationCode must be given; otherwise YCP0097
		// is thrown.
		if (YFCCommon.isVoid(sTaskTypeKey) && YFCCommon.isVoid(sNode) && YFCCommon.isVoid(sOrganizationCode)) {
			YFCException ex = new YFCException("YCP0097");
			ex.setAttribute("OrganizationCode", sOrganizationCode);
			ex.setAttribute("Node", sNode);
			throw ex;
		}
		// The organization and node lookups run only for their side effect of failing on unknown
		// codes; their results are not used.
		if (!YFCCommon.isVoid(sOrganizationCode)) {
			YCPFactory.getInstance().getOrganization(oEnv, sOrganizationCode);
		}
		if (!YFCCommon.isVoid(sNode)) {
			YCPFactory.getInstance().getShipNode(oEnv, sNode);
			// A given Node replaces the caller's OrganizationCode with the node's owning
			// organization, so the two need not agree.
			String sOrgCode = YFS_Ship_NodeCustomDBHome.getOrganizationFromNode(oEnv, sNode);
			root.setAttribute("OrganizationCode", sOrgCode);
			if (cat.isDebugEnabled()) {
				cat.debug("Organization after setting:" + sOrgCode);
			}
		}
		YCPTemplateManager.getInstance().setEntityTemplate(oEnv, "getTaskTypeDetails", inpDoc, "getTaskType");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(oEnv, "getTaskType", inpDoc);

		if (outDoc == null) {
			YFCException ex = new YFCException("YCP0045");
			ex.setAttribute("Input XML", inpDoc.getString());
			throw ex;
		}

		return outDoc.getDocument();

	}

	public Document getTaskTypeList(YFSEnvironment env, Document inDoc) {
		cat.debug("**************************************************************************");
		cat.debug("Inside getTaskTypeList");
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YFCElement root = inpDoc.getDocumentElement();
		String sNode = root.getAttribute("Node");
		String sOrganizationCode = root.getAttribute("OrganizationCode");
		if (cat.isDebugEnabled()) {
			cat.debug("Node:" + sNode + ":Org:" + sOrganizationCode);
		}
		if (!YFCCommon.isVoid(sOrganizationCode)) {
			YCPFactory.getInstance().getOrganization(ctx, sOrganizationCode);
		}
		// As in getTaskTypeDetails, a Node overrides OrganizationCode; with neither given, the
		// list is not narrowed by either.
		if (!YFCCommon.isVoid(sNode)) {
			YCPFactory.getInstance().getShipNode(ctx, sNode);
			String sOrgCode = YFS_Ship_NodeCustomDBHome.getOrganizationFromNode(ctx, sNode);
			root.setAttribute("OrganizationCode", sOrgCode);
			if (cat.isDebugEnabled()) {
				cat.debug("Organization after setting:" + sOrgCode);
			}
		}
		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getTaskTypeList", inpDoc, "listTaskType");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listTaskType", inpDoc);

		if (outDoc == null) {
			YFCException ex = new YFCException("YCP0045");
			ex.setAttribute("Input XML", inpDoc.getString());
			throw ex;
		}

		return outDoc.getDocument();
	}

	public Document getUserConstraintDetails(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getUserConstraintDetails");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}
		try {
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPUserConstraints oUserConstraints = new YCPUserConstraints();
			// The environment is cast directly rather than through getContext, so it must already
			// be a YFSContext.
			YFCDocument outDoc = oUserConstraints.getUserConstraintDetails((YFSContext) env, inpDoc);

			return outDoc.getDocument();
		} finally {
			cat.endTimer("getUserConstraintDetails");
		}
	}

	public Document getUserConstraintList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getUserConstraintList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}
		try {
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPUserConstraints oUserConstraints = new YCPUserConstraints();
			YFCDocument outDoc = oUserConstraints.getUserConstraintList((YFSContext) env, inpDoc);

			return outDoc.getDocument();
		} finally {
			cat.endTimer("getUserConstraintList");
		}
	}

	/**
	 * Returns the details of a task transaction constraint.
	 * 
	 * @param env
	 *            YFS execution environment.
	 * @param inDoc
	 *            An XML document describing a specific task transaction
	 *            constraint.
	 * @return An XML document describing the task transaction constraint details
	 */
	public Document getUserTranConstraintDetails(YFSEnvironment env, Document inDoc) {

		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getUserTranConstraintDetails", inpDoc,
				"getUserTranConstraint");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "getUserTranConstraint", inpDoc);
		// A missing constraint throws YCP0045 with the table name instead of the input XML.
		if (outDoc != null) {
			return outDoc.getDocument();
		}

		YFCException e = new YFCException("YCP0045");
		e.setAttribute("TableName", YFS_User_Tran_ConstraintsDBHome.getInstance().getTableName());
		throw e;

	}
}
