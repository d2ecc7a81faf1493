package com.pelmevel.ysc.api;

import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCConstants;
import com.pelmevel.shared.ysc.YSCLiterals;
import com.pelmevel.ycp.business.device.YCPManageDevice;
import com.pelmevel.ycp.business.participant.YCPCustomerAssignmentLookup;
import com.pelmevel.ycp.business.participant.YCPCustomerAssignmentManager;
import com.pelmevel.ycp.business.participant.YCPCustomerManager;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.ycp.japi.ue.YCPGetCustomerListUE;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCErrorDetails;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;
import com.pelmevel.yfs.japi.util.YFSInitializer;
import com.pelmevel.ysc.business.customer.YSCManageCustomerHierarchyImpl;
import com.pelmevel.ysc.business.customer.YSCReceiveCustomerChanges;
import com.pelmevel.ysc.business.resourceplanning.YSCDemandPlanner;
import com.pelmevel.ysc.business.resourceplanning.YSCManagePlannedTasks;
import com.pelmevel.ysc.business.resourceplanning.YSCResourcePlanner;
import com.pelmevel.ysc.business.resourceplanning.YSCResourcePlanningManager;
import com.pelmevel.ysc.core.YSCDataFilter;

import java.io.File;
import java.io.FileReader;

import org.w3c.dom.Document;

/**
 * Each public API wraps a W3C Document into a YFCDocument, obtains the context from the
 * environment and delegates to a business class, returning null when that class returns null where
 * checked.
 */
public class YSCApiImpl implements YSCLiterals, YSCConstants {

	private static YFCLogCategory cat = YFCLogCategory.instance(YSCApiImpl.class);

	/* This method validates that the input has a Customer root element
	 */
	private void validateCustomerInputXML( YFSContext oCtx, YFCDocument oInDoc) {
		cat.beginTimer("validateCustomerInputXML");
		try {
			if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));
			// The root tag must be exactly "Customer"; a void document, a missing root or any
			// other tag fails with YFS10363.
			if (YFCCommon.isVoid(oInDoc) || YFCCommon.isVoid(oInDoc.getDocumentElement()) || !oInDoc.getDocumentElement().getTagName().equals("Customer")) {
					throw new YFCException("YFS10363", "Customer Element must be passed");
			}
		} finally {
			if (YFCLogUtil.isTimerEnabled()) cat.endTimer("validateCustomerInputXML");
		}
	}
	public Document manageCustomer(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("manageCustomer");
		if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		try {
			YFSContext ctx =  getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			// The template is resolved from the input before the call, and its root element is
			// passed on, so the manager shapes its output by it.
			YFCDocument tmpDoc = YCPTemplateManager.getInstance().getAPITemplate(ctx, "manageCustomer", inpDoc, null);
			YFCDocument outDoc = YCPCustomerManager.manageCustomer( ctx, inpDoc, tmpDoc.getDocumentElement());
			if (outDoc == null) return  null;
			else return outDoc.getDocument();
		}
		finally {
			cat.endTimer("manageCustomer");
		}
	}

	public Document getCustomerList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getCustomerList");
		if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx =  getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCElement rootElem = inpDoc.getDocumentElement();
			// The data filter may return a different element, so rootElem is reassigned and the
			// org attributes are read from the filtered element.
			rootElem = YSCDataFilter.addFilter(ctx, rootElem, "getCustomerList");

			YFCDocument outDoc = null;
			String sMasterOrg = rootElem.getAttribute("OrganizationCode");
			String sCallingOrgCode = rootElem.getAttribute("CallingOrganizationCode");
			// Only when OrganizationCode is void and CallingOrganizationCode is given is the
			// master org looked up from the calling organization; an explicit OrganizationCode
			// always wins. If both are void, EnterpriseCode is set to the void value.
			if(YFCCommon.isVoid(sMasterOrg) && !YFCCommon.isVoid(sCallingOrgCode)) {
				// The calling organization is assumed to exist; the returned organization is
				// dereferenced without a null check.
				YFS_Organization oOrg = YCPFactory.getInstance().getOrganization(ctx, sCallingOrgCode);
				sMasterOrg = oOrg.getCustomer_Master_Org_Code();
			}
			// The EnterpriseCode UE parameter must be set before the user exit is fetched and
			// called so the exit can see which enterprise the list is for.
			ctx.setUEParam("EnterpriseCode", sMasterOrg);
			
			Object obj = ctx.getUserExit("ycp.ue.getCustomerList.class");
			// When a YCPGetCustomerListUE exit is configured it replaces the standard listCustomer
			// call entirely; the entity template is then never set, so the exit alone shapes the
			// output.
			if (obj instanceof YCPGetCustomerListUE) {
				try {
					Document out = ((YCPGetCustomerListUE) obj).getCustomerList(ctx, inpDoc.getDocument());
					// A null result from the exit leaves outDoc null, so the API returns null
					// instead of an empty list.
					if ( out != null) outDoc = YFCDocument.getDocumentFor(out);
				} catch (YFSUserExitException e) {
					// An exit error carrying its own code is rethrown with that code and
					// description, tagged with the exit name; one without a code is wrapped under
					// YFS10310 with the exit name as detail.
					if (!YFCCommon.isVoid(e.getErrorCode())) {
						YFCException ex = new YFCException(e, e.getErrorCode(), e.getErrorDescription());
						ex.setAttribute("UserExit", "ycp.ue.getCustomerList.class");
						throw ex;
					}
					YFCException ex = new YFCException(e, e.getMessage());
					YFCErrorDetails oError = new YFCErrorDetails("YFS10310", "ycp.ue.getCustomerList.class"); 
					throw ex.addError(oError);
				}
			} else {
				YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getCustomerList", inpDoc, "listCustomer");
				outDoc = YCPEntityApi.getInstance().invoke(ctx, "listCustomer", inpDoc);
			}
			if ( outDoc == null) return null;
			else return outDoc.getDocument();
		}
		finally {
			cat.endTimer("getCustomerList");
			
		}
	}

	public Document getCustomerDetails(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getCustomerDetails");
		if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		
		try {
			YFSContext ctx =  getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			
			YFCDocument outDoc = YSCManageCustomerHierarchyImpl.getCustomerDetails(ctx, inpDoc); 
			return outDoc.getDocument();
		}
		finally {
			cat.endTimer("getCustomerDetails");
		}
	}

	public Document createVendor(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("createVendor");
		if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx =  getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			// A null template element is passed, so no output template is applied to the created
			// vendor.
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "createVendor", inpDoc, (YFCElement) null);
			return outDoc.getDocument();
		}
		finally {
			cat.endTimer("createVendor");
		}
	}

	public Document modifyVendor(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("modifyVendor");
		if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx =  getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx, "modifyVendor", inpDoc, "modifyVendor");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "modifyVendor", inpDoc);
			return outDoc.getDocument();
		}
		finally {
			cat.endTimer("modifyVendor");
		}
	}

	public Document deleteVendor(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("deleteVendor");
		if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx =  getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			// The entity API result is discarded; deleteVendor always returns null on success.
			YCPEntityApi.getInstance().invoke(ctx, "deleteVendor", inpDoc);
			return null;
		}
		finally {
			cat.endTimer("deleteVendor");
		}
	}

	public Document manageVendor(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("manageVendor");
		if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx =  getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "manageVendor", inpDoc, (YFCElement) null);
			if ( outDoc == null) return null;
			else return outDoc.getDocument();
		}
		finally {
			cat.endTimer("manageVendor");
		}
	}

	public Document getVendorList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getVendorList");
		if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		try {
			YFSContext ctx =  getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getVendorList", inpDoc, "listVendor");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listVendor", inpDoc);
			// Unlike getCustomerList, a null result here is dereferenced rather than mapped to a
			// null return.
			return outDoc.getDocument();
		}
		finally {
			cat.endTimer("getVendorList");
		}
	}

	public Document getVendorDetails(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getVendorDetails");
		if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		try {
			YFSContext ctx =  getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getVendorDetails", inpDoc, "getVendor");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "getVendor", inpDoc);
			// A missing vendor is reported as YFS10001 carrying the whole input XML, rather than
			// returning null as the list and manage APIs do.
			if ( outDoc == null) {
				YFCException ex = new YFCException("YFS10001");
				ex.setAttribute("Input XML", inpDoc.getString());
				throw ex;
			}
			else return outDoc.getDocument();
		}
		finally {
			cat.endTimer("getVendorDetails");
		}
	}

	public Document getPlannedDemandSummary( YFSEnvironment env, Document inDoc) {
		// No timer or verbose logging here; any exception, including a YFCException, is wrapped in
		// a new YFCException.
		try {
			YFSContext ctx =  getContext( env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor( inDoc);
			YSCDemandPlanner oDemandImpl = new YSCDemandPlanner();
			YFCDocument outDoc = oDemandImpl.getPlannedDemandSummary( ctx, inpDoc);
			return outDoc.getDocument();
		}
		catch(Exception e) {
			// Wrapping turns checked and unchecked failures alike into a YFCException so callers
			// see one exception type.
			throw new YFCException(e);
		}
		finally {
			reset();
		}
	}


	public Document confirmDemandPlanningCompletion (YFSEnvironment oEnv, Document inDoc ) {
		cat.beginTimer("confirmDemandPlanningCompletion");
		try {
			YFSContext ctx = getContext( oEnv);
			// The null check comes after getContext, so a null input still builds the context
			// before failing with YFS10363.
			if (	inDoc == null ) {
				throw new YFCException( "YFS10363");
			}
			YFCDocument inpDoc = YFCDocument.getDocumentFor( inDoc);
			YSCDemandPlanner planner = new YSCDemandPlanner();
			YFCDocument outDoc = planner.confirmDemandPlanningCompletion( ctx, inpDoc);
			return outDoc.getDocument();
		}
		finally {
			cat.endTimer("confirmDemandPlanningCompletion");
		}

	}


	public Document movePlannedTaskDate( YFSEnvironment oEnv, Document inDoc) {
		try {
			YFSContext ctx = getContext(oEnv);
			if ( inDoc == null ) {
				throw new YFCException( "YFS10363");
			}
			YFCDocument inpDoc = YFCDocument.getDocumentFor( inDoc);
			YSCResourcePlanningManager oRPMgr = new YSCResourcePlanningManager();
			oRPMgr.movePlannedTaskDate( ctx, inpDoc);
			return null;
		}
		finally {
			reset();	
		}
	}


	public Document managePlannedTasks( YFSEnvironment env, Document inDoc) {
		cat.beginTimer("managePlannedTasks");
		try {
			YFSContext ctx =  getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor( inDoc);
			YSCManagePlannedTasks oManagePlannedTasks = new YSCManagePlannedTasks();
			YFCDocument outDoc = oManagePlannedTasks.managePlannedTasks(ctx, inpDoc);
			if ( outDoc == null) return null;
			else return outDoc.getDocument();
		}
		catch(Exception e) {
			throw new YFCException(e);
		}
		finally {
			cat.endTimer("managePlannedTasks");
			reset();
		}
	}

	public Document getPlannedEffort(YFSEnvironment env, Document inDoc) {
		try {
			YFSContext ctx =  getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YSCResourcePlanner oPlanner = new YSCResourcePlanner();
			YFCDocument outDoc = oPlanner.getPlannedEffort( ctx, inpDoc);
			return outDoc.getDocument();
		}
		catch(Exception e) {
			throw new YFCException(e);
		}
		finally {
			reset();
		}
	}
	
	public Document getShipmentPlannedEffort( YFSEnvironment env, Document inDoc) {
		try {
			YFSContext ctx =  getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor( inDoc);
			YSCResourcePlanner oPlanner = new YSCResourcePlanner();
			YFCDocument outDoc = oPlanner.getShipmentPlannedEffort( ctx, inpDoc);
			return outDoc.getDocument();
		}
		catch(Exception e) {
			throw new YFCException(e);
		}
		finally {
			reset();
		}

	}

	public Document getOrderPlannedEffort( YFSEnvironment env, Document inDoc) {
		try {
			YFSContext ctx =  getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor( inDoc);
			YSCResourcePlanner oPlanner = new YSCResourcePlanner();
			YFCDocument outDoc = oPlanner.getOrderPlannedEffort( ctx, inpDoc);
			return outDoc.getDocument();
		}
		catch(Exception e) {
			throw new YFCException(e);
		}
		finally {
			reset();
		}
	}


	public Document updateCustomerAccountBalance (YFSEnvironment env, Document inDoc) {
		cat.beginTimer("updateCustomerAccountBalance");
		if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument outDoc = YCPCustomerManager.updateCustomerAccountBalance(
				ctx, YFCDocument.getDocumentFor(inDoc));
			return outDoc.getDocument();
		}
		catch(Exception e) {
			throw new YFCException(e);
		}
		finally {
			cat.endTimer("updateCustomerAccountBalance");
			reset();
		}
	}
	
	/**
	 * This API is used for managing customer assignment. A "Delete" operation
	 * removes assignments; otherwise the input is validated and saved.
	 */
	public Document manageCustomerAssignment(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("manageCustomerAssignment");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument outDoc = null;
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCElement inpElem = inpDoc.getDocumentElement();
			String sOperation = inpElem.getAttribute("Operation");
			
			// Only the exact value "Delete" takes the delete path, which returns null; any other
			// or void Operation is defaulted, validated and saved through the entity API.
			if ( !YFCCommon.isVoid(sOperation) && sOperation.equals("Delete") ) {
				YCPCustomerAssignmentManager.manageCustomerAssignments(ctx, inpDoc);
			}
			else {
				YCPCustomerAssignmentManager.defaultAndValidateInput(ctx, inpDoc
						.getDocumentElement());
				outDoc = YCPEntityApi.getInstance().invoke(ctx, "manageCustomerAssignment", inpDoc, (YFCElement) null);
			}
			
			if (outDoc == null)
				return null;
			else
				return outDoc.getDocument();
		} finally {
			reset();
			cat.endTimer("manageCustomerAssignment");
		}
	}
	
	public Document updateCustomerAssignmentLookup(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("updateCustomerAssignmentLookup");
		if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			// The lookup sync produces no output, so this API always returns null on success;
			// failures are rewrapped as YFCException.
			YCPCustomerAssignmentLookup.getInstance().synchCustomerAssignments(ctx, inpDoc);
			return null;
		}
		catch(Exception e) {
			throw new YFCException(e);
		}
		finally {
			reset();
			cat.endTimer("updateCustomerAssignmentLookup");
		}
	}

	public Document getCustomerAssignmentList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getCustomerAssignmentList");
		if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCDocument outDoc = null;
			// The template element returned here is passed explicitly to the invoke below;
			// validation runs after the template is set and before the query.
			YFCElement templateElem = YCPTemplateManager.getInstance().setEntityTemplate(
				ctx, "getCustomerAssignmentList", inpDoc,"listCustomerAssignment");
			YCPCustomerAssignmentManager.defaultAndValidateGetListInput(ctx, inpDoc.getDocumentElement());
			outDoc = YCPEntityApi.getInstance().invoke(
				ctx, "listCustomerAssignment", inpDoc, templateElem);
			if ( outDoc == null) return null;
			else return outDoc.getDocument();
		}
		finally {
			reset();
			cat.endTimer("getCustomerAssignmentList");
		}
	}

	public Document receiveCustomerChanges(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("receiveCustomerChanges");
		if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCDocument outDoc = null;
			outDoc = YSCReceiveCustomerChanges.getInstance().receiveCustomerChanges(ctx, inpDoc);
			if ( outDoc == null) return null;
			else return outDoc.getDocument();
		}
		finally {
			reset();
			cat.endTimer("receiveCustomerChanges");
		}
	}
	/**
	 * Called from finally blocks of several APIs; it currently does nothing, so the cleanup order
	 * around it has no effect yet.
	 */
	public void reset() {
		return;
	}

	public static void main(String[] args) throws Exception
	{
		// Context built with empty arguments, then the platform is initialized before any document
		// parsing or API call.
		YCPContext oEnv = new YCPContext("","");
		YFSInitializer.initialize();
		YFCDocument doc = null;
		Document outDoc = null;
		File x = new File("C:/temp/InputXML/testGetCustomerContactList.xml");
		FileReader xml = new FileReader(x);
		doc = YFCDocument.parse(xml);
		YSCApiImpl apiImpl = new YSCApiImpl();
		outDoc = apiImpl.getCustomerContactList(oEnv, doc.getDocument());
		System.out.println(outDoc);
		// The commit is needed for any changes made by the call to persist when run standalone.
		oEnv.commit();
	}

	/**
	 * No timer or reset here; every exception from the device manager is wrapped in a YFCException
	 * and success returns null.
	 */
	public Document manageDevice(YFSEnvironment env, Document inXMLDoc) {
		try
		{
			YCPManageDevice oManageDevice = new YCPManageDevice();
			oManageDevice.manageDevice(getContext(env), YFCDocument
					.getDocumentFor(inXMLDoc));
			return null;
		}
		catch (Exception e) 
		{
			throw new YFCException(e);
		}
	}

	public Document manageNodeNotificationPeriod(YFSEnvironment env,
			Document inDoc) {
		// No timer, logging or exception wrapping; failures propagate as thrown, and a null
		// template or result is dereferenced directly.
		YFSContext ctx = getContext(env);

		YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);
		// A fresh data buffer is handed to the template lookup for this call only.
		YFCDataBuf dataBuf = new YFCDataBuf();
		YFCDocument docTemplate = YCPTemplateManager.getInstance()
				.getAPITemplate(ctx, "manageNodeNotificationPeriod",
						docInput, dataBuf);

		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
				"manageNodeNotificationPeriod", docInput,
				docTemplate.getDocumentElement());

		return outDoc.getDocument();

	}

	
}
