/*
 * Builds productivity task records for completed warehouse work and completes them at once. The
 * sources are receipts and receipt lines, shipment containers with their manifest or load, work
 * order activities, logged productivity and batches. Each entry overload fills a YFS_Task from its
 * source, usually checks that the node's real-time DCM flag is "Y", and sets the activity code
 * from the transaction. It then hands the task to createAndCompleteTask(YFS_Task), which resolves
 * the task type, fills common fields, checks the user and task type, and then creates and
 * completes the task. Container paths also record the transaction's activity on the container
 * afterwards, and every call shares the context given to the constructor.
 */
package com.pelmevel.ycp.em.server;

import com.pelmevel.shared.dbclasses.YFS_TaskDBHome;
import com.pelmevel.shared.dbclasses.YFS_Task_TypeDBHome;
import com.pelmevel.shared.dbi.YFS_Batch;
import com.pelmevel.shared.dbi.YFS_Load;
import com.pelmevel.shared.dbi.YFS_Manifest;
import com.pelmevel.shared.dbi.YFS_Receipt_Header;
import com.pelmevel.shared.dbi.YFS_Receipt_Line;
import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Container;
import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.shared.dbi.YFS_Task_Type;
import com.pelmevel.shared.dbi.YFS_Transaction;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.dbi.YFS_Work_Order;
import com.pelmevel.shared.dbi.YFS_Work_Order_Activity;
import com.pelmevel.shared.dbi.YFS_Work_Order_Activity_Dtl;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.struct.YCPBatchForTaskStruct;
import com.pelmevel.shared.ycp.struct.YCPTaskFromContainerStruct;
import com.pelmevel.shared.ycp.struct.YCPTaskReceiptLineStruct;
import com.pelmevel.shared.ycp.struct.YCPTaskWorkOrderActivityDetailStruct;
import com.pelmevel.shared.ydm.YDMFactory;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.ycp.japi.ue.YCPDetermineTaskTypeUE;
import com.pelmevel.ycp.wf.server.YFSWorkFlowManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSUserExitHelper;
import com.pelmevel.yfs.japi.YFSUserExitException;
import com.pelmevel.ysc.api.YSCUserExitProxy;

import java.util.Iterator;
import java.util.List;

public class YCPCreateAndCompleteTask 
{
	/**
	 * Shared by all instances; debug and verbose messages are only built when the matching level
	 * is enabled.
	 */
	private static YFCLogCategory cat = YFCLogCategory.instance(YCPCreateAndCompleteTask.class);

	/**
	 * Context used for every user lookup, query, user exit and extension call; it is set once by
	 * the constructor and never replaced.
	 */
	YFSContext oEnv = null;

	public YCPCreateAndCompleteTask(YFSContext oEnv) 
	{
		this.setContext(oEnv);
	}
	
	/**
	 * Assigns the task to the context user and gives empty start or end stamps the current time.
	 * Because one date object fills both, a task with neither stamp has zero duration. Stamps
	 * already set by the caller, such as work order times, are kept.
	 */
	private void fillCommonFields(
		YFS_Task oTask) 
	{
		YFCDate oDate = new YFCDate();

		// Always overwrites any user already on the task; createAndCompleteTask(YFS_Task) later
		// needs this id to load the user record.
		oTask.setAssigned_To_User_Id(oEnv.getUserId());
		
		if ( YFCObject.isVoid(oTask.getStart_Time_Stamp()) )
			oTask.setStart_Time_Stamp(oDate);
		if ( YFCObject.isVoid(oTask.getEnd_Time_Stamp()) )
			oTask.setEnd_Time_Stamp(oDate);

		// Priorities outside 1..4 fall back to 3
		long taskPriority = oTask.getTask_Priority();
		if (taskPriority != 3L && 
	    		taskPriority != 1L && 
	    		taskPriority != 2L &&
	    		taskPriority != 4L )
				oTask.setTask_Priority(3L);
	}
	
	/**
	 * Resolves the node from the container first and falls back to looking up sNode. The
	 * organization code is set only when a node is found. Enterprise, container number and
	 * container key are always copied, and shipment references are copied only for a shipment
	 * container that has a shipment.
	 */
	private void fillTaskFromContainer(
		YFS_Task oTask,
		YFS_Shipment_Container oShipmentContainer,
		String sNode) 
	{
		YFS_Ship_Node oNode = oShipmentContainer.getShipnode();
		if ( oNode == null && YFCObject.isVoid(sNode) == false )
		{
			oNode = YCPFactory.getInstance().getShipNode(oEnv, sNode);
		}
		if (oNode != null)
		{
			// This organization code is what the task type queries later filter on, so a container
			// with no node and no sNode gives a task with no organization.
			oTask.setOrganization_Code(oNode.getShip_Node());			
			// If YCP integration with DCM is turned ON, 
			// let extensions fill additional fields
			if ( IsDCMIntegrationRealTime(oNode.getDcm_Integration_Real_Time()) == true )
			{
				YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
	            YCPTaskFromContainerStruct oStruct = new YCPTaskFromContainerStruct();
	            oStruct.setContainer(oShipmentContainer);
	            oStruct.setTask(oTask);
	            // Extensions get the container and task together; the setters below apply to
	            // whatever task the struct holds afterwards.
	            epr.invokeExtensions(oEnv, "com.pelmevel.ycp.ep.fillTaskFromContainer", oStruct);
	            oTask = oStruct.getTask();
			}				
		}
		oTask.setEnterprise_Key(oShipmentContainer.getEnterprise_Code());
		oTask.setContainer_No(oShipmentContainer.getContainer_No());
		oTask.setShipment_Container_Key(oShipmentContainer.getShipment_Container_Key());
		// Containers without a shipment leave order, release, carrier and manifest fields unset,
		// so the task carries only container-level references.
		if ( oShipmentContainer.isShipmentContainer() && oShipmentContainer.getShipment() != null )
		{
			oTask.setRelease_No(oShipmentContainer.getShipment().getRelease_No());
			oTask.setOrder_No(oShipmentContainer.getShipment().getOrder_No());
			oTask.setOrder_Header_Key(oShipmentContainer.getShipment().getOrder_Header_Key());
			oTask.setOrder_Release_Key(oShipmentContainer.getShipment().getOrder_Release_Key());
			oTask.setShipment_No(oShipmentContainer.getShipment().getShipment_No());
			oTask.setShipment_Key(oShipmentContainer.getShipment().getShipment_Key());
			oTask.setScac(oShipmentContainer.getShipment().getScac());
			oTask.setBol_No(oShipmentContainer.getShipment().getBol_No());
			oTask.setTrailer_No(oShipmentContainer.getShipment().getTrailer_No());
			oTask.setManifest_No(oShipmentContainer.getShipment().getManifest_No());
		}
	}

	/**
	 * Looks up the transaction and records its activity code on the container, using the task's
	 * node key and source location. An empty transaction id, or a transaction with no activity
	 * code, records nothing. Callers run this after task completion so that node and location are
	 * final.
	 */
	private void registerContainerActivityCompletion(
		String sTransactionId,
		YFS_Shipment_Container oShipmentContainer,
		YFS_Task oTask)
	{
		if ( YFCObject.isVoid(sTransactionId) == false )
		{
			YFS_Transaction oTran = YFSWorkFlowManager.getTransaction(oEnv, sTransactionId);
			if ( YFCObject.isVoid(oTran.getActivity_Code()) == false)
				oShipmentContainer.recordActivity(oTran.getActivity_Code(), oTask.getNode_Key(), oTask.getSource_Location_Id(), null);
		}

	}
	
	/**
	 * Calls the determineTaskType user exit configured for the organization and returns its
	 * TaskType attribute. It returns an empty string when no exit is configured, which callers
	 * treat as the signal to fall back to the activity lookup. An exit failure is rethrown as a
	 * YFCException tagged with the exit name.
	 */
	public String getTaskTypeFromUE(
		String sUserId,
		String sActivityCode,
		String sOrganizationCode) 
	{
		String sTaskType = "";
		YFCDocument inDoc = YFCDocument.createDocument("TaskType");
		YFCElement inElem = inDoc.getDocumentElement();
		inElem.setAttribute("Loginid",sUserId);
		inElem.setAttribute("ActivityCode",sActivityCode);
		inElem.setAttribute("OrganizationCode",sOrganizationCode);
		try 
		{
			if (cat.isDebugEnabled()) {
				cat.debug("YCPDetermineTaskTypeUE: Enterprise Code passed in the method: "+sOrganizationCode);
			}
			YCPDetermineTaskTypeUE oUe = (YCPDetermineTaskTypeUE) YFSUserExitHelper.getUserExit(oEnv, sOrganizationCode, "ycp.ue.determineTaskType.class");
			if (oUe != null) {
				((YSCUserExitProxy) oUe).setDefaultErrorCode("ycp.ue.determineTaskType.class");
				// The exit gets and returns a DOM document; only the root element's TaskType
				// attribute is read.
				YFCDocument outDoc = YFCDocument.getDocumentFor(oUe.determineTaskType(oEnv.getEnvironment(), inDoc.getDocument()));
				YFCElement outElem = outDoc.getDocumentElement();
				sTaskType = outElem.getAttribute("TaskType");
			}
		} catch (YFSUserExitException e) {
			YFCException ex = new YFCException(e, e.getMessage());
			ex.setAttribute("UserExit", "ycp.ue.determineTaskType.class");
			throw ex;
		}

		return sTaskType;
	}	
	
	public YFS_Task createAndCompleteTask(
		YFS_Task oTask) 
	{
		if (oTask != null) 
		{
    		// If no task type is set, ask the user exit first,
    		// then fall back to the activity's task type
    		if (YFCObject.isVoid(oTask.getTask_Type()) ) 
    		{
    			YFCDocument inDoc = YFCDocument.createDocument("TaskType");
                YFCElement inElem = inDoc.getDocumentElement();
                inElem.setAttribute("Loginid",oTask.getAssigned_To_User_Id());
                inElem.setAttribute("ActivityCode",oTask.getActivityCode());
                // The enterprise key is passed as the organization, so the exit is chosen per
                // enterprise rather than per node.
                String sTaskType = getTaskTypeFromUE(oTask.getAssigned_To_User_Id(),oTask.getActivityCode(),oTask.getEnterprise_Key());
            	if (!YFCObject.isVoid(sTaskType)) 
            	{
            		oTask.setTask_Type(sTaskType);
            	} else 
            	{
            		// Falls back to the task type row matching the activity code and the task's
            		// organization code, so the organization must already be set here.
            		setTaskTypeForActivity(oTask.getActivityCode(),oTask);
            	}
    		} 
    		
			// Runs after type resolution and overwrites the assigned user with the context user,
			// which the checks below depend on.
			fillCommonFields(oTask);
			
			YFCDocument oDoc = YFCDocument.createDocument(YFS_TaskDBHome.getInstance().getXMLName());
			YFCElement template = oDoc.getDocumentElement();
			template.createChild("TaskReferences");
			template.createChild("Inventory");
		
			// A context without a user id ends here and the task is returned without being
			// created.
			if (oTask.getAssigned_To_User_Id() == null) {
				if (cat.isDebugEnabled()) {
					cat.debug("returning without creating task as user information is not available: " + 
						oEnv.getUserId() + " | " + oEnv.getUserID());
				}
				return oTask;
			}
										
			YFS_User oUser = null;
			String sLoginID = oTask.getAssigned_To_User_Id();

			if (YFCObject.isVoid(sLoginID) == false) {
				oUser = YSCFactory.getInstance().getUser(getContext(), sLoginID, false);
			}
			
			// The user must resolve through the factory lookup; otherwise nothing is created.
			if (oUser == null) {				
				if (cat.isDebugEnabled()) {
					cat.debug("returning without creating task as user information from db/cache not available: " + 
						oEnv.getUserId() + " | " + oEnv.getUserID());
				}
				return oTask;
			}				
				
			YFCDocument oTaskTypeDoc = YFCDocument.createDocument(YFS_Task_TypeDBHome.getInstance().getXMLName());
			YFCElement oTaskTypeElement = oTaskTypeDoc.getDocumentElement();
			// Reaching this with no type means neither the user exit, nor the activity lookup, nor
			// the caller supplied one.
			if(YFCObject.isVoid(oTask.getTask_Type())){
				if (YFCLogUtil.isVerboseEnabled()) {
	    			cat.verbose("There is no Activity Code hence no task is created"); 
				}
				return oTask;			
			}
			oTaskTypeElement.setAttribute("TaskType", oTask.getTask_Type());
			oTaskTypeElement.setAttribute("OrganizationCode", oTask.getOrganization_Code());
			
	 		// Matches on both task type and organization; the unlimited row count lets every match
	 		// come back so the count can be checked.
	 		String sWhereClause = " WHERE " + YFS_Task_TypeDBHome.getInstance().getWhereClause(oTaskTypeElement);
			List oTaskTypeList = YFS_Task_TypeDBHome.getInstance().listWithWhere(oEnv, sWhereClause, Integer.MAX_VALUE);
	 		// Exactly one match is required. For example, if the same type is defined twice for
	 		// the organization, the list has two rows and no task is created.
	 		if(oTaskTypeList.size() == 1){
				YFS_Task_Type oTaskType = (YFS_Task_Type)oTaskTypeList.get(0);
				if(!YFCObject.isVoid(oTaskType.getProductivity_Type()))    
				{	
					// Creation comes before completion, so completion is registered on the task
					// just created; a task type without a productivity type creates nothing.
					oTask.createTask();
	                if(oTask != null){
	               		oTask.registerTaskCompletion();
					}
				}else{
					if (YFCLogUtil.isVerboseEnabled()) {
		    			cat.verbose("There is no Productivity type for this Task Type hence no task is created");
					}
				}
			}else{
				if (YFCLogUtil.isVerboseEnabled()) {
	    			cat.verbose("There is no task type for this Activity Code hence no task is created"); 
				}
			}
		}
		return oTask;
	}
	
	/**
	 * A null receipt skips the node check here; each line is then passed on with that null
	 * receipt, and the per-line overload returns without work. A receipt whose node is not
	 * real-time stops processing before any line.
	 */
	public void createAndCompleteTask(
		String sTransactionId,
		YFS_Receipt_Header oReceipt,
		List oReceiptLineList) 
	{	
		
		/*	If DCM integration is not real time, get out of here, no need
		 	to create task
		*/
		if ( oReceipt != null && IsDCMIntegrationRealTime(oReceipt.getReceivingNode().getDcm_Integration_Real_Time())== false)
			return;
		
		// Lines are processed one by one with the same receipt, and the tasks they return are
		// discarded.
		Iterator oIter = oReceiptLineList.iterator();
		while (oIter.hasNext()) 
		{
			YFS_Receipt_Line oReceiptLine = (YFS_Receipt_Line) oIter.next();
			createAndCompleteTask(sTransactionId, oReceipt, oReceiptLine);
		}
	}
	
	/**
	 * Includes the line's item, quantity and other contents in the task.
	 */
	public YFS_Task createAndCompleteTask(
		String sTransactionId,
		YFS_Receipt_Header oReceipt,
		YFS_Receipt_Line oReceiptLine) 
	{	
		YFS_Task oTask = createAndCompleteTask(sTransactionId, oReceipt, oReceiptLine, true);
		return oTask;
	}

	/**
	 * Returns null when the line or receipt is null or the receiving node is not real-time.
	 * Otherwise it returns the built task, even when it stops before creating it because no
	 * transaction id was given.
	 */
	public YFS_Task createAndCompleteTask(
		String sTransactionId,
		YFS_Receipt_Header oReceipt,
		YFS_Receipt_Line oReceiptLine,
		boolean bConsiderContents) 
	{	
		YFS_Task oTask = null;
		if (oReceiptLine != null && oReceipt != null) 
		{ 
			/*	If DCM integration is not real time, get out of here, no need
		 	to create task*/
			
			if ( IsDCMIntegrationRealTime(oReceipt.getReceivingNode().getDcm_Integration_Real_Time()) == false)
				return oTask;
			
			oTask = YFS_Task.newInstance(oEnv);

			// Called first, so both stamps default to the current time before an inspection date
			// may replace them below.
			fillCommonFields(oTask);
			oTask.setOrganization_Code(oReceipt.getReceivingNode().getShip_Node());
			oTask.setReceipt_Header_Key(oReceipt.getReceipt_Header_Key());
			oTask.setReceipt_No(oReceipt.getReceipt_No());
			oTask.setEnterprise_Key(oReceipt.getEnterprise_Code());
			oTask.setDocument_Type(oReceipt.getDocument_Type());  
			oTask.setRelease_No(oReceiptLine.getRelease_No());
			oTask.setPrime_Line_No(oReceiptLine.getPrime_Line_No());
			oTask.setSub_Line_No(oReceiptLine.getSub_Line_No());
			oTask.setOrder_No(oReceiptLine.getOrder_No());
			oTask.setOrder_Header_Key(oReceiptLine.getOrder_Header_Key());
			oTask.setOrder_Release_Key(oReceiptLine.getOrder_Release_Key());
			oTask.setOrder_Line_Key(oReceiptLine.getOrder_Line_Key());
			oTask.setShipment_Line_Key(oReceiptLine.getShipment_Line_Key());
			oTask.setShipment_Container_Key(oReceiptLine.getShipment_Container_Key());
			// When false, as on the LPN path, item, quantity, serial, tag and other content fields
			// stay unset and the task references only the receipt line.
			if (bConsiderContents) {
				oTask.setItem_Id(oReceiptLine.getItem_Id());
				oTask.setProduct_Class(oReceiptLine.getProduct_Class());
				oTask.setUnit_Of_Measure(oReceiptLine.getUom());
				oTask.setShip_By_Date(oReceiptLine.getShip_By_Date());
				oTask.setQuantity(oReceiptLine.getQuantity());
				oTask.setTag_Number(oReceiptLine.getTag_Number());
				oTask.setSerial_No(oReceiptLine.getSerial_No());
				oTask.setFifo_No(oReceiptLine.getFifo_No());
				oTask.setCountry_Of_Origin(oReceiptLine.getCountry_Of_Origin());
			}
			
            YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
            YCPTaskReceiptLineStruct struct = new YCPTaskReceiptLineStruct();
            struct.setReceiptLine(oReceiptLine);
            struct.setTask(oTask);
            // Extensions run before the activity code and task type exist, but changes they make
            // to the organization or enterprise affect the task type lookup that follows.
            epr.invokeExtensions(getContext(),"com.pelmevel.ycp.ep.beforeCreateAndCompleteTaskReceipt", struct);

			// Matches when the text before the last dot is exactly INSPECT_RECEIPT. For example,
			// "INSPECT_RECEIPT.0001" has its last dot at index 15, and substring(0,15) is
			// "INSPECT_RECEIPT", so both stamps take the inspection date. "INSPECT_RECEIPT.A.B"
			// does not match, and an id without a dot is skipped.
			if (!YFCObject.isVoid(sTransactionId) && sTransactionId.lastIndexOf('.') >= 0
					&& sTransactionId.substring(0,sTransactionId.lastIndexOf('.')).equals("INSPECT_RECEIPT")){
				oTask.setStart_Time_Stamp(oReceiptLine.getInspection_Date());
				oTask.setEnd_Time_Stamp(oReceiptLine.getInspection_Date());
			}
			
 			if ( YFCObject.isVoid(sTransactionId) )
      		{
    			cat.debug("returning without creating task as transaction id is not passed by recieve transaction.");
    			return oTask;
      		} else {
      			if (cat.isDebugEnabled()) {
      				cat.debug("setting activity based on transaction id: " + sTransactionId);
      			}
      			// The activity code must be on the task before the central method, since it drives
      			// both the user exit input and the task type fallback.
      			setActivityCode(oTask, sTransactionId);
      		}
      		createAndCompleteTask(oTask); 

			// After the task is handled, the transaction's activity is recorded on the line's
			// container, if the line has one.
			YFS_Shipment_Container oShipmentContainer = oReceiptLine.getShipmentContainer();
			if (oShipmentContainer != null) {
				registerContainerActivityCompletion(sTransactionId, oShipmentContainer, oTask);
			}
		}
		return oTask;
	}

	/**
	 * Builds a task with no line or content fields. The receipt must be non-null because its node
	 * is read first, and the task is only processed when a transaction id is given.
	 */
	public void createAndCompleteHeaderTask(
		String sTransactionId,
		YFS_Receipt_Header oReceipt) 
	{	
		/*	If DCM integration is not real time, get out of here, no need
		 	to create task
		*/
		if ( IsDCMIntegrationRealTime(oReceipt.getReceivingNode().getDcm_Integration_Real_Time()) == false)
			return;

		YFS_Task oTask = YFS_Task.newInstance(oEnv);

		fillCommonFields(oTask);
		oTask.setOrganization_Code(oReceipt.getReceivingNode().getShip_Node());
		oTask.setReceipt_Header_Key(oReceipt.getReceipt_Header_Key());
		oTask.setReceipt_No(oReceipt.getReceipt_No());
		oTask.setEnterprise_Key(oReceipt.getEnterprise_Code());
		oTask.setDocument_Type(oReceipt.getDocument_Type());  
 		if ( YFCObject.isVoid(sTransactionId) == false )
    	{
		 		setActivityCode(oTask, sTransactionId);
    			createAndCompleteTask(oTask); 
    	}
	}
	
	public YFS_Task createAndCompleteTaskForLPN(
		String sTransactionId,
		List oReceiptLineList) 
	{
		YFS_Task oTask = null;
		if ( oReceiptLineList != null && oReceiptLineList.size() > 0 )
		{
			YFS_Receipt_Line oReceiptLine = (YFS_Receipt_Line) oReceiptLineList.get(0);
			YFS_Receipt_Header oReceipt = oReceiptLine.getReceipt();
			oTask = createAndCompleteTask(sTransactionId, oReceipt, oReceiptLine, false);
		}	
		return oTask;
	}
	
	/**
	 * Each line supplies its own receipt, so lines from different receipts can be mixed. Only the
	 * last line's task is returned, and an empty list returns null.
	 */
	public YFS_Task createAndCompleteTask(
		String sTransactionId,
		List oReceiptLineList) 
	{
		YFS_Task oTask = null;
		Iterator oIter = oReceiptLineList.iterator();
		while (oIter.hasNext()) 
		{
			YFS_Receipt_Line oReceiptLine = (YFS_Receipt_Line) oIter.next();
			YFS_Receipt_Header oReceipt = oReceiptLine.getReceipt();
			oTask = createAndCompleteTask(sTransactionId, oReceipt, oReceiptLine);
		}
		return oTask;	
	}
		
	/**
	 * No real-time check is made here; the DCM flag only decides whether the fillTaskFromContainer
	 * extension runs. No fallback node is passed, so the organization comes only from the
	 * container's own node.
	 */
	public void createAndCompleteTask(
		String sTransactionId,
		YFS_Manifest oManifest,
		YFS_Shipment_Container oShipmentContainer,
		YFS_Shipment oShipment) 
	{	
		// Only a shipment container produces a task here
		if ( oShipmentContainer != null )
		{
			YFS_Task oTask = YFS_Task.newInstance(oEnv);
	
			fillTaskFromContainer(oTask, oShipmentContainer, null);

			// Called after the container fields are copied, so it only fills stamps and priority
			// and sets the user.
			fillCommonFields(oTask);
			if ( oManifest != null )
			{
				oTask.setTarget_Location_Id(oManifest.getManifest_Location());
				// Replaces the manifest number copied from the container's shipment with the
				// manifest's own.
				oTask.setManifest_No(oManifest.getManifest_No());
			}				

			setActivityCode(oTask, sTransactionId);
			createAndCompleteTask(oTask);

			registerContainerActivityCompletion(sTransactionId, oShipmentContainer, oTask);
		}
	}
	
	/**
	 * Same as the five-argument version with no fallback node.
	 */
	public void createAndCompleteTask(
		String sTransactionId,
		YFS_Shipment_Container oShipmentContainer,
		YFS_Load oLoad,
		String sLocation) 
	{	
		createAndCompleteTask(sTransactionId, oShipmentContainer, oLoad, sLocation, null);
	}

	/**
	 * This method is used to create and complete task for 
	 * work order.
	 * 
	 * @param oWOActivity 
	 * @param confirmableQuantity
	 * @param oActivityDtl 
	 * @param startTimeStamp
	 * @param endTimeStamp
	 * @param oWorkOrder
	 */
	public void createAndCompleteTask(
		YFS_Work_Order_Activity oWOActivity,
		double confirmableQuantity,
		String sActivityLocation,
		YFCDate startTimeStamp, 
		YFCDate endTimeStamp, 
		YFS_Work_Order oWorkOrder,
		YFS_Work_Order_Activity_Dtl oActivityDtl) {	
	  
		// The node comes from the work order's node key, and the task is skipped unless its
		// real-time flag equals "Y". The caller's stamps, quantity and location are copied, and
		// the organization comes from the node's organization. The task type is looked up by the
		// activity code before the central method runs, so the user exit is consulted only when
		// that lookup finds nothing.
		if ( oWOActivity != null )
		{
			YFS_Ship_Node oNode =  YCPFactory.getInstance().getShipNode(oEnv, oWOActivity.getWork_Order().getNode_Key());
			boolean isNodeIntegratedWithDCM = false;
			isNodeIntegratedWithDCM = YFCObject.equals(oNode.getDcm_Integration_Real_Time(), "Y");  

			if ( isNodeIntegratedWithDCM == false )
				return;
			
			if (cat.isDebugEnabled() && YFCLogUtil.isDebugEnabled()) {
	    			cat.debug("Start time stamp is:-"+startTimeStamp);
	    			cat.debug("End time stamp is:-"+endTimeStamp);
	    	   }
	    	YFS_Task oTask = YFS_Task.newInstance(oEnv);
			oTask.setOrganization_Code(oNode.getOrganization().getOrganization_Code());
			oTask.setWork_Order_Key(oWOActivity.getWork_Order().getWork_Order_Key());
			oTask.setWork_Order_No(oWOActivity.getWork_Order().getWork_Order_No());
			oTask.setQuantity(confirmableQuantity);
			oTask.setSource_Location_Id(sActivityLocation);
			oTask.setTarget_Location_Id(sActivityLocation);
			// Explicit stamps are kept by fillCommonFields later; only empty ones are replaced
			// with the current time.
			oTask.setStart_Time_Stamp(startTimeStamp);
			oTask.setEnd_Time_Stamp(endTimeStamp);
			oTask.setItem_Id(oWorkOrder.getItem_ID());
			oTask.setUnit_Of_Measure(oWorkOrder.getUom());
			oTask.setProduct_Class(oWorkOrder.getProduct_Class());
			oTask.setSerial_No(oActivityDtl.getSerial_No());

            YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
            YCPTaskWorkOrderActivityDetailStruct struct = new YCPTaskWorkOrderActivityDetailStruct();
            struct.setTask(oTask);
            struct.setWorkOrderActivityDetail(oActivityDtl);
            epr.invokeExtensions(oEnv, "com.pelmevel.ycp.ep.beforeCreateAndCompleteTaskWorkOrder", struct);

            // Runs after the extension, so an organization changed by the extension changes which
            // task type row is found.
            setTaskTypeForActivity(oWOActivity.getActivity_Code(),oTask);
			// Set after the extension, so this enterprise wins over any the extension set; it is
			// also what the user exit receives if no type was found.
			oTask.setEnterprise_Key(oWOActivity.getWork_Order().getEnterprise_Code());
			createAndCompleteTask(oTask);

			// Invoke record activity if Shipment_Key and 
			// Container_No is passed from workOrder
			if ( YFCObject.isVoid(oWorkOrder.getShipment_Key()) == false &&
				YFCObject.isVoid(oWorkOrder.getLPN_No()) == false 
				&& YFCObject.isVoid(oWOActivity.getActivity_Code())==false){
				YFS_Shipment_Container oShipmentContainer = YDMFactory.getCache(oEnv).getShipmentContainer(oEnv,oWorkOrder.getLPN_No(),oWorkOrder.getShipment_Key(),null);
				oShipmentContainer.recordActivity(oWOActivity.getActivity_Code(),oTask.getNode_Key(),sActivityLocation,null);
			}
		}
	}
	/**
	 * This method is called for each container
	 * @param sTransactionId
	 * @param oShipmentContainer
	 * @param oLoad
	 */
	public void createAndCompleteTask(
		String sTransactionId,
		YFS_Shipment_Container oShipmentContainer,
		YFS_Load oLoad,
		String sLocation,
		String sNode) 
	{	
		
		// Node resolution mirrors fillTaskFromContainer. Only a resolved node whose flag is not
		// "Y" stops the call; with no node at all the task still proceeds, but without an
		// organization. A given location sets both source and target, and the load number is
		// copied when a load is passed.
		if ( oShipmentContainer != null )
		{	
			// The task object is built before the flag check and dropped if the method returns
			// early.
			YFS_Task oTask = YFS_Task.newInstance(oEnv);
	
			YFS_Ship_Node oNode = oShipmentContainer.getShipnode();
			if ( oNode == null && YFCObject.isVoid(sNode) == false )
			{
				oNode = YCPFactory.getInstance().getShipNode(oEnv, sNode);
			}
			
			// If DCM Integration is not real time get out of here, 
			// no need to create task
			
			if ( oNode != null && IsDCMIntegrationRealTime(oNode.getDcm_Integration_Real_Time()) == false)
				return;
			
			// Passing sNode lets the fill step fall back to the same node this method checked.
			fillTaskFromContainer(oTask, oShipmentContainer, sNode);

			if ( oLoad != null )
			{
				oTask.setLoad_No(oLoad.getLoad_No());
			}
			// If location is given, use that
			if ( sLocation != null )
			{
				oTask.setSource_Location_Id(sLocation);
				oTask.setTarget_Location_Id(sLocation);
			}
			setActivityCode(oTask, sTransactionId);
			createAndCompleteTask(oTask);

			// Uses the source location just set, so the container activity is recorded at
			// sLocation when one is given.
			registerContainerActivityCompletion(sTransactionId, oShipmentContainer, oTask);
		}
	}
	
	
		
	/**
	 * This method is called for a container without a load
	 * @param sTransactionId
	 * @param oShipmentContainer
	 */
	public void createAndCompleteTask(
		String sTransactionId,
		YFS_Shipment_Container oShipmentContainer,
		String sLocation,
		String sNode) 
	{
		// Same as the five-argument version with no load.
		createAndCompleteTask(sTransactionId, oShipmentContainer, (YFS_Load) null, sLocation, sNode);
	}
	

	/**
	 * Looks up task types by organization, productivity type and, when given, task type, and
	 * completes a task using the first type returned. When nothing matches and a task type was
	 * given, it throws YCP0130. When nothing matches and no task type was given, it returns
	 * without doing anything. The task carries an AllowBlankSource flag of "Y".
	 */
	public void createAndCompleteTaskForLogProductivity(YFCElement inpElem) 
	{  
		cat.beginTimer("createAndCompleteTaskForLogProductivity");
		YFS_Task oTask = YFS_Task.newInstance(oEnv);
		YFCDocument inDoc = YFCDocument.createDocument("TaskType");
		YFCElement inElem = inDoc.getDocumentElement();
		inElem.setAttribute("OrganizationCode",inpElem.getAttribute("OrganizationCode"));
		if(!YFCObject.isVoid(inpElem.getAttribute("TaskType"))){
			inElem.setAttribute("TaskType",inpElem.getAttribute("TaskType"));
		}
		inElem.setAttribute("ProductivityType",inpElem.getAttribute("ProductivityType"));
		YFCDocument outDoc =  YCPEntityApi.getInstance().invoke(oEnv,"listTaskType",inDoc);
		if (cat.isDebugEnabled()) {
	 		cat.debug("Input Element to the getTaskTypeList is:::"+outDoc);
		}
		// Only the first returned TaskType element is used; any further matches are ignored.
		YFCElement taskListElem = outDoc.getDocumentElement().getChildElement("TaskType");
		if(!YFCObject.isVoid(taskListElem)){ 
			if (cat.isDebugEnabled()) {
	    			cat.debug("the task type created is ::: " + taskListElem.getAttribute("TaskType"));		
	 		}
			oTask.setTask_Type(inpElem.getAttribute("TaskType"));
			oTask.setOrganization_Code(inpElem.getAttribute("OrganizationCode"));
			oTask.setProductivity_Key(inpElem.getAttribute("ProductivityKey"));
			// The type read from the listed record is the value the task keeps.
			oTask.setTask_Type(taskListElem.getAttribute("TaskType"));
			oTask.setAttribute("AllowBlankSource", "Y");
			createAndCompleteTask(oTask);
		}else if(!YFCObject.isVoid(inpElem.getAttribute("TaskType"))) {
			YFCException ex = new YFCException("YCP0130");
			ex.setAttribute("TaskType",inpElem.getAttribute("TaskType"));
			ex.setAttribute("ProductivityType",inpElem.getAttribute("ProductivityType"));
			throw ex;
		}
		// Reached only when no exception was thrown above, so the timer is not ended on the
		// YCP0130 path.
		cat.endTimer("createAndCompleteTaskForLogProductivity");
	}  
	
    /**
     * Extensions must supply the batch through the struct, since it starts as null; without one
     * the method returns silently. Start time comes from the batch's creation stamp and end time
     * is now. The task type comes only from the activity code in the element, and YCP0131 is
     * thrown when none is found.
     */
    public void createAndCompleteTask(YFCElement inpElem,YFS_Task oTask) {
    	
    	YFS_Batch oBatch=null;
    	
    	YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
        YCPBatchForTaskStruct oStruct = new YCPBatchForTaskStruct();
        oStruct.setBatch(oBatch);
        oStruct.setInpElem(inpElem);
        oStruct.setTask(oTask);
        epr.invokeExtensions(oEnv, "com.pelmevel.ycp.ep.getBatchBeforeCreateAndCompleteTask", oStruct);
        
        oBatch=oStruct.getBatch();
        inpElem=oStruct.getInpElem();
        // From here on, the element, task and batch are whatever the extensions left in the
        // struct, which may differ from what was passed in.
        oTask=oStruct.getTask();
        
        if(oBatch==null)
        {
        	return;
        }
    	
		// Time stamps are taken from the batch
        setTimeStampsFromBatchDetails(oBatch,oTask);  
		oTask.setOrganization_Code(inpElem.getAttribute("OrganizationCode"));
		// A type already on the task survives when no row matches, so only a task with neither
		// passes into the exception below.
		setTaskTypeForActivity(inpElem.getAttribute("ActivityCode"),oTask);
		if(YFCObject.isVoid(oTask.getTask_Type())){
			YFCException ex = new YFCException("YCP0131");
			ex.setAttribute("ActivityCode",inpElem.getAttribute("ActivityCode"));	
			ex.setAttribute("TaskType",oTask.getTask_Type());
			throw ex;
		}
		if (cat.isDebugEnabled()&& YFCLogUtil.isDebugEnabled()) {
	 		cat.debug("Task Type Selected is"+oTask.getTask_Type());
			cat.debug("Activity Code is -> "+inpElem.getAttribute("ActivityCode"));
		}
		
		// Any batch number on the task is cleared to an empty string before completion.
		if(!YFCObject.isVoid(oTask.getBatch_No()))
		{
			oTask.setBatch_No("");
		}
		createAndCompleteTask(oTask); 
    }
	
    /**
     * This method returns true when DCM Integration to YCP is real-time
     * @param sDCMIntegrationRealTime
     */
    
	private boolean IsDCMIntegrationRealTime(String sDCMIntegrationRealTime)
	{
		// The flag must be non-null, since equals is called on it. The comparison is exact and
		// case-sensitive: "Y" is true, while "y", "N" and empty are false.
		if ( sDCMIntegrationRealTime.equals("Y") )
			return true;
		else
			return false;
	}
	
	/**
	 * An empty transaction id leaves the task's activity code as it was; otherwise the code is
	 * copied from the workflow transaction.
	 */
	private void setActivityCode(
		YFS_Task oTask,
		String sTransactionId) 
	{					
		if ( YFCObject.isVoid(sTransactionId) == false )
		{	
			YFS_Transaction oTran = YFSWorkFlowManager.getTransaction(oEnv, sTransactionId);
			if (cat.isDebugEnabled()) {
				cat.debug("setting activity code from transaction" + oTran.getTranid() + " | "+oTran.getActivity_Code());
			}
			oTask.setActivityCode(oTran.getActivity_Code());
		}
	}

	/**
	 * Queries the task type row by activity code and the task's organization code. When no row
	 * matches, the task's current type is left unchanged.
	 */
	private void setTaskTypeForActivity(
		String sActivity,
		YFS_Task oTask) 
	{
		// Set Task Type if Task Type not derived in "getTaskTypeFromUE" function
		PLTQueryBuilder oPLT = new PLTQueryBuilder();
		oPLT.appendWHERE().appendString("ACTIVITY_CODE", "=", sActivity);
		oPLT.appendAND().appendString("ORGANIZATION_CODE", "=", oTask.getOrganization_Code());
		YFS_Task_Type oTaskType = YFS_Task_TypeDBHome.getInstance().selectWithWhere(oEnv, oPLT);
		if (oTaskType != null)
		{
			oTask.setTask_Type(oTaskType.getTask_Type());
		}
	}
	
	/**
	 * Returns an empty string when no transaction id is given. Otherwise the user exit is
	 * consulted with the context user, the transaction's activity and the receipt's enterprise. If
	 * that returns blank, the lookup filters ORGANIZATION_CODE by the receipt's receiving node
	 * key.
	 */
	public String getTaskTypeForReceipt(
		YFS_Receipt_Header oReceipt,
		String sTransactionId)
	{
		String sTaskType = "";
		if ( YFCObject.isVoid(sTransactionId) == false )
		{	
			YFS_Transaction oTran = YFSWorkFlowManager.getTransaction(oEnv, sTransactionId);
			String sActivityCode = oTran.getActivity_Code();
			sTaskType = getTaskTypeFromUE(oEnv.getUserId(),sActivityCode,oReceipt.getEnterprise_Code());
			//If user-exit returned blank, we go to the default behavior.
			if(YFCObject.isVoid(sTaskType)){
				PLTQueryBuilder oPLT = new PLTQueryBuilder();
				oPLT.appendWHERE().appendString("ACTIVITY_CODE", "=", sActivityCode);
				oPLT.appendAND().appendString("ORGANIZATION_CODE", "=", oReceipt.getReceivingNode_Key());
				YFS_Task_Type oTaskType = YFS_Task_TypeDBHome.getInstance().selectWithWhere(oEnv, oPLT);
				
				if (oTaskType != null)
				{
					sTaskType = oTaskType.getTask_Type();
				}
			}
		}	
		return sTaskType;
	}
	
	/**
	 * Overwrites both stamps regardless of current values, so fillCommonFields later keeps them.
	 * For example, a batch created at 09:00 and completed at 11:30 gives a task lasting two and a
	 * half hours.
	 */
	private void setTimeStampsFromBatchDetails(
		YFS_Batch oBatch, 
		YFS_Task oTask) 
	{			
		YFCDate oDate = new YFCDate();
	    oTask.setStart_Time_Stamp(oBatch.getCreatets());
	    oTask.setEnd_Time_Stamp(oDate);
	}

	
	/**
	 * Stores the context used by every lookup and extension call in this class.
	 */
	private void setContext(YFSContext oCtx)
	{
		oEnv = oCtx;
	}
	
	/**
	 * Returns the same context the constructor stored.
	 */
	private YFSContext getContext() {
		return oEnv;
	}	
}
