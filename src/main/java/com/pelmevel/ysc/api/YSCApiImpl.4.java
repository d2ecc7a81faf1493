package com.pelmevel.ysc.api;
import com.pelmevel.shared.dbclasses.YFS_CustomerDBHome;
import com.pelmevel.shared.dbclasses.YFS_TaskDBHome;
import com.pelmevel.shared.dbi.YFS_Customer;
import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.task.YCPActivityGroupProxyInterface;
import com.pelmevel.shared.ycp.task.YCPApplicationProxyInterface;
import com.pelmevel.shared.ycp.task.YCPTaskInterfaceHandler;
import com.pelmevel.shared.ysc.YSCConstants;
import com.pelmevel.shared.ysc.YSCLiterals;
import com.pelmevel.shared.ysc.struct.YSCDocumentStruct;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.business.participant.YCPCustomerManager;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.ycp.customdb.YFS_User_ActivityCustomDBHome;
import com.pelmevel.ycp.em.server.YCPBatchManager;
import com.pelmevel.ycp.em.server.YCPLockTask;
import com.pelmevel.ycp.em.server.YCPTaskManagerImpl;
import com.pelmevel.ycp.japi.ue.YCPBeforeTaskCompletionUE;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSUserExitHelper;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;
import com.pelmevel.yfs.japi.YFSUserExitException;
import java.rmi.RemoteException;

import org.w3c.dom.Document;

/**
 * Entry point for task, batch, activity, constraint and customer APIs; each method wraps its input
 * with YFCDocument and delegates to a manager, entity API or custom DB home.
 */
public class YSCApiImpl implements YSCLiterals, YSCConstants {
    private static YFCLogCategory cat = YFCLogCategory.instance(YSCApiImpl.class);

    /**
     * API used to get all the constraints defined by Users
     */
    public Document getUserTranConstraintList(YFSEnvironment env, Document inDoc) {
        YFSContext ctx = getContext(env);

        YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
      
        YCPTemplateManager.getInstance().setEntityTemplate(ctx,
                "getUserTranConstraintList", inpDoc, "listUserTranConstraint");
		
        YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
                "listUserTranConstraint", inpDoc);

        return outDoc.getDocument();
   }

	/**
	 * Marks tasks Available/Unavailable for user depending on input.
	 * 
	 * @param inXMLDoc -- input xml with the following attributes.
	 * 	<UserId> -- user for which tasks are to be marked.
	 * 	<OrganizationCode> -- required if UserId is not specified, and for
	 * 	  clearing the aisle or auto user constraints of a user.
	 * optional
	 * 	<TasksAvailable> -- defaults to Y.
	 *  <ClearAisleForUser> -- set to Y to clear the user's presence.
	 *  <ClearAutoUserConstraints> -- defaults to N, set to Y to clear the
	 *    user's auto constraints.
	 *  <ApplicationId> -- defaults to WMS.
	 * @return nothing.
	 */
	public Document markTaskAvailability(YFSEnvironment env, Document inXMLDoc){
		cat.beginTimer("markTaskAvailability");
		if(cat.isVerboseEnabled()){cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inXMLDoc));
		}
		try	{
			YFSContext oEnv = (YFSContext)getContext(env);

			YFCDocument inpDoc = YFCDocument.getDocumentFor(inXMLDoc);
			
			YFCElement inpDocElem = null;

			if(inpDoc != null)
				inpDocElem = inpDoc.getDocumentElement();

			if((inpDoc == null) || (inpDocElem == null))
				throw new YFCException("YCP0073");

			String sUserID = inpDocElem.getAttribute("UserId") ;
			String sOrganizationCode = inpDocElem.getAttribute("OrganizationCode");
			boolean bAvailability = inpDocElem.getBooleanAttribute("TasksAvailable", true);

			// A non-void UserId takes priority: availability is set only for that user, and
			// OrganizationCode just scopes the optional clear steps.
			if(!YFCObject.isVoid(sUserID)){
				YFS_User_ActivityCustomDBHome.getInstance().setTaskAvailabilityForUser(
						oEnv, sUserID, bAvailability);

				// Clearing aisle presence needs both the flag and an OrganizationCode; without the
				// code the flag is ignored silently.
				boolean bClearAisleForUser = inpDocElem.getBooleanAttribute("ClearAisleForUser");

				if(bClearAisleForUser && !YFCObject.isVoid(sOrganizationCode)){
					YCPTaskInterfaceHandler handler = new YCPTaskInterfaceHandler();  
					YCPApplicationProxyInterface o = handler.getApplicationProxyClass(getApplicationId(inpDoc));
					// An application with no proxy class registered skips the clearing with no
					// error.
					if(o != null) o.clearUserPresence(oEnv, sOrganizationCode, sUserID);
				}

				// The default is written out so that a missing attribute leaves auto constraints
				// in place.
				boolean bCleanAutoUserConstraints = inpDocElem.getBooleanAttribute("ClearAutoUserConstraints", false);

				if(bCleanAutoUserConstraints && !YFCObject.isVoid(sOrganizationCode)){
					YCPTaskInterfaceHandler handler = new YCPTaskInterfaceHandler();
					YCPApplicationProxyInterface o = handler.getApplicationProxyClass(getApplicationId(inpDoc));
					if(o != null) o.clearAutoUserConstraints(oEnv, sOrganizationCode, sUserID);
				}
			}
			else{
				// Without a UserId the call works organization-wide, so a void OrganizationCode is
				// rejected with YCP0073.
				if(YFCObject.isVoid(sOrganizationCode)){
					throw new YFCException("YCP0073");
				}
				YFS_User_ActivityCustomDBHome.getInstance().setTaskAvailabilityForOrganization(oEnv, sOrganizationCode, bAvailability);
			}

			// Always returns null; the callers only see side effects.
			return(null);
		}
		finally{
			cat.endTimer("markTaskAvailability");
		}
	}

    private String getApplicationId(YFCDocument inDoc) {
        YFCElement root = inDoc.getDocumentElement();
        String applicationId = root.getAttribute("ApplicationId");
        // A missing or empty ApplicationId falls back to WMS, so proxy lookups never get a void
        // id.
        if(YFCCommon.isVoid(applicationId)) applicationId = "WMS";
        return applicationId;
    }

	public Document modifyUserTranConstraint(YFSEnvironment env, Document inDoc) throws YFSException, RemoteException {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YFCElement eRoot = inpDoc.getDocumentElement();       
		String sUser = eRoot.getAttribute("AssignedToUserId");
		
		// Without an assigned user the call fails early with YFS10364, before any lookup.
		if(YFCCommon.isVoid(sUser)) {
		    YFCException ye = new YFCException("YFS10364", "AssignedToUserId");
		    throw ye;
		}
		
		try {
		    // Called only to check that the user exists; the returned user is not used.
		    YCPFactory.getInstance().getUser(ctx, sUser, null);
		}
		catch(YFCException ye) {
		    // The failing user id is put on the exception so the caller sees which
		    // AssignedToUserId was not found.
		    ye.setAttribute("AssignedToUserId", sUser);
		    throw ye;
		}
		YCPTemplateManager.getInstance().setEntityTemplate(ctx,
		        "modifyUserTranConstraint", inpDoc, "modifyUserTranConstraint");
		
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
		        "modifyUserTranConstraint", inpDoc);		
		return outDoc.getDocument();
	}

	/**
     * This API is called to register the completion of a batch.
     * @param env
     * @param inDoc
     * @return Document
     */
	public Document registerBatchCompletion(YFSEnvironment env, Document inDoc){
		cat.beginTimer("registerBatchCompletion");
		if(cat.isVerboseEnabled()){cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}

		try{
		    YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		    
		    YCPBatchManager oImpl = new YCPBatchManager();
		    
		    YFCElement inRoot = inpDoc.getDocumentElement();
			// An empty document is rejected before the batch manager sees it.
			if(inRoot == null) {
                throw new YFCException("null element");
            }
		    
		    // env is cast straight to YFSContext instead of going through getContext, so a
		    // different environment type fails here with ClassCastException.
		    YFCDocument outDoc = oImpl.registerBatchCompletion((YFSContext) env, inpDoc);
		    
		    return outDoc.getDocument();
		}
		finally {
			cat.endTimer("registerBatchCompletion");
		}
    }
    
    /**
	 * This API is called to register task completion against a task.
	 * 
	 * @param env
	 * @param inDoc xml with the following attributes.
	 * 	<TaskKey> -- (if TaskId is not specified)
	 *  <TaskId> -- (if TaskKey is not specified)
	 * @return output xml from the task manager.
	 */
	public Document registerTaskCompletion(YFSEnvironment env, Document inDoc){
		// The timer starts before the extension hook, but the try/finally starts later, so a veto
		// or an error before the try leaves the timer open.
		cat.beginTimer("registerTaskCompletion");
        
        YSCDocumentStruct docStruct = new YSCDocumentStruct(YFCDocument.getDocumentFor(inDoc));
        YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
        // Extensions may clear the proceed flag on docStruct; this runs before any timing log or
        // task lookup, so a veto costs no database work.
        epr.invokeExtensions(getContext(env),
                "com.pelmevel.ysc.ep.beforeRegisterTaskCompletionEP", docStruct);
        
        // A veto is reported with the activity group and enterprise code that the extensions put
        // on docStruct.
        if(!docStruct.isCanProceed()) {
            YFCException e = new YFCException("YSC80_0009");
            e.setAttribute("ActivityGroupId", docStruct.getActivityGroupId());
            e.setAttribute("EnterpriseCode", docStruct.getECode());
            throw e;
        }
		
        if(cat.isVerboseEnabled()){cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}
        
		try	{
			YFSContext oEnv = (YFSContext)getContext(env);
			
			// enterprise code of the task, used to look up the user exit
			String eCode = "";
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCElement taskElement = inpDoc.getDocumentElement();
			
			if (cat.isDebugEnabled())cat.debug("YCPBeforeTaskCompletionUE: Task Element" + taskElement);
			// TaskKey wins over TaskId when both are given; the key is a primary-key select, while
			// TaskId needs a WHERE query.
			if (taskElement.hasAttribute("TaskKey") && !YFCObject.isNull(taskElement.getAttribute("TaskKey"))) {
				YFS_Task eTask = YFS_TaskDBHome.getInstance().selectWithPK(oEnv,taskElement.getAttribute("TaskKey"));
				eCode = YFCObject.isNull(eTask) ? "" : eTask.getEnterprise_Key();
			}
			else if (taskElement.hasAttribute("TaskId")  && !YFCObject.isNull(taskElement.getAttribute("TaskId"))){
				PLTQueryBuilder oPLT = new PLTQueryBuilder();
				oPLT.appendWHERE().appendString("TASK_ID", "=", taskElement.getAttribute("TaskId"));
				YFS_Task eTask = YFS_TaskDBHome.getInstance().selectWithWhere(oEnv, oPLT);
				eCode = YFCObject.isNull(eTask) ? "" : eTask.getEnterprise_Key();
			}
			if (cat.isDebugEnabled())cat.debug("YCPBeforeTaskCompletionUE: Enterprise Code" + eCode);
			try {
				// The user exit runs before the task manager, so an exception it throws stops the
				// completion from being registered.
				YCPBeforeTaskCompletionUE ue = (YCPBeforeTaskCompletionUE) YFSUserExitHelper.getUserExit(oEnv, eCode, "ycp.ue.beforeRegisterTaskCompletion.class");
				cat.debug("Calling YCPBeforeTaskCompletionUE ");
				if(ue != null) {
					// Any implementation returned here is assumed to also be a YSCUserExitProxy;
					// otherwise this cast throws ClassCastException.
					YSCUserExitProxy proxy = (YSCUserExitProxy)ue;
					proxy.setDefaultErrorCode("YCP0053");
					cat.debug("User Exit Implememted..... ");
					// The user exit gets the raw DOM input, not the wrapped copy, and it is called
					// before inpDoc is passed on.
					ue.beforeRegisterTaskCompletion(oEnv.getEnvironment(),inDoc);
				}
			} 
			catch (YFSUserExitException e) {
				// The user-exit failure is rethrown as a YFCException that keeps the original as
				// its cause and names the exit class.
				YFCException ex = new YFCException(e,e.getMessage());
				ex.setAttribute("UserExit: ", "ycp.ue.beforeRegisterTaskCompletion.class");
				throw ex;
			}
			
			YCPTaskManagerImpl oImpl = new YCPTaskManagerImpl();

			YFCDocument outDoc	= oImpl.registerTaskCompletion(oEnv, inpDoc);

			if(outDoc == null)
				return(null);
			else
				return(outDoc.getDocument());
		}
		finally{
			cat.endTimer("registerTaskCompletion");
		}
	}

	/**
	 * This API is called to register task in progress against a task.
	 *
     * @param env  - represents the environment context available for an API.
     * @param inDoc - represents the taskID that is to be started
     * @return output xml from the task manager, or null.
     */
	public Document registerTaskInProgress(YFSEnvironment env, Document inDoc){
		YSCDocumentStruct docStruct;
		cat.beginTimer("registerTaskInProgress");
		// Context setup and the extension hook run outside the try, so their exceptions skip
		// endTimer as well.
		YFSContext oEnv = (YFSContext)getContext(env);
		YFCDocument inputDoc = YFCDocument.getDocumentFor(inDoc);
		YFCElement inElem = inputDoc.getDocumentElement();		
		docStruct = new YSCDocumentStruct(YFCDocument.getDocumentFor(inDoc));
        YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
        epr.invokeExtensions(getContext(env),
                "com.pelmevel.ysc.ep.beforeRegisterTaskInProgressEP", docStruct);
        
        if(!docStruct.isCanProceed()) {
            YFCException e = new YFCException("YSC80_0009");
            e.setAttribute("ActivityGroupId", docStruct.getActivityGroupId());
            e.setAttribute("EnterpriseCode", docStruct.getECode());
            throw e;
        }
		PLTQueryBuilder oPLT = new PLTQueryBuilder();
		// A missing TaskId attribute is passed to the query unchanged; the select result is
		// discarded and the call only runs the lookup.
		oPLT.appendWHERE().appendString("TASK_ID", "=", inElem.getAttribute("TaskId"));
		YFS_TaskDBHome.getInstance().selectWithWhere(oEnv, oPLT);		

		if(cat.isDebugEnabled()){
			cat.debug("API registerTaskInProgress input element "+inElem.toString());
		}

		if(cat.isVerboseEnabled()){			
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}

		try	{
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

			YCPTaskManagerImpl oImpl = new YCPTaskManagerImpl();

			YFCDocument outDoc = oImpl.registerTaskInProgress(oEnv, inpDoc);

			if(outDoc == null)
				return(null);
			else
				return(outDoc.getDocument());
		}
		finally{
			cat.endTimer("registerTaskInProgress");
		}
	}


	/**
     * This function is called to reject a group of tasks.
     * @param  env - represents the environment context available for an API.
     * @param  inDoc
     * @return xml from the task lock manager.
     */
	public Document rejectTasks(YFSEnvironment env, Document inDoc){
		cat.beginTimer("rejectTasks");
		if(cat.isVerboseEnabled()){
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}

		try	{
			YFSContext oEnv = (YFSContext)getContext(env);

			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

			YCPLockTask oLockTask = new YCPLockTask();

			// Forced on every reject call, overriding any value the caller gave, so manually
			// assigned users stay on rejected tasks.
			inpDoc.getDocumentElement().setAttribute("RetainUserIfManuallyAssigned", "Y");
			YFCDocument outDoc = oLockTask.rejectTasks(oEnv, inpDoc);
			return(outDoc.getDocument());
		}
		finally{
			cat.endTimer("rejectTasks");
		}
	}


	/**
	 * This function will throw an exception if the task type is not available
	 * for creation of tasks.
 	 */
	private void validateTaskType(YFSContext oCtx, YFS_Task oTask) {
		String sBaseActivityGroup = oTask.getActivity_Group_Id();
    
		YCPTaskInterfaceHandler handler = new YCPTaskInterfaceHandler();
		YCPActivityGroupProxyInterface oAct = handler.getActivityGroupProxyClass(oTask.getActivity_Group_Id());

		// The activity group decides whether this task type can be created; a false result is
		// reported with the task type and base activity group.
		boolean valid = oAct.validateTaskForCreateTask(oCtx, oTask);

		if(!valid){
			YFCException ex = new YFCException("YCP0194");
			ex.setAttribute("TaskType", oTask.getTask_Type());
			ex.setAttribute("ActivityGroupId", sBaseActivityGroup);
			throw ex;
		}
	}
	
	public Document getActivityDetails(YFSEnvironment env, Document inDoc) {
        YFSContext ctx = getContext(env);
        YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
        YCPTemplateManager.getInstance().setEntityTemplate(ctx,
                "getActivityDetails", inpDoc, "ActivityType");
        YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
                "ActivityType", inpDoc);
        // A null entity result is passed through as null and not dereferenced.
        if (outDoc != null) {
            return outDoc.getDocument();
        } else {
            return null;
        }
    }

	public Document modifyActivity(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
        YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
        YCPTemplateManager.getInstance().setEntityTemplate(ctx, "modifyActivity",
                inpDoc, "modifyActivity");
        YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "modifyActivity",
                inpDoc);
		return outDoc.getDocument();
	}

	public Document createActivity(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "createActivity",
				inpDoc, "createActivity");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "createActivity",
		        inpDoc);
		return outDoc.getDocument();
	}

	public Document deleteActivity(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
        YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
        YCPTemplateManager.getInstance().setEntityTemplate(ctx, "deleteActivity",
                inpDoc, "deleteActivity");
        YCPEntityApi.getInstance().invoke(ctx, "deleteActivity", inpDoc);
        // Delete returns nothing; the entity API result is discarded.
        return null;
	}

	public Document undoBatch(YFSEnvironment env, Document inDoc) {
	    cat.beginTimer("undoBatch");
        if(cat.isVerboseEnabled()){cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
        }

        try{
            YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
            
            YCPBatchManager oImpl = new YCPBatchManager();
            
            YFCElement inRoot = inpDoc.getDocumentElement();
            if(inRoot == null) {
                throw new YFCException("null element");
            }
            
            YFCDocument outDoc = oImpl.undoBatch((YFSContext) env, inpDoc);
            
            return outDoc.getDocument();
        }
        finally {
            cat.endTimer("undoBatch");
        }
    }
	
	public Document createCustomer(YFSEnvironment env, Document inDoc) {
        cat.beginTimer("createCustomer");
        if(cat.isVerboseEnabled()){cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
        }

        try{
        	YFSContext ctx = getContext(env);
        	     	
        	YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);     
			YFCDocument outDoc = YCPCustomerManager.createCustomer(ctx,inpDoc); 
        	return outDoc.getDocument();
        }
        finally {
            cat.endTimer("createCustomer");
        }
    }
	
	public Document modifyCustomer(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("modifyCustomer");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));

		try {       	
			YFSContext ctx = getContext(env);

			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFS_Customer oCustomer = YFS_CustomerDBHome.getInstance().selectWithKey(ctx, inpDoc.getDocumentElement());			
			// The not-found helper is expected to throw; if it returned, readXML below would be
			// called on a null customer.
			if (oCustomer == null)
				YCPCustomerManager.throwCustomerNotFoundError(inpDoc.getDocumentElement());
	        // The template has to be set before readXML overwrites the loaded record, because
	        // tmpElem later shapes the output built by getXML.
	        YFCElement tmpElem = YCPTemplateManager.getInstance().setEntityTemplate(ctx,
	                "modifyCustomer", inpDoc, "modifyCustomer");			
			// Input attributes are laid over the stored customer, so attributes left out of the
			// input keep their stored values.
			oCustomer.readXML(inpDoc.getDocumentElement());
			// The root-customer relation is refreshed after the new values are read and before
			// manageCustomer saves the record.
			oCustomer.updateRootCustomerRelation(ctx);
			YCPCustomerManager.manageCustomer(ctx, oCustomer);	
			//complete the action by formatting the output
			YFCDocument outDoc = YFCDocument.createDocument();
	        YFCElement elemCustomer  = oCustomer.getXML(outDoc, tmpElem);
	        outDoc.appendChild(elemCustomer);
	        return outDoc.getDocument();
		} finally {
			cat.endTimer("modifyCustomer");
		}
	}
	
	public Document deleteCustomer(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("deleteCustomer");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			// Input shape is checked before validatebeforeDelete, so a request without a usable
			// key fails with YCP0073 and never reaches the existence check.
			validateDeleteCustomer( ctx,inpDoc);
			
			if (!YCPCustomerManager.validatebeforeDelete(ctx, inpDoc)) {
				YFCException ex = new YFCException("YCP0165", "customer does not exist");
				throw ex;
			}
			YFS_Customer oCustomer = YFS_CustomerDBHome.getInstance().selectWithKey(ctx, inpDoc.getDocumentElement());
			// The customer is marked for deletion here and removed by manageCustomer, so that call
			// must follow this one.
			oCustomer.setDBAction("Delete");
			YCPCustomerManager.manageCustomer(ctx, oCustomer);	
		} finally {
			cat.endTimer("deleteCustomer");
		}
		return null;
	}
	
	private void validateDeleteCustomer(YFSContext oCtx, YFCDocument oInDoc) {
		cat.beginTimer("validateDeleteCustomer");
		try {
			if (cat.isVerboseEnabled())
				cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));

			validateCustomerInputXML(oCtx, oInDoc);

			// Passes only with a CustomerKey, or with both CustomerID and OrganizationCode; a
			// CustomerID alone, or an OrganizationCode alone, is rejected with YCP0073.
			if (YFCUtils.isVoid(oInDoc.getDocumentElement().getAttribute("CustomerKey")) && ((YFCUtils.isVoid(oInDoc.getDocumentElement().getAttribute("CustomerID")) || (YFCUtils.isVoid(oInDoc.getDocumentElement().getAttribute("OrganizationCode")))))) {
				throw new YFCException("YCP0073", "Either Customer Key or Both Customer ID and Organization Code must be specified");
			}
		} finally {
			// endTimer here depends on the timer-enabled flag, unlike the other methods, which
			// always close their timer.
			if (YFCLogUtil.isTimerEnabled())
				cat.endTimer("validateDeleteCustomer");
		}
	}
}
