/*
 * Routes each API call to one of three paths, chosen per method: set an output template on the
 * input and run a named YCPEntityApi operation, hand the request to a business or manager class,
 * or build a where clause over a DB home and render the rows through a template here. The only
 * field is the static log category, so nothing carries over from one call to the next. Many
 * methods rewrite the input before the main step, for example putting a node's organization into
 * OrganizationCode, defaulting flags or adding GroupName, so later steps see the adjusted request.
 * The task APIs first find an enterprise code and let a configured user exit inspect or replace
 * the input, and only then load and change the task. createTask and changeTask then raise task
 * availability flags. Where an output template is used, it is registered before the entity
 * operation runs, so it is already in place when that operation runs.
 */
package com.pelmevel.ysc.api;
import com.pelmevel.shared.dbclasses.YFS_ProductivityDBHome;
import com.pelmevel.shared.dbclasses.YFS_Productivity_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Task_TypeDBHome;
import com.pelmevel.shared.dbi.YFS_Productivity;
import com.pelmevel.shared.dbi.YFS_Productivity_Type;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCConstants;
import com.pelmevel.shared.ysc.YSCLiterals;
import com.pelmevel.ycp.business.barcode.YCPTranslateBarCode;
import com.pelmevel.ycp.business.prints.YCPManageLabelPreference;
import com.pelmevel.ycp.business.prints.YCPPrintDocumentSet;
import com.pelmevel.ycp.business.prints.YCPPrinterUtil;
import com.pelmevel.ycp.business.productivity.YCPComputeSAM;
import com.pelmevel.ycp.business.productivity.YCPProductivitySummary;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.ycp.customdb.YFS_Ship_NodeCustomDBHome;
import com.pelmevel.ycp.em.server.YCPCreateAndCompleteTask;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import com.pelmevel.shared.dbclasses.YFS_TaskDBHome;
import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.shared.ycp.task.YCPActivityGroupProxyInterface;
import com.pelmevel.shared.ycp.task.YCPTaskInterfaceHandler;
import com.pelmevel.shared.ysc.struct.YSCDocumentStruct;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.business.get.YCPUserTimeSheet;
import com.pelmevel.ycp.business.region.YCPGetRegionDetails;
import com.pelmevel.ycp.business.region.YCPGetRegionList;
import com.pelmevel.ycp.business.region.YCPGetRegionSchemaList;
import com.pelmevel.ycp.business.region.YCPGetRegionUsageDetails;
import com.pelmevel.ycp.business.region.YCPManageRegion;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.ycp.customdb.YFS_User_ActivityCustomDBHome;
import com.pelmevel.ycp.em.server.YCPBatchManager;
import com.pelmevel.ycp.em.server.YCPLockTask;
import com.pelmevel.ycp.japi.ue.YCPBeforeCancelTaskUE;
import com.pelmevel.ycp.japi.ue.YCPBeforeChangeTaskUE;
import com.pelmevel.ycp.question.YCPQuestionTypeAddress;
import com.pelmevel.yfc.util.YFCErrorDetails;
import com.pelmevel.yfs.common.YFSUserExitHelper;
import com.pelmevel.yfs.japi.YFSUserExitException;
import com.pelmevel.ysc.customdb.YFS_TaskCustomDBHome;
import com.pelmevel.shared.dbclasses.YFS_User_Tran_ConstraintsDBHome;
import com.pelmevel.ycp.em.server.YCPBatchCreator;
import com.pelmevel.ycp.em.server.YCPGetTaskList;
import com.pelmevel.ycp.em.server.YCPTaskManagerImpl;
import com.pelmevel.ycp.em.server.YCPTaskScheduler;
import com.pelmevel.ycp.em.server.YCPTaskSummaryManager;
import com.pelmevel.ycp.em.server.YCPUserConstraints;
import com.pelmevel.ycp.japi.ue.YCPBeforeCreateTaskUE;
import com.pelmevel.yfs.japi.YFSException;
import com.pelmevel.ysc.core.YSCDataFilter;
import java.rmi.RemoteException;
import com.pelmevel.shared.dbclasses.YFS_CustomerDBHome;
import com.pelmevel.shared.dbi.YFS_Customer;
import com.pelmevel.shared.ycp.task.YCPApplicationProxyInterface;
import com.pelmevel.ycp.business.participant.YCPCustomerManager;
import com.pelmevel.ycp.japi.ue.YCPBeforeTaskCompletionUE;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.ycp.business.device.YCPManageDevice;
import com.pelmevel.ycp.business.participant.YCPCustomerAssignmentLookup;
import com.pelmevel.ycp.business.participant.YCPCustomerAssignmentManager;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.japi.ue.YCPGetCustomerListUE;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfs.japi.util.YFSInitializer;
import com.pelmevel.ysc.business.customer.YSCManageCustomerHierarchyImpl;
import com.pelmevel.ysc.business.customer.YSCReceiveCustomerChanges;
import com.pelmevel.ysc.business.resourceplanning.YSCDemandPlanner;
import com.pelmevel.ysc.business.resourceplanning.YSCManagePlannedTasks;
import com.pelmevel.ysc.business.resourceplanning.YSCResourcePlanner;
import com.pelmevel.ysc.business.resourceplanning.YSCResourcePlanningManager;
import java.io.File;
import java.io.FileReader;
import com.pelmevel.shared.dbclasses.YFS_AttributeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Attribute_DomainDBHome;
import com.pelmevel.shared.dbclasses.YFS_Attribute_GroupDBHome;
import com.pelmevel.shared.dbclasses.YFS_Node_Notification_PeriodDBHome;
import com.pelmevel.shared.dbi.YFS_Attribute;
import com.pelmevel.shared.dbi.YFS_Attribute_Group;
import com.pelmevel.ycp.business.YCPEntityAttributeManager;
import com.pelmevel.ycp.common.YCPConfigurationManager;
import com.pelmevel.ycp.core.YCPDataFilter;
import com.pelmevel.ycp.japi.ue.YCPGetCustomerContactListUE;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.ysc.business.attribute.YSCAttributeManager;
import com.pelmevel.ysc.common.offline.YSCServiceCaller;
import com.pelmevel.shared.dbclasses.YFS_Entity_Attribute_DomainDBHome;
import com.pelmevel.ysc.business.attribute.YSCCustomAttributeManager;
import com.pelmevel.ysc.business.changeproject.YSCGetChangeProjectList;
import com.pelmevel.ysc.business.datasync.YSCDataSyncManager;
import com.pelmevel.ysc.business.fopprints.YSCGetTransformationData;
import com.pelmevel.ysc.business.fopprints.YSCTranformationDataManager;
import com.pelmevel.shared.dbclasses.YFS_Base_Config_Grp_DefnDBHome;
import com.pelmevel.shared.dbclasses.YFS_ValidationDBHome;
import com.pelmevel.shared.dbi.YFS_Base_Config_Grp_Defn;
import com.pelmevel.shared.dbi.YFS_Validation;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.ysc.business.approval.YSCApprovalGroupManager;
import com.pelmevel.shared.dbclasses.YFS_Payment_Card_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Component_StatusDBHome;
import com.pelmevel.shared.dbi.YFS_Payment_Card_Type;
import com.pelmevel.ycp.business.cache.YSCRuleCacheManager;
import com.pelmevel.ysc.business.overrides.YSCValidationCheck;
import com.pelmevel.ysc.business.overrides.YSCViolationManager;
import com.pelmevel.ysc.business.payment.YFSManageChargeCategory;
import com.pelmevel.ysc.business.payment.YFSManageChargeName;
import com.pelmevel.ysc.business.payment.YSCPaymentConfigurationManagerImpl;
import com.pelmevel.ysc.business.payment.YSCPaymentUtils;
import java.util.HashMap;
import java.util.Map;

/**
 * Each public method takes an environment and a DOM request, wraps the request as a YFCDocument
 * and returns a DOM document. Most methods bracket their work with a named timer that is ended in
 * a finally block, so it closes even when the call throws.
 * <p>
 * Entry point for task, batch, activity, constraint and customer APIs; each method wraps its input
 * with YFCDocument and delegates to a manager, entity API or custom DB home.
 * <p>
 * Each public API wraps a W3C Document into a YFCDocument, obtains the context from the
 * environment and delegates to a business class, returning null when that class returns null where
 * checked.
 * <p>
 * Exposes the configuration APIs for node notification periods, attribute domains, attribute
 * groups, attributes, async requests, customer contacts and entity attributes. Each method turns
 * the incoming DOM into a YFCDocument, does the work, and hands a plain DOM back.
 * <p>
 * Entry points for the YSC APIs. Each public method runs the same frame: the timer is started
 * first and stopped in a finally block, so it is closed even when the call throws, and the timer
 * name must match the method name for begin and end to pair up.
 * <p>
 * Exposes the order approval, approval plan, approval group, validation, validation rule
 * and overridden rule operations as API entry points. Each entry point logs its timing,
 * builds a context, applies its preparation steps and hands the request to the entity layer.
 */
public class YSCApiImpl implements YSCLiterals, YSCConstants{

    /**
     * Shared by all instances and calls; besides timers and verbose or debug logging it carries no
     * request data, so an instance holds no per-call state.
     */
    private static YFCLogCategory cat = YFCLogCategory.instance(YSCApiImpl.class);
    
    /**
     * Hands the environment back as a YFSContext when it already is one and returns null
     * otherwise. No caller in this class checks that null; it is passed straight on to templates,
     * entity APIs and managers.
     */
    private YFSContext getContext(YFSEnvironment env){

        if (env instanceof YFSContext)
            return (YFSContext) env;
        return null;
    }

    /**
     * Lists devices with the entity operation listDevice, using the output template registered for
     * the API name getDeviceList. The output is dereferenced directly, so this path relies on
     * invoke returning a document.
     */
    public Document getDeviceList(YFSEnvironment env, Document inDoc) {

        YFSContext ctx = getContext(env);
        YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

        // The API name given first picks the output template and the entity operation named last
        // is the one it is set for. It runs before invoke so that the template is in place when
        // the list is built.
        YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getDeviceList", inpDoc, "listDevice");
        YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listDevice", inpDoc);

        return outDoc.getDocument();

    }


    /**
     * Looks up a label format through the YCPPrinterUtil singleton. A null result is handed back
     * as null instead of being dereferenced.
     */
    public Document getLabelFormat(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("getLabelFormat");
		// The guard keeps the string forms of the environment and the document from being built
		// when verbose logging is off, since both can be large.
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			
			YFCDocument outDoc = YCPPrinterUtil.getInstance().getLabelFormat(ctx, inpDoc);
	
			if (outDoc == null)
				return null;
	
			return (outDoc.getDocument());
		} catch (Exception e) {
			// Any exception from the lookup, checked or unchecked, leaves this method wrapped in a
			// YFCException. Callers therefore see a single exception type, and the timer still
			// closes in the finally block.
			throw new YFCException(e);
		} finally {
			cat.endTimer("getLabelFormat");
		}	

    }

	/**
	 * Unlike getLabelFormat there is no catch here, so exceptions from the template manager or the
	 * entity API propagate unwrapped. The same name serves as both the template API name and the
	 * entity operation.
	 */
	public Document getLabelPreferenceList(YFSEnvironment oEnv, Document inXMLDoc) {
	    cat.beginTimer("getLabelPreferenceList");
	    if (cat.isVerboseEnabled())
	        cat.verbose("getLabelPreferenceList:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inXMLDoc));
	
	    try {
	        YFSContext ctx = getContext(oEnv);
	        YFCDocument inpDoc = YFCDocument.getDocumentFor(inXMLDoc);
	
	        // The template key is listLabelPreference rather than the public method name, so the
	        // output template has to be configured under that name.
	        YCPTemplateManager.getInstance().setEntityTemplate(ctx, "listLabelPreference", inpDoc, "listLabelPreference");
	        YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listLabelPreference", inpDoc);
	
	        return outDoc.getDocument();
	    } finally {
	        cat.endTimer("getLabelPreferenceList");
	    }
	}	 

    /**
     * Lists print documents with listPrintDocument and the template registered for
     * getPrintDocumentList. There is no timer and no null check on the output.
     */
    public Document getPrintDocumentList(YFSEnvironment env, Document inDoc) {

        YFSContext ctx = getContext(env);
        YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

        YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getPrintDocumentList", inpDoc, "listPrintDocument");
        YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listPrintDocument", inpDoc);

        return outDoc.getDocument();
    }

    /**
     * Fetches printer data through YCPPrinterUtil. It follows the same wrap-and-null pattern as
     * getLabelFormat, so any failure reaches the caller as a YFCException.
     */
    public Document getPrinter(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("getPrinter");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));

		try {
		    YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
	
			YFCDocument outDoc = YCPPrinterUtil.getInstance().getPrinter(ctx, inpDoc);
	
			if (outDoc == null)
				return null;
	
			return (outDoc.getDocument());
		} catch (Exception e) {
			throw new YFCException(e);
		} finally {
			cat.endTimer("getPrinter");
		}	
		
    }

    
    /**
     * Creates a new YCPManageLabelPreference per call and gets the context inline as it is passed
     * in. A null result becomes a null return, and any exception is wrapped in a YFCException.
     */
    public Document manageLabelPreference(YFSEnvironment oEnv, Document inXMLDoc) {
	    cat.beginTimer("manageLabelPreference");
	    if (cat.isVerboseEnabled())
	        cat.verbose("manageLabelPreference:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inXMLDoc));
	
	    try {
	    	YFCDocument inpDoc = YFCDocument.getDocumentFor(inXMLDoc);
	    	YCPManageLabelPreference oMLP = new YCPManageLabelPreference();
	    	YFCDocument oDoc = oMLP.manageLabelPreference(getContext(oEnv), inpDoc);
	    	if (oDoc == null)
	    		return null;
	    	
	        return (oDoc.getDocument());
	    } catch (Exception e) {
	        throw new YFCException(e);
	    } finally {
	        cat.endTimer("manageLabelPreference");
	    }	
		
    }
    
	/**
	 * Prints a document set through the YCPPrintDocumentSet singleton. A missing result gives null
	 * rather than an empty document.
	 */
	public Document printDocumentSet(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("printDocumentSet");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			
			YFCDocument outDoc = YCPPrintDocumentSet.getInstance().printDocumentSet(ctx, inpDoc);
	
			if (outDoc == null)
				return null;
	
			return (outDoc.getDocument());
		} catch (Exception e) {
			throw new YFCException(e);
		} finally {
			cat.endTimer("printDocumentSet");
		}		

	}

	
	/**
	 * Translates a bar code with a fresh YCPTranslateBarCode per call, so no translator state is
	 * shared between requests. Exceptions are wrapped and null results are passed back as null.
	 */
	public Document translateBarCode(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("translateBarCode");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
					
			YCPTranslateBarCode oTranslator = new YCPTranslateBarCode();			
			YFCDocument outDoc = oTranslator.translateBarcode(ctx, inpDoc);
	
			if (outDoc == null)
				return null;
	
			return (outDoc.getDocument());
		} catch (Exception e) {
			throw new YFCException(e);
		} finally {
			cat.endTimer("translateBarCode");
		}		
		
    }
	
	/**
	 * Builds YCPComputeSAM around the context and hands it the wrapped input. Exceptions are not
	 * wrapped here, and the output is dereferenced without a null check.
	 */
	public Document computeSAM(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("computeSAM");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			
			YCPComputeSAM oComSAM = new YCPComputeSAM(ctx);
			
			YFCDocument outDoc = oComSAM.computeSAM(inpDoc);
			return outDoc.getDocument();			
		} finally {
			cat.endTimer("computeSAM");
		}
    }

	/**
	 * Creates the productivity record first and then a task linked to it. The input root is reused
	 * as the task request, so every attribute the caller sent also reaches
	 * createAndCompleteTaskForLogProductivity.
	 */
	public Document createProductivity(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "createProductivity", inpDoc, "createProductivity");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "createProductivity", inpDoc);

		YFCElement inpElem = inpDoc.getDocumentElement();
		// The generated key exists only after the entity create, so it is copied onto the input
		// root before the task helper reads it. For example, an output ProductivityKey of P1
		// becomes ProductivityKey="P1" on the input root.
		inpElem.setAttribute("ProductivityKey", outDoc.getDocumentElement().getAttribute("ProductivityKey"));

		YCPCreateAndCompleteTask oCreateAndCompleteTask = new YCPCreateAndCompleteTask(ctx);
		oCreateAndCompleteTask.createAndCompleteTaskForLogProductivity(inpElem);

		return outDoc.getDocument();
	}

	/**
	 * Deletes a productivity record. A missing or void ProductivityKey is rejected with YCP0046
	 * before any database work, and the method returns null whatever the delete does.
	 */
	public Document deleteProductivity(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YFCElement inpEle = inpDoc.getDocumentElement();
		String sProductivityKey = inpEle.getAttribute("ProductivityKey");

		if (YFCObject.isVoid(sProductivityKey)) {
			YFCException e = new YFCException("YCP0046");
			// The error carries the key value that was sent, which is void here, so the message
			// shows what the caller passed.
			e.setAttribute("ProductivityKey", sProductivityKey);
			throw e;
		}

		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "deleteProductivity", inpDoc, "deleteProductivity");
		YCPEntityApi.getInstance().invoke(ctx, "deleteProductivity", inpDoc);

		return null;
	}

	/**
	 * Fetches one productivity record after two input checks. The root tag must match the
	 * productivity entity, and ProductivityKey must be present. When the lookup returns nothing,
	 * YCP0045 is raised with the table name instead of a null result.
	 */
	public Document getProductivityDetails(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YFCElement inpEle = inpDoc.getDocumentElement();
		// The tag is compared with the XML name that YFS_ProductivityDBHome reports, so a root
		// element with any other name is rejected with YCP0042 before the key is read.
		if (!inpEle.getTagName().equals(YFS_ProductivityDBHome.getInstance().getXMLName())) {
			YFCException e = new YFCException("YCP0042");
			throw e;
		}
		String sProductivityKey = inpEle.getAttribute("ProductivityKey");
		if (YFCObject.isVoid(sProductivityKey)) {
			YFCException e = new YFCException("YCP0046");
			e.setAttribute("ProductivityKey", sProductivityKey);
			throw e;
		}

		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getProductivityDetails", inpDoc, "getProductivity");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "getProductivity", inpDoc);
		if (outDoc != null)
			return outDoc.getDocument();

		// This point is reached only when the entity API returned null. The table name is attached
		// so the error says which entity had no row.
		YFCException e = new YFCException("YCP0045");
		e.setAttribute("TableName", YFS_ProductivityDBHome.getInstance().getTableName());
		throw e;
	}

	/**
	 * Plain list call: template for getProductivityList, entity operation listProductivity, output
	 * dereferenced directly.
	 */
	public Document getProductivityList(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getProductivityList", inpDoc, "listProductivity");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listProductivity", inpDoc);

		return outDoc.getDocument();
	}

	/**
	 * Lists productivity references. The template key and the entity operation name differ here:
	 * getProductivityReferenceList and listProductivityReference.
	 */
	public Document getProductivityReferenceList(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getProductivityReferenceList", inpDoc,
				"listProductivityReference");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listProductivityReference", inpDoc);

		return outDoc.getDocument();
	}

	/**
	 * Builds the summary through a YCPProductivitySummary created around the context. The output
	 * is not checked for null before getDocument.
	 */
	public Document getProductivitySummary(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("getProductivitySummary");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

			YCPProductivitySummary oProdSummary = new YCPProductivitySummary(ctx);

			YFCDocument outDoc = oProdSummary.getProductivitySummary(inpDoc);

			return (outDoc.getDocument());
		} finally {
			cat.endTimer("getProductivitySummary");
		}
	}

	/**
	 * Lists productivity types, first resolving organization and node, then either running the
	 * plain entity list or, when ConsiderProductivityOrTask is Y, the hand-built query in
	 * getProductivityTypeListOutput.
	 */
	public Document getProductivityTypeList(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		// A null wrapped document is rejected with YCP0042 before the root element is touched.
		if (inpDoc == null)
			throw new YFCException("YCP0042");

		YFCElement inpElem = inpDoc.getDocumentElement();
		String sNode = inpElem.getAttribute("Node");
		String sOrganizationCode = inpElem.getAttribute("OrganizationCode");
		if (cat.isDebugEnabled())
			cat.debug("Node:" + sNode + ":Org:" + sOrganizationCode);
		// The organization lookup's return value is discarded; the call is made only when
		// OrganizationCode is non-void.
		if (!YFCCommon.isVoid(sOrganizationCode))
			YCPFactory.getInstance().getOrganization(ctx, sOrganizationCode);

		// A node overrides any OrganizationCode the caller sent. For example, Node=N1 whose
		// organization is A replaces OrganizationCode=B with A before the template is set.
		if (!YFCCommon.isVoid(sNode)) {

			String sOrgCode = YFS_Ship_NodeCustomDBHome.getOrganizationFromNode(ctx, sNode);

			inpElem.setAttribute("OrganizationCode", sOrgCode);
			if (cat.isDebugEnabled())
				cat.debug("Organization after setting:" + sOrgCode);
		}

		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getProductivityTypeList", inpDoc, "listProductivityType");
		YFCDocument outDoc = null;
		// The Y flag sends the request down the custom query path. EquipmentTypes is removed first
		// so that it does not reach the root-level where clause that getProductivityTypeListOutput
		// builds from the remaining element.
		if (YFCObject.equals(inpElem.getAttribute("ConsiderProductivityOrTask"), "Y")) {
			if (inpElem.getChildElement("EquipmentTypes") != null)
				inpElem.removeChild(inpElem.getChildElement("EquipmentTypes"));
			outDoc = getProductivityTypeListOutput(ctx, inpDoc);
		} else {
			outDoc = YCPEntityApi.getInstance().invoke(ctx, "listProductivityType", inpDoc);
		}

		return outDoc.getDocument();
	}

	/**
	 * Builds a where clause for YFS_PRODUCTIVITY_TYPE from the root element and can AND it with
	 * EXISTS subqueries built from the TaskTypes and ProductivityList children. It reads every
	 * matching type and renders each one with the ProductivityType element of the API template.
	 * The TaskTypes and ProductivityList children are removed from the input as they are read.
	 */
	private YFCDocument getProductivityTypeListOutput(YFSContext ctx, YFCDocument inpDoc) {
		YFCElement inpElem = inpDoc.getDocumentElement();
		String sTaskTypeWhereClause = null;
		String sProductivityWhereClause = null;
		// Only the first TaskType under TaskTypes becomes a filter. TaskTypes is removed even when
		// it holds no TaskType, so it never feeds the root where clause.
		YFCElement taskTypesElem = inpElem.getChildElement("TaskTypes");
		if (taskTypesElem != null) {
			YFCElement taskTypeElem = taskTypesElem.getChildElement("TaskType");
			if (taskTypeElem != null) {
				YFCQueryBuilder.EntityNode node = YFS_Task_TypeDBHome.getInstance().getWhereClauseNode(ctx, taskTypeElem);
				YFCQueryBuilder qb = new YFCQueryBuilder();
				sTaskTypeWhereClause = qb.getWhereClause(node);
			}
			inpElem.removeChild(taskTypesElem);
		}
		// Starts empty so that the later size check has a list to test; it stays empty unless a
		// Productivity filter is given.
		List<YFS_Productivity> productivityList = new ArrayList<YFS_Productivity>();
		YFCElement productivityListElem = inpElem.getChildElement("ProductivityList");
		if (productivityListElem != null) {
			YFCElement productivityElem = productivityListElem.getChildElement("Productivity");
			if (productivityElem != null) {
				YFCQueryBuilder.EntityNode node = YFS_ProductivityDBHome.getInstance().getWhereClauseNode(ctx, productivityElem);
				YFCQueryBuilder qb = new YFCQueryBuilder();
				sProductivityWhereClause = qb.getWhereClause(node);
				// Only organization code and productivity type are fetched, the two columns later
				// matched against each productivity type row.
				Set<String> productivityColSet = new HashSet<String>();
				productivityColSet.add("OrganizationCode");
				productivityColSet.add("ProductivityType");
				// Integer.MAX_VALUE as the row limit reads every productivity record that matches
				// the filter.
				productivityList = YFS_ProductivityDBHome.getInstance().listWithWhere(ctx, sProductivityWhereClause,
						Integer.MAX_VALUE, productivityColSet);
			}
			inpElem.removeChild(productivityListElem);
		}

		// Built after TaskTypes and ProductivityList have been removed, so the clause reflects
		// only the remaining root attributes and children.
		YFCQueryBuilder.EntityNode node = YFS_Productivity_TypeDBHome.getInstance().getWhereClauseNode(ctx, inpElem, true);
		YFCQueryBuilder qb = new YFCQueryBuilder();
		PLTQueryBuilder productivityTypeBuilder = qb.getWhereClausePS(node);
		// With both filters present the final clause has the shape ROOT AND ( EXISTS(task type
		// subquery) OR EXISTS(productivity type subquery) ). With neither filter the root clause
		// is used unchanged.
		if ((sTaskTypeWhereClause != null) || (sProductivityWhereClause != null)) {
			productivityTypeBuilder.appendAND().appendOpenParenthesis();
			if (sTaskTypeWhereClause != null) {
				// Correlated subquery: a productivity type row qualifies when some task type row
				// matching the TaskType filter has the same organization code and productivity
				// type.
				productivityTypeBuilder.append(" EXISTS ( SELECT 'CONST' FROM YFS_TASK_TYPE ");
				// The appended task type clause is followed directly by AND, so it has to supply
				// its own WHERE keyword for the subquery to be valid SQL.
				productivityTypeBuilder.append(sTaskTypeWhereClause);
				productivityTypeBuilder
						.append(" AND YFS_TASK_TYPE.ORGANIZATION_CODE=YFS_PRODUCTIVITY_TYPE.ORGANIZATION_CODE ");
				productivityTypeBuilder
						.append(" AND YFS_TASK_TYPE.PRODUCTIVITY_TYPE=YFS_PRODUCTIVITY_TYPE.PRODUCTIVITY_TYPE ");
				// Closes the parenthesis opened by EXISTS ( on the task type subquery.
				productivityTypeBuilder.appendCloseParenthesis();
			}
			if (sProductivityWhereClause != null) {
				// OR joins the two EXISTS tests only when both are present, so a single test
				// stands alone inside the group.
				if (sTaskTypeWhereClause != null)
					productivityTypeBuilder.appendOR();
				productivityTypeBuilder
						.append(" EXISTS ( SELECT 'CONST' FROM YFS_PRODUCTIVITY_TYPE PROD_TYPE WHERE ( ");
				// One (PRODUCTIVITY_TYPE = x AND ORGANIZATION_CODE = y) group is added per fetched
				// record, joined by OR. For example, records (PICK, ORG1) and (PACK, ORG1) give
				// ((PICK and ORG1) OR (PACK and ORG1)).
				if (productivityList.size() > 0) {
					Iterator itr = productivityList.iterator();
					while (itr.hasNext()) {
						YFS_Productivity oProductivity = (YFS_Productivity) itr.next();
						// quotes in the values are doubled so they stay inside the SQL literals
						productivityTypeBuilder.appendOpenParenthesis();
						productivityTypeBuilder.append(" PROD_TYPE.PRODUCTIVITY_TYPE = '"
								+ String.valueOf(oProductivity.getProductivity_Type()).replace("'", "''") + "' ");
						productivityTypeBuilder.appendAND();
						productivityTypeBuilder.append(" PROD_TYPE.ORGANIZATION_CODE = '"
								+ String.valueOf(oProductivity.getOrganization_Code()).replace("'", "''") + "' ");
						productivityTypeBuilder.appendCloseParenthesis();
						// OR goes only between groups, never after the last one, which keeps the
						// expression well formed.
						if (itr.hasNext())
							productivityTypeBuilder.appendOR();
					}
					// Closes the WHERE ( opened in the subquery prefix, before the correlation
					// conditions that tie PROD_TYPE to the outer table.
					productivityTypeBuilder.appendCloseParenthesis();
					productivityTypeBuilder
							.append(" AND PROD_TYPE.ORGANIZATION_CODE=YFS_PRODUCTIVITY_TYPE.ORGANIZATION_CODE ");
					productivityTypeBuilder
							.append(" AND PROD_TYPE.PRODUCTIVITY_TYPE=YFS_PRODUCTIVITY_TYPE.PRODUCTIVITY_TYPE ");
				} else {
					// With a Productivity filter that matched no rows, 1 = 2 makes this EXISTS
					// false. Only the task type branch, if present, can then admit rows; without
					// it the result list is empty.
					productivityTypeBuilder.append(" 1 = 2 ");
					productivityTypeBuilder.appendCloseParenthesis();
				}
				// Closes the EXISTS ( of the productivity subquery in both cases.
				productivityTypeBuilder.appendCloseParenthesis();
			}
			productivityTypeBuilder.appendCloseParenthesis();
		}

		if (cat.isDebugEnabled())
			cat.debug("productivityType whereClause : " + productivityTypeBuilder.getReadableWhereClause());
		// Every productivity type matching the composed clause is loaded, with Integer.MAX_VALUE
		// as the limit.
		List<YFS_Productivity_Type> productivityTypeList = YFS_Productivity_TypeDBHome.getInstance().listWithWhere(ctx,
				productivityTypeBuilder, Integer.MAX_VALUE);

		// appendTemplate puts the getProductivityTypeList template into the input document as a
		// Template child, which is read back just below. Without it the call fails with YCP0048.
		YCPTemplateManager.getInstance().appendTemplate(ctx, "getProductivityTypeList", inpDoc);

		if (inpDoc.getDocumentElement().getChildElement("Template") == null)
			throw new YFCException("YCP0048");

		YFCElement tplElem = inpDoc.getDocumentElement().getChildElement("Template").getFirstChildElement();
		if ((cat.isDebugEnabled()) && (cat.isVerboseEnabled()))
			cat.verbose("Template Obtained: " + tplElem);

		// A template without a ProductivityType element leaves productivityTypeTemplate null, and
		// the result is an empty ProductivityTypeList root.
		YFCElement productivityTypeTemplate = tplElem == null ? null : tplElem.getChildElement("ProductivityType", true);

		YFCDocument outDoc = YFCDocument.createDocument("ProductivityTypeList");

		if (productivityTypeTemplate != null) {
			YFCElement outElem = outDoc.getDocumentElement();
			Iterator i = productivityTypeList.iterator();
			while (i.hasNext()) {
				YFS_Productivity_Type oProdType = (YFS_Productivity_Type) i.next();
				// Each row renders itself against the template element, so only attributes named
				// in the template appear in the output.
				YFCElement elem = oProdType.getXML(outDoc, productivityTypeTemplate);
				outElem.appendChild(elem);
			}
		}

		return outDoc;
	}





	/***
	 * This API retrieves the User's TimeSheet
	 */
	public Document getUserTimeSheet(YFSEnvironment env, Document inDoc) {
		// Delegates to a YCPUserTimeSheet built around the context. The timer name matches the
		// method name so begin and end pair up in the log.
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
		// Modifies a productivity record and then, when the request names a UserId, reassigns the
		// task linked to that record. ProductivityKey is required up front with YCP0046.
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YFCElement inpEle = inpDoc.getDocumentElement();
		String sProductivityKey = inpEle.getAttribute("ProductivityKey");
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
		// Selects the task row whose PRODUCTIVITY_KEY equals the request's key. The update below
		// runs only when that lookup returns a task.
		oPLT.appendWHERE().appendString("PRODUCTIVITY_KEY", "=", sProductivityKey);
		YFS_Task oTask = YFS_TaskDBHome.getInstance().selectWithWhere(ctx, oPLT);
		// Both the task and a non-void UserId are needed. For example, UserId="U7" sets
		// Assigned_To_User_Id to U7 and writes the row, while an absent UserId leaves the
		// assignment as it was.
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
		// Modifies a productivity type after letting YCPProductivitySummary adjust the root
		// element. A second context lookup is made for that helper instead of reusing ctx.
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

		YCPProductivitySummary oProdSumm = new YCPProductivitySummary(getContext(env));
		// Runs before the template is set and before invoke, so whatever handleInputInTimeFormat
		// changes on the root is what the modify sees.
		oProdSumm.handleInputInTimeFormat(inpDoc.getDocumentElement());

		// The template element returned here is passed to invoke explicitly, unlike the calls that
		// rely on the template registered on the input.
		YFCElement templateElem = YCPTemplateManager.getInstance().setEntityTemplate(ctx,
				"modifyProductivityType", inpDoc, "modifyProductivityType");

		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "modifyProductivityType", inpDoc, templateElem);
		return outDoc.getDocument();
	}

	/**
	 * YCPQuestionTypeAddress receives the context and input both at construction and in
	 * getOutputDocument. Its output is dereferenced directly.
	 */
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

			// The Action check runs before changeRegion, so a delete request never reaches the
			// change path and no output document is built.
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

		// Each call gets a new YCPManageRegion; the output of createRegion is dereferenced without
		// a null check.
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
		// Region details come from a fresh YCPGetRegionDetails per call, using the standard timer
		// frame.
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
		// Region lists come from a fresh YCPGetRegionList per call.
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
		// The region schema list comes from YCPGetRegionSchemaList. The output is not checked for
		// null.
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
		// Usage details come from YCPGetRegionUsageDetails, built per call.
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
		// The timer starts before the extension point runs. The extension point works on its own
		// YFCDocument wrapper of the input, and its canProceed flag is not checked here, unlike
		// registerTaskCompletion.
		cat.beginTimer("acceptTasks");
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
			// The request is handed to YCPLockTask.acceptTasks without further changes by this
			// class.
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
		// Cancels a task in stages: find the enterprise code, run the beforeCancelTask user exit,
		// load the task with the request, reject summary tasks, copy the request onto the task and
		// cancel it through the proxy.
		cat.beginTimer("cancelTask");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext oEnv = getContext(env);
			// Stays empty when the request has neither identifier or the task is not found, and is
			// passed to the user exit lookup in that state.
			String eCode = "";
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCElement taskElement = inpDoc.getDocumentElement();
			if (cat.isDebugEnabled()) {
				cat.debug("YCPBeforeCancelTaskUE: task Element" + taskElement);
			}
			// TaskKey wins over TaskId when both are present. TaskId is used only when TaskKey is
			// missing or null.
			if (taskElement.hasAttribute("TaskKey")
					&& !YFCObject.isNull(taskElement
							.getAttribute("TaskKey"))) {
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
				// The exit is looked up by the enterprise code and the
				// ycp.ue.beforeCancelTask.class key. The cast to YSCUserExitProxy means a
				// configured exit must also be such a proxy.
				YCPBeforeCancelTaskUE ue = (YCPBeforeCancelTaskUE) YFSUserExitHelper
						.getUserExit(oEnv, eCode, "ycp.ue.beforeCancelTask.class");
				if (ue != null) {
					YSCUserExitProxy proxy = (YSCUserExitProxy) ue;
					proxy.setDefaultErrorCode("YCP0053");
					// The exit receives the original DOM inDoc, and its return value replaces
					// inpDoc, so all later steps work on the exit's output.
					Document temp=ue.beforeCancelTask(oEnv.getEnvironment(), inDoc);
					inpDoc=YFCDocument.getDocumentFor(temp);
				}
			} catch (YFSUserExitException e) {
				// The YFSUserExitException is wrapped and given a YCP0053 detail naming
				// beforeCancelTask, so the caller can tell the exit failed rather than the cancel.
				YFCException ex = new YFCException(e);
				YFCErrorDetails oError = new YFCErrorDetails("YCP0053",
						"beforeCancelTask");
				throw ex.addError(oError);
			}
			YFCElement root = inpDoc.getDocumentElement();
			// SelectMethod is written onto the root that getTaskObject reads next, so the lookup
			// sees WAIT whatever the caller sent.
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
			// readXML copies the request onto the loaded task only after the summary check, so a
			// summary task is rejected before any of its fields change.
			oTask.readXML(root);
			oTask.cancelTaskWithProxy();
			// The output is built by the task itself under the API name cancelTask; a null result
			// gives a null return.
			YFCDocument outDoc = oTask.getTaskDetails("cancelTask");
			if (outDoc == null)
				return null;
			return outDoc.getDocument();
		} finally {
			cat.endTimer("cancelTask");
		}
	}

	/**
	 * Casts the environment directly instead of using getContext. Batch changes are done by
	 * YCPBatchManager.
	 */
	public Document changeBatch(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("changeBatch");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}
		try {
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPBatchManager oImpl = new YCPBatchManager();
			YFCElement inRoot = inpDoc.getDocumentElement();
			if (inRoot == null) {
				throw new YFCException("null element");
			}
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
		// Changes a task. The enterprise code and user exit steps mirror cancelTask. After the
		// task is loaded, both identifiers, holds, the parent task, InternalApp and manual
		// assignment are applied. An activity group proxy, when one exists, does the change.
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
			// Both identifiers are written back onto the root. A request that named only TaskId
			// then also carries TaskKey when the holds, parent task and readXML steps read it.
			root.setAttribute("TaskKey", oTask.getTask_Key());
			root.setAttribute("TaskId", oTask.getTask_Id());
			// Validate holds specified in the request
			oTask.validateHoldsForTask(inpDoc.getDocumentElement());
			// Validate for parent task specified in the request
			oTask.validateParentTask(inpDoc.getDocumentElement());
			// InternalApp defaults to 'N' when not given
			String sIntenalApp = root.getAttribute("InternalApp", "N");

			oTask.setInternal_App(sIntenalApp);

			// Any AssignedToUserId attribute, even an empty one, is recorded as the manually
			// assigned user; an absent attribute leaves the field untouched.
			if (root.hasAttribute("AssignedToUserId")) {
				oTask.setManually_Assigned_User_Id(root.getAttribute(
						"AssignedToUserId", ""));
			}

			// The proxy is chosen by the task's activity group id. With a proxy, its returned task
			// replaces oTask; without one, the request is read onto the task and changeTask runs.
			YCPTaskInterfaceHandler handler = new YCPTaskInterfaceHandler();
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
			
			// Output comes from the task under the API name changeTask; null maps to null.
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
			if (inRoot == null) {
				throw new YFCException("null element");
			}
			// The batch is created before the availability flag is set, so a failed create leaves
			// the flag unchanged.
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



	/**
	 * Creates a batch from references through YCPBatchCreator, then marks tasks available for the
	 * input's OrganizationCode in the same way as createBatch.
	 */
	public Document createBatchForReferences(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("createBatchForReferences");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}
		try {
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCElement inRoot = inpDoc.getDocumentElement();

			if (inRoot == null) {
				throw new YFCException("null element");
			}

			YCPBatchCreator o = new YCPBatchCreator();

			YFCDocument outDoc = o.createBatchForReferences((YFSContext) env, inpDoc);
			YFS_User_ActivityCustomDBHome.getInstance().setTaskAvailabilityForOrganization(
					(YFSContext) env, inpDoc.getDocumentElement().getAttribute("OrganizationCode"), true);

			return outDoc.getDocument();

		} finally {
			cat.endTimer("createBatchForReferences");
		}
	}

	/**
	 * Creates a task, possibly completing it at once. The enterprise code comes straight from the
	 * EnterpriseKey attribute with no task lookup, because no task exists yet.
	 */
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
			// Without EnterpriseKey the code stays empty, and the user exit lookup runs with that
			// empty code.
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
					YSCUserExitProxy proxy = (YSCUserExitProxy) ue;
					proxy.setDefaultErrorCode("YCP0053");

					// The exit receives the original DOM and its return value replaces inpDoc, so
					// the task is built from the exit's version of the request.
					Document temp = ue.beforeCreateTask(oEnv.getEnvironment(), inDoc);
					inpDoc = YFCDocument.getDocumentFor(temp);
				}
			} catch (YFSUserExitException e) {
				YFCException ex = new YFCException(e);
				YFCErrorDetails oError = new YFCErrorDetails("YCP0053", "beforeCreateTask");
				throw ex.addError(oError);
			}
			// The new task object is filled from the possibly replaced request before any create
			// or complete logic runs.
			YFS_Task oTask = YFS_Task.newInstance(oEnv);
			YFCElement inpElem = inpDoc.getDocumentElement();
			oTask.readXML(inpElem);

			// A true CompleteTask lets YCPCreateAndCompleteTask create and complete the task from
			// the same element.
			if (inpElem.getBooleanAttribute("CompleteTask")) {

				YCPCreateAndCompleteTask oTaskCompleteHelper = new YCPCreateAndCompleteTask(oEnv);
				oTaskCompleteHelper.createAndCompleteTask(inpElem, oTask);
			}

			// The early return needs CompleteTask to be exactly Y. The completed task's details
			// are returned, and validateTaskType, createTask and the availability update are
			// skipped.
			if (YFCObject.equals("Y", inpElem.getAttribute("CompleteTask"))) {
				YFCDocument oDoc = oTask.getTaskDetails("createTask");
				return ((oDoc != null) ? oDoc.getDocument() : null);

			}

			// validateTaskType runs before createTask, so a task type the activity group proxy
			// rejects throws YCP0194 and no row is written.
			validateTaskType(oEnv, oTask);

			oTask.createTask();

			// update availability flag for assigned user
			String orgCode = oTask.getOrganization_Code();
			String asgnUID = oTask.getAssigned_To_User_Id();

			// The assigned user gets the flag when there is one; otherwise the organization gets
			// it. With neither, no flag changes.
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

		// Creates a task transaction constraint after defaulting ActiveFlag and checking that the
		// assigned user exists.
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YFCElement eRoot = inpDoc.getDocumentElement();
		String active = eRoot.getAttribute("ActiveFlag");
		// A missing or void ActiveFlag becomes Y, so a new constraint is active unless the caller
		// says otherwise.
		if (YFCCommon.isVoid(active)) {
			eRoot.setAttribute("ActiveFlag", "Y");
		}
		String sUser = eRoot.getAttribute("AssignedToUserId");
		if (YFCCommon.isVoid(sUser)) {
			YFCException ye = new YFCException("YFS10364", "AssignedToUserId");
			throw ye;
		} else {
			try {
				// The user lookup's result is not kept. A YFCException from it gets the user id
				// attached and is rethrown, so the caller sees which user failed.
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

		// Deletes a constraint with no output template set and returns null; the entity
		// operation's result is not read.
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YCPEntityApi.getInstance().invoke(ctx, "deleteUserTranConstraint", inpDoc);
		return null;
	}

	/**
	 * Lists base activity groups. A null result raises YCP0045 carrying the whole input XML as an
	 * attribute.
	 */
	public Document getActivityGroupList(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);

		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

		YCPTemplateManager.getInstance()
				.setEntityTemplate(ctx, "getActivityGroupList", inpDoc, "listBaseActivityGroup");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listBaseActivityGroup", inpDoc);

		if (outDoc == null) {
			YFCException ex = new YFCException("YCP0045");
			ex.setAttribute("Input XML", inpDoc.getString());
			throw ex;
		}

		return outDoc.getDocument();
	}

	/**
	 * Plain activity list through listActivity. Unlike getActivityGroupList, a null result is not
	 * checked.
	 */
	public Document getActivityList(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);

		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getActivityList", inpDoc, "listActivity");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listActivity", inpDoc);

		return outDoc.getDocument();
	}

	/**
	 * Looks a batch up first in the current table and then in history. The input keeps the
	 * organization derived from Node for both attempts.
	 */
	public Document getBatchDetails(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);

		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YFCElement rootElem = inpDoc.getDocumentElement();
		// The template is set before the Node rewrite. The rewrite changes only OrganizationCode
		// on the same root, so the template set here applies to the first lookup.
		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getBatchDetails", inpDoc, "getBatch");
		if (!YFCCommon.isVoid(rootElem.getAttribute("Node"))) {
			String sOrgCode = YFS_Ship_NodeCustomDBHome.getOrganizationFromNode(ctx, rootElem.getAttribute("Node"));
			rootElem.setAttribute("OrganizationCode", sOrgCode);
			if (cat.isDebugEnabled()) {
				cat.debug("input Element after setting Organization :" + rootElem.toString());
			}
		}

		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "getBatch", inpDoc);

		// A miss on getBatch retries with getBatchH after re-registering the template for that
		// operation. For example, a batch no longer in the live table can still be returned from
		// history.
		if (outDoc == null) {
			YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getBatchDetails", inpDoc, "getBatchH");
			outDoc = YCPEntityApi.getInstance().invoke(ctx, "getBatchH", inpDoc);
		}

		// Both lookups came back null, so YCP0045 is raised with the input XML.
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
		// addFilter returns the element that later code reads Node from, so the filter's
		// adjustments are in place before the node-to-organization rewrite.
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
		// isHistory picks listBatchH or listBatch, and the template is set for whichever operation
		// is chosen.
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

			// A new YCPTaskScheduler per call picks the next task; its output is dereferenced
			// without a null check.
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

			// The task manager gets the root element rather than the document, plus the API name
			// getTaskDetails for its output template.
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
			// The filter is applied to the root before the list call; YCPGetTaskList receives the
			// whole document.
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

		// Lists task references. As with the other lists here, a null result raises YCP0045 with
		// the input XML.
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

			// YCPTaskSummaryManager builds the summary from the whole document once the root
			// element has been checked.
			YFCDocument outDoc = oTaskSummaryMgr.getTaskSummary(ctx, inpDoc);

			return outDoc.getDocument();
		} finally {
			cat.endTimer("getTaskSummary");
		}
	}

	/**
	 * Fetches task type details. At least one of TaskTypeKey, Node or OrganizationCode is needed,
	 * and the organization and node are validated before the lookup.
	 */
	public Document getTaskTypeDetails(YFSEnvironment env, Document inDoc) {

		YFSContext oEnv = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YFCElement root = inpDoc.getDocumentElement();
		String sNode = root.getAttribute("Node");
		String sOrganizationCode = root.getAttribute("OrganizationCode");
		String sTaskTypeKey = root.getAttribute("TaskTypeKey");
		// All three void raises YCP0097. For example, TaskTypeKey alone is enough, as is Node
		// alone.
		if (YFCCommon.isVoid(sTaskTypeKey) && YFCCommon.isVoid(sNode) && YFCCommon.isVoid(sOrganizationCode)) {
			YFCException ex = new YFCException("YCP0097");
			ex.setAttribute("OrganizationCode", sOrganizationCode);
			ex.setAttribute("Node", sNode);
			throw ex;
		}
		if (!YFCCommon.isVoid(sOrganizationCode)) {
			YCPFactory.getInstance().getOrganization(oEnv, sOrganizationCode);
		}
		if (!YFCCommon.isVoid(sNode)) {
			// The ship node lookup's result is discarded. The node's organization then replaces
			// OrganizationCode, so an explicit OrganizationCode is overridden when Node is also
			// sent.
			YCPFactory.getInstance().getShipNode(oEnv, sNode);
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

	/**
	 * Lists task types with the same organization and node handling as getTaskTypeDetails, but
	 * without the requirement that one of the inputs be present.
	 */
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
			// The environment is cast directly. YCPUserConstraints does the lookup and its output
			// is not checked for null.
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
			// The list counterpart of getUserConstraintDetails, with the same direct cast and no
			// null check.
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
		// A found constraint is returned; otherwise YCP0045 names the YFS_User_Tran_Constraints
		// table.
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "getUserTranConstraint", inpDoc);
		if (outDoc != null) {
			return outDoc.getDocument();
		}

		YFCException e = new YFCException("YCP0045");
		e.setAttribute("TableName", YFS_User_Tran_ConstraintsDBHome.getInstance().getTableName());
		throw e;

	}


    /**
     * API used to get all the constraints defined by Users
     */
    public Document getUserTranConstraintList(YFSEnvironment env, Document inDoc) {
        YFSContext ctx = getContext(env);

        YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
      
        // Plain list with template key getUserTranConstraintList and entity operation
        // listUserTranConstraint.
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
			// Branches on UserId: with a user, that user's flag is set and optional clean-up runs;
			// without one, OrganizationCode is required and the organization's flag is set. The
			// method returns null.
			YFSContext oEnv = (YFSContext)getContext(env);

			YFCDocument inpDoc = YFCDocument.getDocumentFor(inXMLDoc);
			
			YFCElement inpDocElem = null;

			if(inpDoc != null)
				inpDocElem = inpDoc.getDocumentElement();

			// A missing document or root raises YCP0073 before any attribute is read.
			if((inpDoc == null) || (inpDocElem == null))
				throw new YFCException("YCP0073");

			String sUserID = inpDocElem.getAttribute("UserId") ;
			String sOrganizationCode = inpDocElem.getAttribute("OrganizationCode");
			// TasksAvailable defaults to true, so a request without it marks tasks available.
			boolean bAvailability = inpDocElem.getBooleanAttribute("TasksAvailable", true);

			if(!YFCObject.isVoid(sUserID)){
				YFS_User_ActivityCustomDBHome.getInstance().setTaskAvailabilityForUser(
						oEnv, sUserID, bAvailability);

				boolean bClearAisleForUser = inpDocElem.getBooleanAttribute("ClearAisleForUser");

				// Clearing presence needs both the flag and a non-void OrganizationCode. When no
				// application proxy is registered for the application id, the clear is skipped
				// without an error.
				if(bClearAisleForUser && !YFCObject.isVoid(sOrganizationCode)){
					YCPTaskInterfaceHandler handler = new YCPTaskInterfaceHandler();  
					YCPApplicationProxyInterface o = handler.getApplicationProxyClass(getApplicationId(inpDoc));
					if(o != null) o.clearUserPresence(oEnv, sOrganizationCode, sUserID);
				}

				// ClearAutoUserConstraints defaults to false, and like the aisle clear it acts
				// only with an OrganizationCode and a registered proxy.
				boolean bCleanAutoUserConstraints = inpDocElem.getBooleanAttribute("ClearAutoUserConstraints", false);

				if(bCleanAutoUserConstraints && !YFCObject.isVoid(sOrganizationCode)){
					YCPTaskInterfaceHandler handler = new YCPTaskInterfaceHandler();
					YCPApplicationProxyInterface o = handler.getApplicationProxyClass(getApplicationId(inpDoc));
					if(o != null) o.clearAutoUserConstraints(oEnv, sOrganizationCode, sUserID);
				}
			}
			else{
				// With neither UserId nor OrganizationCode there is nothing to mark, so YCP0073 is
				// raised.
				if(YFCObject.isVoid(sOrganizationCode)){
					throw new YFCException("YCP0073");
				}
				YFS_User_ActivityCustomDBHome.getInstance().setTaskAvailabilityForOrganization(oEnv, sOrganizationCode, bAvailability);
			}

			return(null);
		}
		finally{
			cat.endTimer("markTaskAvailability");
		}
	}

    /**
     * Picks the application proxy key for markTaskAvailability. A missing or void ApplicationId
     * falls back to WMS.
     */
    private String getApplicationId(YFCDocument inDoc) {
        YFCElement root = inDoc.getDocumentElement();
        String applicationId = root.getAttribute("ApplicationId");
        if(YFCCommon.isVoid(applicationId)) applicationId = "WMS";
        return applicationId;
    }

	/**
	 * Modifies a constraint after the same user checks as createUserTranConstraint. ActiveFlag is
	 * not defaulted here, so an omitted flag is left to the entity operation.
	 */
	public Document modifyUserTranConstraint(YFSEnvironment env, Document inDoc) throws YFSException, RemoteException {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YFCElement eRoot = inpDoc.getDocumentElement();       
		String sUser = eRoot.getAttribute("AssignedToUserId");
		
		if(YFCCommon.isVoid(sUser)) {
		    YFCException ye = new YFCException("YFS10364", "AssignedToUserId");
		    throw ye;
		}
		
		try {
		    YCPFactory.getInstance().getUser(ctx, sUser, null);
		}
		catch(YFCException ye) {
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
			if(inRoot == null) {
                throw new YFCException("null element");
            }
		    
		    // YCPBatchManager registers the completion once the root has been checked. The
		    // environment is cast directly.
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
		cat.beginTimer("registerTaskCompletion");
        
        // The extension point runs before the verbose log and before the try block. Its struct
        // decides below whether the registration may go on.
        YSCDocumentStruct docStruct = new YSCDocumentStruct(YFCDocument.getDocumentFor(inDoc));
        YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
        epr.invokeExtensions(getContext(env),
                "com.pelmevel.ysc.ep.beforeRegisterTaskCompletionEP", docStruct);
        
        // A struct that says it cannot proceed stops the call with YSC80_0009, carrying the
        // activity group id and enterprise code the extension recorded.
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
			// TaskKey wins over TaskId, as in cancelTask. The enterprise code stays empty when
			// neither identifier finds a task.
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
				YCPBeforeTaskCompletionUE ue = (YCPBeforeTaskCompletionUE) YFSUserExitHelper.getUserExit(oEnv, eCode, "ycp.ue.beforeRegisterTaskCompletion.class");
				cat.debug("Calling YCPBeforeTaskCompletionUE ");
				if(ue != null) {
					YSCUserExitProxy proxy = (YSCUserExitProxy)ue;
					proxy.setDefaultErrorCode("YCP0053");
					cat.debug("User Exit Implememted..... ");
					// The exit's return value is not used, so unlike the create, change and cancel
					// exits it cannot replace the request handed to the task manager.
					ue.beforeRegisterTaskCompletion(oEnv.getEnvironment(),inDoc);
				}
			} 
			catch (YFSUserExitException e) {
				// The exception message is kept and the exit key is attached as an attribute,
				// instead of the YCP0053 detail the other task exits add.
				YFCException ex = new YFCException(e,e.getMessage());
				ex.setAttribute("UserExit: ", "ycp.ue.beforeRegisterTaskCompletion.class");
				throw ex;
			}
			
			YCPTaskManagerImpl oImpl = new YCPTaskManagerImpl();

			// YCPTaskManagerImpl records the completion. A null result is returned as null.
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
		// The extension point and the TaskId lookup below run before the try block, outside the
		// finally that ends the timer.
		YFSContext oEnv = (YFSContext)getContext(env);
		YFCDocument inputDoc = YFCDocument.getDocumentFor(inDoc);
		YFCElement inElem = inputDoc.getDocumentElement();		
		docStruct = new YSCDocumentStruct(YFCDocument.getDocumentFor(inDoc));
        YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
        epr.invokeExtensions(getContext(env),
                "com.pelmevel.ysc.ep.beforeRegisterTaskInProgressEP", docStruct);
        
        // Same gate as registerTaskCompletion: the extension can block the call with YSC80_0009.
        if(!docStruct.isCanProceed()) {
            YFCException e = new YFCException("YSC80_0009");
            e.setAttribute("ActivityGroupId", docStruct.getActivityGroupId());
            e.setAttribute("EnterpriseCode", docStruct.getECode());
            throw e;
        }
		PLTQueryBuilder oPLT = new PLTQueryBuilder();
		oPLT.appendWHERE().appendString("TASK_ID", "=", inElem.getAttribute("TaskId"));
		// The result of the lookup by TaskId is not kept.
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

			// RetainUserIfManuallyAssigned is forced to Y on every reject request, overriding any
			// value the caller sent, before YCPLockTask sees it.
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
		// Accepts the task when its activity group has no proxy, or when the proxy's
		// validateTaskForCreateTask returns true. Otherwise it throws YCP0194 with the task type
		// and group id.
		String sBaseActivityGroup = oTask.getActivity_Group_Id();
    
		YCPTaskInterfaceHandler handler = new YCPTaskInterfaceHandler();
		YCPActivityGroupProxyInterface oAct = handler.getActivityGroupProxyClass(oTask.getActivity_Group_Id());

		boolean valid = (oAct == null) || oAct.validateTaskForCreateTask(oCtx, oTask);

		if(!valid){
			YFCException ex = new YFCException("YCP0194");
			ex.setAttribute("TaskType", oTask.getTask_Type());
			ex.setAttribute("ActivityGroupId", sBaseActivityGroup);
			throw ex;
		}
	}
	
	/**
	 * Unlike most detail calls here, a missing activity gives a null return instead of an
	 * exception.
	 */
	public Document getActivityDetails(YFSEnvironment env, Document inDoc) {
        YFSContext ctx = getContext(env);
        YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
        YCPTemplateManager.getInstance().setEntityTemplate(ctx,
                "getActivityDetails", inpDoc, "getActivity");
        YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
                "getActivity", inpDoc);
        if (outDoc != null) {
            return outDoc.getDocument();
        } else {
            return null;
        }
    }

	/**
	 * Modifies an activity through the entity operation modifyActivity, using the template of the
	 * same name.
	 */
	public Document modifyActivity(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
        YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
        YCPTemplateManager.getInstance().setEntityTemplate(ctx, "modifyActivity",
                inpDoc, "modifyActivity");
        YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "modifyActivity",
                inpDoc);
		return outDoc.getDocument();
	}

	/**
	 * Creates an activity through the entity operation createActivity; the output is not checked
	 * for null.
	 */
	public Document createActivity(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "createActivity",
				inpDoc, "createActivity");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "createActivity",
		        inpDoc);
		return outDoc.getDocument();
	}

	/**
	 * Deletes an activity and returns null; the template is still set before invoke.
	 */
	public Document deleteActivity(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
        YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
        YCPTemplateManager.getInstance().setEntityTemplate(ctx, "deleteActivity",
                inpDoc, "deleteActivity");
        YCPEntityApi.getInstance().invoke(ctx, "deleteActivity", inpDoc);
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
            
            // Undoes the batch through YCPBatchManager, casting the environment directly as the
            // other batch methods do.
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
			// Customer creation is done entirely by the static YCPCustomerManager.createCustomer.
			YFCDocument outDoc = YCPCustomerManager.createCustomer(ctx,inpDoc); 
        	return outDoc.getDocument();
        }
        finally {
            cat.endTimer("createCustomer");
        }
    }
	
	/**
	 * Loads the customer by the key in the request and copies the request onto it. After the root
	 * customer relation is updated and the customer is saved, the output is rendered with the
	 * modifyCustomer template.
	 */
	public Document modifyCustomer(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("modifyCustomer");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));

		try {       	
			YFSContext ctx = getContext(env);

			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFS_Customer oCustomer = YFS_CustomerDBHome.getInstance().selectWithKey(ctx, inpDoc.getDocumentElement());			
			if (oCustomer == null)
				YCPCustomerManager.throwCustomerNotFoundError(inpDoc.getDocumentElement());
	        // The template element is kept so that the customer's own getXML can shape the output
	        // at the end.
	        YFCElement tmpElem = YCPTemplateManager.getInstance().setEntityTemplate(ctx,
	                "modifyCustomer", inpDoc, "modifyCustomer");			
			// readXML runs before updateRootCustomerRelation, so the relation update sees the
			// values the request changed.
			oCustomer.readXML(inpDoc.getDocumentElement());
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
			// Input checks come first: a Customer root, and either a key or an ID with an
			// organization. Then validatebeforeDelete must pass or YCP0165 is raised.
			validateDeleteCustomer( ctx,inpDoc);
			
			if (!YCPCustomerManager.validatebeforeDelete(ctx, inpDoc)) {
				YFCException ex = new YFCException("YCP0165", "customer does not exist");
				throw ex;
			}
			YFS_Customer oCustomer = YFS_CustomerDBHome.getInstance().selectWithKey(ctx, inpDoc.getDocumentElement());
			// The customer is marked for deletion and handed to manageCustomer, which does the
			// delete. The method returns null after the finally.
			oCustomer.setDBAction("Delete");
			YCPCustomerManager.manageCustomer(ctx, oCustomer);	
		} finally {
			cat.endTimer("deleteCustomer");
		}
		return null;
	}
	
	/**
	 * Runs validateCustomerInputXML and then requires CustomerKey, or both CustomerID and
	 * OrganizationCode.
	 */
	private void validateDeleteCustomer(YFSContext oCtx, YFCDocument oInDoc) {
		cat.beginTimer("validateDeleteCustomer");
		try {
			if (cat.isVerboseEnabled())
				cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));

			validateCustomerInputXML(oCtx, oInDoc);

			// Fails when the key is void and either the ID or the organization is void. For
			// example, CustomerID=C1 without OrganizationCode and without a key raises YCP0073,
			// while CustomerKey alone passes.
			if (YFCUtils.isVoid(oInDoc.getDocumentElement().getAttribute("CustomerKey")) && ((YFCUtils.isVoid(oInDoc.getDocumentElement().getAttribute("CustomerID")) || (YFCUtils.isVoid(oInDoc.getDocumentElement().getAttribute("OrganizationCode")))))) {
				throw new YFCException("YCP0073", "Either Customer Key or Both Customer ID and Organization Code must be specified");
			}
		} finally {
			if (YFCLogUtil.isTimerEnabled())
				cat.endTimer("validateDeleteCustomer");
		}
	}



	/* This method validates that the input has a Customer root element
	 */
	private void validateCustomerInputXML( YFSContext oCtx, YFCDocument oInDoc) {
		// Rejects a void document, a void root or a root whose tag is not exactly Customer, with
		// YFS10363.
		cat.beginTimer("validateCustomerInputXML");
		try {
			if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));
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
			// The API template comes from getAPITemplate with a null buffer, and its root element
			// is passed to the manager to shape the output.
			YFCDocument tmpDoc = YCPTemplateManager.getInstance().getAPITemplate(ctx, "manageCustomer", inpDoc, null);
			YFCDocument outDoc = YCPCustomerManager.manageCustomer( ctx, inpDoc, tmpDoc.getDocumentElement());
			if (outDoc == null) return  null;
			else return outDoc.getDocument();
		}
		finally {
			cat.endTimer("manageCustomer");
		}
	}

	/**
	 * Lists customers either through a configured getCustomerList user exit or through the entity
	 * operation listCustomer. The enterprise code the exit lookup needs is set on the context
	 * first.
	 */
	public Document getCustomerList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getCustomerList");
		if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx =  getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCElement rootElem = inpDoc.getDocumentElement();
			rootElem = YSCDataFilter.addFilter(ctx, rootElem, "getCustomerList");

			YFCDocument outDoc = null;
			String sMasterOrg = rootElem.getAttribute("OrganizationCode");
			String sCallingOrgCode = rootElem.getAttribute("CallingOrganizationCode");
			// OrganizationCode wins. Only when it is void and CallingOrganizationCode is given is
			// the master org taken from the calling organization. For example,
			// CallingOrganizationCode=SELLER1 yields SELLER1's customer master org code.
			if(YFCCommon.isVoid(sMasterOrg) && !YFCCommon.isVoid(sCallingOrgCode)) {
				YFS_Organization oOrg = YCPFactory.getInstance().getOrganization(ctx, sCallingOrgCode);
				sMasterOrg = oOrg.getCustomer_Master_Org_Code();
			}
			// The EnterpriseCode parameter is set before getUserExit, so the exit lookup on the
			// next line can use it.
			ctx.setUEParam("EnterpriseCode", sMasterOrg);
			
			Object obj = ctx.getUserExit("ycp.ue.getCustomerList.class");
			// An exit object that does not implement YCPGetCustomerListUE, or no exit at all,
			// sends the request down the entity list path.
			if (obj instanceof YCPGetCustomerListUE) {
				try {
					Document out = ((YCPGetCustomerListUE) obj).getCustomerList(ctx, inpDoc.getDocument());
					if ( out != null) outDoc = YFCDocument.getDocumentFor(out);
				} catch (YFSUserExitException e) {
					// An exit error with its own code keeps that code and description. Otherwise
					// the message is kept and a YFS10310 detail naming the exit is added.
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
			
			// Details come from YSCManageCustomerHierarchyImpl, a static call that receives the
			// context and wrapped input.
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
			// The explicit null template element means no output template is set for vendor
			// creation.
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
			// Modifies a vendor with the modifyVendor template registered on the input.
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
			// Deletes a vendor without a template and returns null.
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
			// Manages a vendor with a null template element. A null output maps to null.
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
			// Plain vendor list with template key getVendorList and entity operation listVendor.
			YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getVendorList", inpDoc, "listVendor");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listVendor", inpDoc);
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
			// A missing vendor raises YFS10001 with the input XML, where most other detail calls
			// here use YCP0045.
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

	/**
	 * No timer here. Every exception is wrapped in a YFCException, and reset in the finally block
	 * returns without doing anything.
	 */
	public Document getPlannedDemandSummary( YFSEnvironment env, Document inDoc) {
		try {
			YFSContext ctx =  getContext( env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor( inDoc);
			YSCDemandPlanner oDemandImpl = new YSCDemandPlanner();
			YFCDocument outDoc = oDemandImpl.getPlannedDemandSummary( ctx, inpDoc);
			return outDoc.getDocument();
		}
		catch(Exception e) {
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
			// A null DOM is rejected with YFS10363 before it is wrapped, so the planner never sees
			// a null input.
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
			// The planned task date is moved by YSCResourcePlanningManager and nothing is returned
			// to the caller.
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
			// YSCManagePlannedTasks does the work. Its null result maps to null, and any exception
			// is wrapped.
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
			// Planned effort comes from YSCResourcePlanner.getPlannedEffort; exceptions are
			// wrapped and no timer runs.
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
			// The same frame as getPlannedEffort, but asking for shipment-level effort.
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
			// The same frame again, asking for order-level effort.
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
			// YCPCustomerManager updates the balance. Any exception, including a YFCException,
			// comes back wrapped in a new YFCException.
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
			
			// Operation must be exactly Delete to take the delete path. There outDoc stays null,
			// so the call returns null.
			if ( !YFCCommon.isVoid(sOperation) && sOperation.equals("Delete") ) {
				YCPCustomerAssignmentManager.manageCustomerAssignments(ctx, inpDoc);
			}
			else {
				// Other operations have their input defaulted and validated on the root before the
				// entity operation runs with no template element.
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
			// The lookup is synchronised by the YCPCustomerAssignmentLookup singleton, and the
			// method returns null.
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
			// The template element is taken before the input is defaulted and validated, then
			// passed explicitly to invoke.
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
			// The customer changes are handed to the YSCReceiveCustomerChanges singleton; a null
			// output maps to null.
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
	 * Returns at once. The planning and customer assignment methods call it in their finally
	 * blocks, where it changes no state.
	 */
	public void reset() {
		return;
	}

	/**
	 * Standalone run of getCustomerContactList: it builds a YCPContext, initialises the platform,
	 * parses a request from a local file, prints the result and commits the context.
	 */
	public static void main(String[] args) throws Exception
	{
		YCPContext oEnv = new YCPContext("","");
		YFSInitializer.initialize();
		YFCDocument doc = null;
		Document outDoc = null;
		File x = new File("C:/temp/InputXML/testGetCustomerContactList.xml");
		FileReader xml = new FileReader(x);
		doc = YFCDocument.parse(xml);
		YSCApiImpl apiImpl = new YSCApiImpl();
		outDoc = apiImpl.getCustomerContactList(oEnv, doc.getDocument());
		System.out.println(YFCDocument.getDocumentFor(outDoc));
		oEnv.commit();
	}

	public Document manageDevice(YFSEnvironment env, Document inXMLDoc) {
		try
		{
			// Device management output is not returned. Any exception from YCPManageDevice is
			// wrapped in a YFCException.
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
		YFSContext ctx = getContext(env);

		YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);
		// A fresh data buffer goes into getAPITemplate, and the template's root element is passed
		// to invoke.
		YFCDataBuf dataBuf = new YFCDataBuf();
		YFCDocument docTemplate = YCPTemplateManager.getInstance()
				.getAPITemplate(ctx, "manageNodeNotificationPeriod",
						docInput, dataBuf);

		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
				"manageNodeNotificationPeriod", docInput,
				docTemplate.getDocumentElement());

		return outDoc.getDocument();

	}

	

	

		/**
			* Fetches the details of a node notification period.
			*/

public Document getNodeNotificationPeriodDetails(YFSEnvironment env, Document inDoc) {
			// Details use the getNodeNotificationPeriodDetails template. A missing row raises
			// YCP0045 with the node notification period table name.
			YFSContext context = getContext(env);
			YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);
			YFCDataBuf outDataBuf = new YFCDataBuf();
			YFCDocument template = YCPTemplateManager.getInstance().getAPITemplate(context, "getNodeNotificationPeriodDetails", docInput, outDataBuf);
	
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(context, 
					"getNodeNotificationPeriod", docInput, template.getDocumentElement());
	
			if (outDoc != null) {
				return outDoc.getDocument();
			} else {
				YFCException ex = new YFCException("YCP0045");
				ex.setAttribute("TableName", YFS_Node_Notification_PeriodDBHome.getInstance().getTableName());
				throw ex;
			}
		}


/**
 * Manages an attribute domain with its API template. createAttributeDomainAndGroup also calls it,
 * passing a YFSContext as the environment.
 */
public Document manageAttributeDomain(YFSEnvironment env, Document inDoc){
	
	cat.beginTimer("manageAttributeDomain");
	
	if (cat.isVerboseEnabled())cat.verbose("Parameters:"+  YFCLogUtil.toString(env) +":"+YFCLogUtil.toString(inDoc));

	try{
		YFSContext context = getContext(env);
		YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);
		YFCDataBuf outDataBuf = new YFCDataBuf();
		YFCDocument template = YCPTemplateManager.getInstance().getAPITemplate(context, "manageAttributeDomain", docInput, outDataBuf);
		
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(context, "manageAttributeDomain", docInput, template.getDocumentElement());

		return outDoc.getDocument();

	}finally{
	  cat.endTimer("manageAttributeDomain");
	}
}

	
	public Document getNodeNotificationPeriodList(YFSEnvironment env, Document inDoc) {
			// The node notification list is built with the listNodeNotificationPeriod operation,
			// with no null check on its output.
			YFSContext context = getContext(env);
			YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);
			YFCDataBuf outDataBuf = new YFCDataBuf();
			YFCDocument template = YCPTemplateManager.getInstance().getAPITemplate(context, "getNodeNotificationPeriodList", docInput, outDataBuf);
	
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(context, 
					"listNodeNotificationPeriod", docInput, template.getDocumentElement());
	
			return outDoc.getDocument();
		}

public Document getAttributeDomainDetails(YFSEnvironment env, Document inDoc){

	cat.beginTimer("getAttributeDomainDetails");
	
	if (cat.isVerboseEnabled())cat.verbose("Parameters:"+  YFCLogUtil.toString(env) +":"+YFCLogUtil.toString(inDoc));

	try{
		YFSContext context = getContext(env);
		YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);
		YFCDataBuf outDataBuf = new YFCDataBuf();
		YFCDocument template = YCPTemplateManager.getInstance().getAPITemplate(context, "getAttributeDomainDetails", docInput, outDataBuf);
		
		// Attribute domain details; YCP0045 names the attribute domain table when nothing is
		// found.
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(context, "getAttributeDomain", docInput, template.getDocumentElement());
		if (outDoc != null){
			return outDoc.getDocument();
		} else{
			YFCException ex = new YFCException("YCP0045");
			ex.setAttribute("TableName", YFS_Attribute_DomainDBHome.getInstance().getTableName());
			throw ex;
		}

	}finally{
	  cat.endTimer("getAttributeDomainDetails");
	}
}

	public Document manageAttributeGroup(YFSEnvironment env, Document inDoc){
		
		cat.beginTimer("manageAttributeGroup");
		
		if (cat.isVerboseEnabled())cat.verbose("Parameters:"+  YFCLogUtil.toString(env) +":"+YFCLogUtil.toString(inDoc));
	
		try{
			// Group management belongs to YSCAttributeManager, which also serves
			// createAttributeDomainAndGroup.
			YSCAttributeManager oAttrMgr = new YSCAttributeManager();

			 YFCDocument outDoc = oAttrMgr.manageAttributeGroup(getContext(env), YFCDocument.getDocumentFor(inDoc));

			 if(outDoc == null){
			 	return null;
			 }
			 else{
			 	return outDoc.getDocument();
			 }

		}finally{
		  cat.endTimer("manageAttributeGroup");
		}
	}

	public Document getAttributeGroupDetails(YFSEnvironment env, Document inDoc){
	
		cat.beginTimer("getAttributeGroupDetails");
		
		if (cat.isVerboseEnabled())cat.verbose("Parameters:"+  YFCLogUtil.toString(env) +":"+YFCLogUtil.toString(inDoc));
	
		try{
			YFSContext context = getContext(env);
			YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);
			YFCDataBuf outDataBuf = new YFCDataBuf();
			// Attribute group details; YCP0045 names the attribute group table when nothing is
			// found.
			YFCDocument template = YCPTemplateManager.getInstance().getAPITemplate(context, "getAttributeGroupDetails", docInput, outDataBuf);
			
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(context, "getAttributeGroup", docInput, template.getDocumentElement());
			if (outDoc != null){
				return outDoc.getDocument();
			} else{
				YFCException ex = new YFCException("YCP0045");
				ex.setAttribute("TableName", YFS_Attribute_GroupDBHome.getInstance().getTableName());
				throw ex;
			}
	
		}finally{
		  cat.endTimer("getAttributeGroupDetails");
		}
	}

	/**
	 * Lists attribute groups with a query built here: the configuration scope for the calling
	 * organization and purpose, ANDed with filters taken from the root element. Up to 1000 rows
	 * are rendered through the template's AttributeGroup element.
	 */
	public Document getAttributeGroupList(YFSEnvironment env, Document inDoc){

		cat.beginTimer("getAttributeGroupList");
		
		if (cat.isVerboseEnabled()) 
			cat.verbose("Parameters:"+  YFCLogUtil.toString(env) +":"+YFCLogUtil.toString(inDoc));

		try{
			YFSContext context = getContext(env);
			YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);

			YFCDataBuf outDataBuf = new YFCDataBuf();
			 YFCDocument template = YCPTemplateManager.getInstance().getAPITemplate(context, "getAttributeGroupList", docInput, outDataBuf);
			 // A missing API template raises YCP0048, since both TotalNumberOfRecords and the row
			 // rendering depend on it.
			 if(template == null){
				throw new YFCException("YCP0048", "getAttributeGroupList");
			 }

				YFCDocument outDoc = YFCDocument.createDocument("AttributeGroupList");
				YFCElement outElem = outDoc.getDocumentElement();
				YFCElement root = docInput.getDocumentElement();

				 String sPurpose =root.getAttribute("Purpose");
				// Purpose defaults to ITEM when not sent.
				if(YFCCommon.isVoid(sPurpose)){
					sPurpose = "ITEM";
				}
				PLTQueryBuilder oPLT = new PLTQueryBuilder();
				String sCallingOrgCode =root.getAttribute("CallingOrganizationCode");
				// The calling organization falls back in order: CallingOrganizationCode, then the
				// current user's organization key, then OrganizationCode. YCP0353 is raised only
				// when all three are void.
				if(YFCCommon.isVoid(sCallingOrgCode)){
					sCallingOrgCode = YCPDataFilter.getUser(context).getOrganization_Key();
				}
				if(YFCCommon.isVoid(sCallingOrgCode)){
					sCallingOrgCode = root.getAttribute("OrganizationCode");
				}
				if(YFCCommon.isVoid(sCallingOrgCode)){
					YFCException ex = new YFCException("YCP0353", "Either OrganizationCode Or CallingOrganizationCode Must Be Passed In The Input");
					ex.setAttribute("OrganizationCode", root.getAttribute("OrganizationCode"));
					ex.setAttribute("CallingOrganizationCode", root.getAttribute("CallingOrganizationCode"));
					throw ex;
				}

				// The configuration manager supplies the organization and purpose scope, built
				// with the attribute domain DB home.
				oPLT.appendWHERE().appendQueryBuilder(
				YCPConfigurationManager.getInstance().getWhereClauseForConfigTablesPS(context,
						sCallingOrgCode, null,null,sPurpose,(YFCEntityDBHome) YFS_Attribute_DomainDBHome.getInstance()));

				// OrganizationCode is removed so the filter built from the root adds no
				// organization condition of its own on top of the configuration scope.
				root.removeAttribute("OrganizationCode");

				PLTQueryBuilder oPLTDomainWhere = new PLTQueryBuilder(false);

				// The empty builder made on the line above is replaced by the one derived from the
				// root's attributes.
				oPLTDomainWhere = YFS_Attribute_GroupDBHome.getInstance().getWhereClausePS(root);
				// Root filters are ANDed in, in parentheses, only when the root produced at least
				// one condition.
				if(oPLTDomainWhere.hasQueryAdded()){
					oPLT.appendAND().appendOpenParenthesis().appendQueryBuilder(oPLTDomainWhere).appendCloseParenthesis();
				}

				// At most 1000 groups are read.
				List<YFS_Attribute_Group> oGroupList = YFS_Attribute_GroupDBHome.getInstance().
				listWithWhere(context, oPLT, 1000);

				 // An empty result leaves a bare AttributeGroupList root without
				 // TotalNumberOfRecords.
				 if (oGroupList!=null && oGroupList.size()>0){
						/*
					 * Set the total number of records if the user has requested
					 */
						if (template.getDocumentElement().hasAttribute("TotalNumberOfRecords")) {
							outElem.setAttribute(
											"TotalNumberOfRecords", oGroupList.size());
						}

						// The first AttributeGroup element anywhere in the template is used for
						// every row.
						YFCElement groupTemplNode =
							(YFCElement) template.getDocumentElement().getElementsByTagName(
									"AttributeGroup").item(0);
						
						for (YFS_Attribute_Group oGroup:oGroupList){
							YFCElement groupElem = oGroup.getXML(outDoc, groupTemplNode);
							outElem.appendChild(groupElem);
						}
				}

			 return outDoc.getDocument();

		}finally{
		  cat.endTimer("getAttributeGroupList");
		}
	}

	public Document manageAttribute(YFSEnvironment env, Document inDoc){
		
		cat.beginTimer("manageAttribute");
		
		if (cat.isVerboseEnabled())cat.verbose("Parameters:"+  YFCLogUtil.toString(env) +":"+YFCLogUtil.toString(inDoc));
	
		try{
			// Attribute management is done by YSCAttributeManager.manageAttribute; a null result
			// maps to null.
			YSCAttributeManager oAttrMgr = new YSCAttributeManager();

			 YFCDocument outDoc = oAttrMgr.manageAttribute(getContext(env), YFCDocument.getDocumentFor(inDoc));

			 if(outDoc == null){
			 	return null;
			 }
			 else{
			 	return outDoc.getDocument();
			 }

		}finally{
		  cat.endTimer("manageAttribute");
		}
	}

	public Document getAttributeDetails(YFSEnvironment env, Document inDoc){
		
		cat.beginTimer("getAttributeDetails");
		
		if (cat.isVerboseEnabled())cat.verbose("Parameters:"+  YFCLogUtil.toString(env) +":"+YFCLogUtil.toString(inDoc));
	
		try{
			YFSContext context = getContext(env);
			YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);
			YFCDataBuf outDataBuf = new YFCDataBuf();
			YFCDocument template = YCPTemplateManager.getInstance().getAPITemplate(context, "getAttributeDetails", docInput, outDataBuf);
			
			// Attribute details; YCP0045 names the attribute table when nothing is found.
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(context, "getAttribute", docInput, template.getDocumentElement());
			if (outDoc != null){
				return outDoc.getDocument();
			} else{
				YFCException ex = new YFCException("YCP0045");
				ex.setAttribute("TableName", YFS_AttributeDBHome.getInstance().getTableName());
				throw ex;
			}
	
		}finally{
		  cat.endTimer("getAttributeDetails");
		}
	}

	/*
	 * Lists the attributes visible to the calling organization.
	 *
	 *  <AttributeList >
	        <Attribute />
	      </AttributeList>
	 */
	public Document getAttributeList(YFSEnvironment env, Document inDoc){
		
		// Follows the same steps as getAttributeGroupList (template check, Purpose default,
		// calling organization fallback, configuration scope, root filters, 1000-row limit), but
		// reads YFS_Attribute rows and renders them through the template's Attribute element.
		cat.beginTimer("getAttributeList");
		
		if (cat.isVerboseEnabled()) 
			cat.verbose("Parameters:"+  YFCLogUtil.toString(env) +":"+YFCLogUtil.toString(inDoc));

		try{
			YFSContext context = getContext(env);
			YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);

			YFCDataBuf outDataBuf = new YFCDataBuf();
			YFCDocument template = YCPTemplateManager.getInstance().getAPITemplate(context, "getAttributeList", docInput, outDataBuf);
			if(template == null){
				throw new YFCException("YCP0048", "getAttributeList");
			}

				YFCDocument outDoc = YFCDocument.createDocument("AttributeList");
				YFCElement outElem = outDoc.getDocumentElement();
				YFCElement root = docInput.getDocumentElement();

				String sPurpose =root.getAttribute("Purpose");
				if(YFCCommon.isVoid(sPurpose)){
					sPurpose = "ITEM";
				}
				PLTQueryBuilder oPLT = new PLTQueryBuilder();
				String sCallingOrgCode =root.getAttribute("CallingOrganizationCode");
				if(YFCCommon.isVoid(sCallingOrgCode)){
					sCallingOrgCode = YCPDataFilter.getUser(context).getOrganization_Key();
				}
				if(YFCCommon.isVoid(sCallingOrgCode)){
					sCallingOrgCode = root.getAttribute("OrganizationCode");
				}
				
				if(YFCCommon.isVoid(sCallingOrgCode)){
					YFCException ex = new YFCException("YCP0353", "Either OrganizationCode Or CallingOrganizationCode Must Be Passed In The Input");
					ex.setAttribute("OrganizationCode", root.getAttribute("OrganizationCode"));
					ex.setAttribute("CallingOrganizationCode", root.getAttribute("CallingOrganizationCode"));
					throw ex;
				}
				oPLT.appendWHERE().appendQueryBuilder(
				YCPConfigurationManager.getInstance().getWhereClauseForConfigTablesPS(context,
						sCallingOrgCode, null,null,sPurpose,(YFCEntityDBHome) YFS_Attribute_DomainDBHome.getInstance()));

				// OrganizationCode is dropped from the root for the same reason as in the group
				// list, before the attribute filter is derived.
				root.removeAttribute("OrganizationCode");

				PLTQueryBuilder oPLTDomainWhere = YFS_AttributeDBHome.getInstance().getWhereClausePS(root);

				if(oPLTDomainWhere.hasQueryAdded()){
					oPLT.appendAND().appendOpenParenthesis().appendQueryBuilder(oPLTDomainWhere).appendCloseParenthesis();
				}

				List<YFS_Attribute> oAttrList = YFS_AttributeDBHome.getInstance().
				listWithWhere(context, oPLT, 1000);

				 // When no rows match, the output is an empty AttributeList.
				 if (oAttrList!=null && oAttrList.size()>0){
						/*
					 * Set the total number of records if the user has requested
					 */
						if (template.getDocumentElement().hasAttribute("TotalNumberOfRecords")) {
							outElem.setAttribute(
											"TotalNumberOfRecords", oAttrList.size());
						}

						YFCElement attrTemplNode =
							(YFCElement) template.getDocumentElement().getElementsByTagName(
									"Attribute").item(0);
						
						for (YFS_Attribute oAttr:oAttrList){
							YFCElement attrElem = oAttr.getXML(outDoc, attrTemplNode);
							outElem.appendChild(attrElem);
						}
				}

			 return outDoc.getDocument();

		}finally{
		  cat.endTimer("getAttributeList");
		}
	}
	
	public Document createAsyncRequest(YFSEnvironment env, Document inDoc){ 
		try {
			YFSContext context = getContext(env);
			YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);

			// The service caller is obtained for this context and records the async request. The
			// method returns null, and exceptions are wrapped.
			YSCServiceCaller oServiceCaller = YSCServiceCaller.getInstance(context);
			oServiceCaller.createAsyncRequest(context, docInput); 
		} catch (Exception e) {
			throw new YFCException(e);
		}
		return null;
	}

		public Document getAsyncRequestList(YFSEnvironment env, Document inDoc) {
			YFSContext context = getContext(env);
			YFCDocument inpDoc =  YFCDocument.getDocumentFor(inDoc);
			// Async requests are listed with the entity operation listAsyncronousRequest, spelled
			// as configured.
			YCPTemplateManager.getInstance().setEntityTemplate(context, "getAsyncRequestList", inpDoc, "listAsyncronousRequest");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(context, "listAsyncronousRequest", inpDoc);
			return outDoc.getDocument();
		}
	
	/**
	  * Calls the getCustomerContactList user exit if one is provided. Otherwise lists the
	  * customer contacts through the entity API.
	  * If OrganizationCode is not passed but CallingOrganizationCode is, the customer master
	  * org code of the calling organization is used as the enterprise code for the user exit.
	   *
	   * @param env
	   * @param inDoc
	   * @return the customer contact list, or null if the user exit returned none
	   *
	   */
	    public Document getCustomerContactList(YFSEnvironment env,	Document inDoc) {
	                cat.beginTimer("getCustomerContactList");
	                if (cat.isVerboseEnabled())
	                                cat.verbose("Parameters:"
	                                                                + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
	
	                try {
	
	                                YFSContext ctx = getContext(env);
	                                
	                                YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
	                                YFCElement rootElem = inpDoc.getDocumentElement();
	                                
	                                // The data filter runs on the document root before the search
	                                // for a Customer child, so the filtered root is the fallback
	                                // when no such child exists.
	                                rootElem=YSCDataFilter.addFilter(ctx,rootElem,"getCustomerContactList");
	                                
	                                YFCDocument outDoc = null;
	                                
	                                
	                                // Every child is scanned, and each Customer child overwrites
	                                // rootElem, so the last Customer child supplies
	                                // OrganizationCode and CallingOrganizationCode.
	                                Iterator i=rootElem.getChildren();
	                                while(i.hasNext()){
	                                	YFCElement tmpElem=(YFCElement)i.next();
	                                	if(YFCCommon.equals(tmpElem.getTagName(),"Customer")){
	                                		rootElem=tmpElem;
	                                	}
	                                }
	                                
	                                // Argument to UserExit
	                                String sMasterOrg =rootElem.getAttribute("OrganizationCode");
	                                String sCallingOrgCode =rootElem.getAttribute("CallingOrganizationCode");
	                                if((YFCCommon.isVoid(sMasterOrg)) && (!YFCCommon.isVoid(sCallingOrgCode))){
	                                	YFS_Organization oOrg = YCPFactory.getInstance().getOrganization(ctx, sCallingOrgCode);
	                                	sMasterOrg =oOrg.getCustomer_Master_Org_Code();
	                                }
	                                
	                               // The master organization is set as the EnterpriseCode
	                               // parameter before the exit lookup, matching getCustomerList.
	                               ctx.setUEParam("EnterpriseCode",sMasterOrg);

	                                Object obj = ctx.getUserExit("ycp.ue.getCustomerContactList.class");
	                                // The exit gets the whole input document, not only the
	                                // Customer element chosen above.
	                                if (obj instanceof YCPGetCustomerContactListUE) {
	                                                try {
	                                                                Document out = ((YCPGetCustomerContactListUE) obj)
	                                                                                                .getCustomerContactList(ctx, inpDoc.getDocument());
	                                                                if (out != null)
	                                                                                outDoc = YFCDocument.getDocumentFor(out);
	                                                } catch (YFSUserExitException e) {
	                                                                // Error handling matches getCustomerList: the exit's
	                                                                // own code is kept when present, otherwise a
	                                                                // YFS10310 detail names the exit.
	                                                                if (!YFCCommon.isVoid(e.getErrorCode())) {
	                                                                                YFCException ex = new YFCException(e, e.getErrorCode(), e.getErrorDescription());
	                                                                                ex.setAttribute("UserExit", "ycp.ue.getCustomerContactList.class");
	                                                                                throw ex;
	                                                                }
	                                                                else {
	                                                                                YFCException ex = new YFCException(e, e.getMessage());
	                                                                                YFCErrorDetails oError = new YFCErrorDetails("YFS10310",
	                                                                                                                "ycp.ue.getCustomerContactList.class");
	                                                                                throw ex.addError(oError);
	                                                                }
	                                                }
	                                }
	                                else {
	                                                /* Set the template and call the entity API */
	                                                YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getCustomerContactList",
	                                                                                inpDoc, "listCustomerContact");
	
	                                                outDoc = YCPEntityApi.getInstance().invoke(ctx, "listCustomerContact",
	                                                                                inpDoc);
	                                }
	
	                                if (outDoc == null)
	                                                return null;
	                                else
	                                                return outDoc.getDocument();
	                } finally {
	                                cat.endTimer("getCustomerContactList");
	                }
	
	}
	
	public Document getEntityAttributeList(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("getEntityAttributeList");

		// The inner check repeats the outer one; the verbose line is written once when verbose
		// logging is on.
		if(cat.isVerboseEnabled()){
			if(cat.isVerboseEnabled()) {
				cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
			}
		}
		try {
			YFSContext context = getContext(env);
			YCPEntityAttributeManager oEntityAttributeManager = new YCPEntityAttributeManager();
			// YCPEntityAttributeManager builds the list, and a null result maps to null.
			YFCDocument outDoc = oEntityAttributeManager.getEntityAttributeList(context,	YFCDocument.getDocumentFor(inDoc));
			if(outDoc == null)
				return null;
			else
				return outDoc.getDocument();
		}finally {
			cat.endTimer("getEntityAttributeList");
		}
	}

	/**
	 * @api This method gets the attribute allowed value list.
	 * @param env YFSEnvironment object
	 * @param inDoc input XML document
	 * @return outDoc Document
	 */
	public Document getAttributeAllowedValueList(YFSEnvironment env,
			Document inDoc) {
		cat.beginTimer("getAttributeAllowedValueList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		YFCDocument docInput = null;
		YFCDataBuf dataBuf = null;
		YFSContext ctx = null;
		try {
			ctx = getContext(env);
			docInput = YFCDocument.getDocumentFor(inDoc);
			dataBuf = new YFCDataBuf();

			// The template for getAttributeAllowedValueList shapes the output of
			// listAttributeAllowedValue.
			YFCDocument docTemplate = YCPTemplateManager.getInstance()
					.getAPITemplate(ctx, "getAttributeAllowedValueList",
							docInput, dataBuf);
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
					"listAttributeAllowedValue", docInput,
					docTemplate.getDocumentElement());
			// A null list raises YCP0045 with the attribute table name rather than returning null.
			if (outDoc == null) {
				YFCException e = new YFCException("YCP0045");
				e.setAttribute("TableName", YFS_AttributeDBHome.getInstance()
						.getTableName());
				throw e;
			} else {
				return outDoc.getDocument();
			}
		} finally {
			cat.endTimer("getAttributeAllowedValueList");
		}
	}

	/**
	 * @api This method gets the Note List
	 * @param env YFSEnvironment object
	 * @param inDoc input XML document
	 * @return outDoc Document
	 */
	public Document getNoteList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getNoteList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		YFCDocument docInput = null;
		YFCDataBuf dataBuf = null;
		YFSContext ctx = null;
		try {
			ctx = getContext(env);
			docInput = YFCDocument.getDocumentFor(inDoc);
			dataBuf = new YFCDataBuf();

			YFCDocument docTemplate = YCPTemplateManager.getInstance()
					.getAPITemplate(ctx, "getNoteList", docInput, dataBuf);
			// A null note list maps to null instead of an error.
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
					"listNote", docInput, docTemplate.getDocumentElement());
			if (outDoc == null) {
				return null;
			} else {
				return outDoc.getDocument();
			}
		} finally {
			cat.endTimer("getNoteList");
		}
	}

	/**
	 * @api This method gets the ParticipantNote List
	 * @param env YFSEnvironment object
	 * @param inDoc input XML document
	 * @return outDoc Document
	 */
	public Document getParticipantNoteList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getParticipantNoteList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		YFCDocument docInput = null;
		YFCDataBuf dataBuf = null;
		YFSContext ctx = null;
		try {
			ctx = getContext(env);
			docInput = YFCDocument.getDocumentFor(inDoc);
			dataBuf = new YFCDataBuf();

			YFCDocument docTemplate = YCPTemplateManager.getInstance()
					.getAPITemplate(ctx, "getParticipantNoteList", docInput,
							dataBuf);
			// Participant notes use the same template-then-invoke frame; null maps to null.
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listParticipantNote",
					docInput, docTemplate.getDocumentElement());
			if (outDoc == null) {
				return null;
			} else {
				return outDoc.getDocument();
			}
		} finally {
			cat.endTimer("getParticipantNoteList");
		}
	}
	
	/**
	 * @api This method is used to create, update and delete the custom attributes for an entity.
	 * @param env YFSEnvironment
	 * @param inDoc input XML document with an EntityCustomAttributeList root
	 * @return the resulting EntityCustomAttributeList document, or null
	 */
	public Document manageEntityCustomAttribute(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("manageEntityCustomAttribute");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env)
					+ ":"
					+ YFCLogUtil.toString(inDoc));
		}
		try {
		    // YSCCustomAttributeManager creates, updates or deletes the custom attributes, and its
		    // null result maps to null.
		    YSCCustomAttributeManager oCustomAttrMgr = new YSCCustomAttributeManager();
		    YFCDocument outDoc = oCustomAttrMgr.manageEntityCustomAttribute(getContext(env), YFCDocument.getDocumentFor(inDoc));
    		if (outDoc == null) {
    			return null;
    		} else {
    			return outDoc.getDocument();
    		}
		} finally {
			cat.endTimer("manageEntityCustomAttribute");
		}
	}
	
	/**
     * @api This method is used to get the custom attributes for an entity.
	 * @param env YFSEnvironment
	 * @param inDoc input XML document with an EntityCustomAttributeList root
	 * @return the EntityCustomAttributeList document, or null
	 */
	public Document getEntityCustomAttributeList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getEntityCustomAttributeList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		try {
		    YSCCustomAttributeManager oCustomAttrMgr = new YSCCustomAttributeManager();
		    // Reading custom attributes uses the same manager; a null result maps to null.
		    YFCDocument outDoc = oCustomAttrMgr.getEntityCustomAttributeList(getContext(env), YFCDocument.getDocumentFor(inDoc));
			if (outDoc == null) {
				return null;
			} else {
				return outDoc.getDocument();
			}
		} finally {
			cat.endTimer("getEntityCustomAttributeList");
		}
	}
	
	
	/**
	 * @api This method is used to get the transformation data details of the selected label.
	 * @param env YFSEnvironment
	 * @param inDoc input XML document with a TransformationData root
	 * @return the TransformationData document
	 * @throws YFCException if the input document is void
	 */
	public Document getTransformationData(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getTransformationData");
		try{
			YSCGetTransformationData tranDataObj = new YSCGetTransformationData();
			// A void input raises YFS10198 before the helper runs. The helper gets the raw
			// environment and DOM, and its Document is returned as is.
			if (YFCObject.isVoid(inDoc)) {
                                throw new YFCException("YFS10198");
                }
			return tranDataObj.getTransformationData(env, inDoc);
    	} finally{
    		cat.endTimer("getTransformationData");
        }
	}
	
	/**
	 * @api This method is used to manage the stored transformation data.
	 * @param env YFSEnvironment
	 * @param inDoc input XML document with a TransformationData root
	 * @return the resulting document, or null if it is void
	 * @throws YFCException if the input document is void
	 */
	public Document manageTransformationData(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("manageTransformationData");
		try{
			YSCTranformationDataManager dataManager = new YSCTranformationDataManager();
			// The same void check as getTransformationData. A void output, not only a null one,
			// maps to null.
			if (YFCObject.isVoid(inDoc)) {
                                throw new YFCException("YFS10198");
                }
			YFCDocument outDoc = dataManager.manageTransformationData(env, inDoc);
    		if (YFCObject.isVoid(outDoc)) {
    			return null;
    		} else {
    			return outDoc.getDocument();
    		}
    	} finally{
    		cat.endTimer("manageTransformationData");
        }
	}
	
	/**
     * @api This method is used to manage an entity attribute domain.
	 * Unless the operation is Delete, the matching attribute domain and attribute group are managed first.
	 * @param env YFSEnvironment
	 * @param inDoc input XML document with an EntityAttributeDomain root
	 * @return the EntityAttributeDomain document
     */
	public Document manageEntityAttributeDomain(YFSEnvironment env, Document inDoc) {
		// Manages an entity attribute domain. Unless the operation is Delete, it first makes sure
		// a matching attribute domain and attribute group exist.
		cat.beginTimer("manageEntityAttributeDomain");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		YFCDocument entityAttrDomDoc = null;
		YFCElement entityAttrDomElem = null;
		YFCDataBuf dataBuf = null;
		YFSContext ctx = null;
		try {
			ctx = getContext(env);
			entityAttrDomDoc = YFCDocument.getDocumentFor(inDoc);
			//Create a attribute domain and attribute group if needed
			entityAttrDomElem = entityAttrDomDoc.getDocumentElement();
			//Default the Attribute Domain ID if it is not sent in the input.
			if(YFCCommon.isVoid(entityAttrDomElem.getAttribute("AttributeDomainID")))
			{
				entityAttrDomElem.setAttribute("AttributeDomainID", "EntityAttribute");
			}
			if(!YFCCommon.equals(entityAttrDomElem.getAttribute("Operation"), "Delete"))
				createAttributeDomainAndGroup(ctx, entityAttrDomElem);
			//Now create the EntityAttributeDomain
			dataBuf = new YFCDataBuf();

			// The template is fetched from the request after the defaulted ID is in place, so the
			// ID is part of the document the entity operation receives.
			YFCDocument docTemplate = YCPTemplateManager.getInstance().getAPITemplate(ctx, "manageEntityAttributeDomain", entityAttrDomDoc, dataBuf);

			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "manageEntityAttributeDomain",
											entityAttrDomDoc, docTemplate.getDocumentElement());

			return outDoc.getDocument();
		} finally {
			cat.endTimer("manageEntityAttributeDomain");
		}
	}

	/**
	 * Copies the entity domain's attributes onto a new AttributeDomain element, forcing
	 * Operation=Manage and Purpose=ENTITY_EXTN, and runs manageAttributeDomain. It then builds an
	 * AttributeGroupList whose single AttributeGroup takes the domain's attributes and uses the
	 * domain ID as its group ID.
	 */
	private void createAttributeDomainAndGroup(YFSContext ctx, YFCElement entityAttrDomElem)
	{
		//Create a AttributeDomain if not present.
		YFCDocument attrDomDoc = YFCDocument.createDocument();
		YFCElement attrDomElem = attrDomDoc.createElement("AttributeDomain");
		attrDomElem.setAttributes(entityAttrDomElem.getAttributes());
		// Operation is overwritten after the copy, so a caller's Operation on the entity domain
		// never reaches the attribute domain call.
		attrDomElem.setAttribute("Operation", "Manage");
		attrDomElem.setAttribute("Purpose", "ENTITY_EXTN");
		attrDomDoc.appendChild(attrDomElem);
		// The context is passed where an environment is expected, which works because the context
		// is a YFSEnvironment.
		manageAttributeDomain(ctx, attrDomDoc.getDocument());
		//Create a AttributeGroup if not present
		YFCDocument attrGroupDoc = YFCDocument.createDocument();
		YFCElement attrGroupListElem = attrGroupDoc.createElement("AttributeGroupList");
		YFCElement attrGroupElem = attrGroupListElem.createChild("AttributeGroup");
		// The group copies the domain element's attributes, including the forced Operation and
		// Purpose.
		attrGroupElem.setAttributes(attrDomElem.getAttributes());
		// For example, AttributeDomainID=EntityAttribute yields AttributeGroupID=EntityAttribute.
		attrGroupElem.setAttribute("AttributeGroupID", attrDomElem.getAttribute("AttributeDomainID"));
		attrGroupDoc.appendChild(attrGroupListElem);
		YSCAttributeManager oAttributeManager = new YSCAttributeManager();
		oAttributeManager.manageAttributeGroup(ctx, attrGroupDoc);
	}
	
	/**
     * @api This method is used to get the details of an entity attribute domain.
	 * @param env YFSEnvironment
	 * @param inDoc input XML document with an EntityAttributeDomain root
	 * @return the entity attribute domain document
	 * @throws YFCException if no output is returned
	 */
	public Document getEntityAttributeDomainDetails(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getEntityAttributeDomainDetails");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		YFCDocument docInput = null;
		YFCDataBuf dataBuf = null;
		YFSContext ctx = null;
		try {
			ctx = getContext(env);
			docInput = YFCDocument.getDocumentFor(inDoc);
			dataBuf = new YFCDataBuf();

			YFCDocument docTemplate = YCPTemplateManager.getInstance()
					.getAPITemplate(ctx, "getEntityAttributeDomainDetails",
					docInput, dataBuf);
			// Entity attribute domain lookup. A null result raises YCP0045 with the entity
			// attribute domain table name.
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "getEntityAttributeDomain",
					docInput, docTemplate.getDocumentElement());

			if (outDoc == null) {
				YFCException e = new YFCException("YCP0045");
				e.setAttribute("TableName", YFS_Entity_Attribute_DomainDBHome.getInstance().getTableName());
				throw e;
			} else {
				return outDoc.getDocument();
			}
		} finally {
			cat.endTimer("getEntityAttributeDomainDetails");
		}
    }

	/**
	 * @api This method gets the change project list.
	 * @param oEnv YFSEnvironment object
	 * @param docInput input XML document
	 * @return the change project list document
	 */
	public Document getChangeProjectList(YFSEnvironment oEnv, Document docInput) {
		cat.beginTimer("getChangeProjectList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
					+ YFCLogUtil.toString(docInput));
		}
		YFSContext ctx = null;
		YFCDocument inDoc = null;
		try {
			ctx = getContext(oEnv);
			inDoc = YFCDocument.getDocumentFor(docInput);
			YSCGetChangeProjectList oApi = new YSCGetChangeProjectList();
			// YSCGetChangeProjectList returns a DOM document directly, so no unwrapping is needed.
			return oApi.getChangeProjectList(ctx, inDoc);
		} finally {
			cat.endTimer("getChangeProjectList");
		}
	}

// ---------------------------------------------------------
// Data Synchronization related API.
// ---------------------------------------------------------

	/**
	 * @api This method creates/manages the sync profile
	 * @param env YFSEnvironment object
	 * @param inDoc input XML document
	 * @return outDoc Document
	 */
	public Document manageSyncProfile(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("manageSyncProfile");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		try {
			// The data sync manager receives the raw environment and DOM. A null result raises
			// YCP0045 with no attributes.
			YFCDocument outDoc = YSCDataSyncManager.manageSyncProfile(env,
					inDoc);
			if (outDoc == null) {
				YFCException e = new YFCException("YCP0045");
				throw e;
			} else {
				return outDoc.getDocument();
			}
		} finally {
			cat.endTimer("manageSyncProfile");
		}
	}

	/**
	 * @api This method creates/manages the sync Subscription
	 * @param env YFSEnvironment object
	 * @param inDoc input XML document
	 * @return outDoc Document
	 */
	public Document manageSyncSubscription(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("manageSyncSubscription");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		try {
			// Same frame as manageSyncProfile, for subscriptions.
			YFCDocument outDoc = YSCDataSyncManager.manageSyncSubscription(
					env, inDoc);
			if (outDoc == null) {
				YFCException e = new YFCException("YCP0045");
				throw e;
			} else {
				return outDoc.getDocument();
			}
		} finally {
			cat.endTimer("manageSyncSubscription");
		}
	}

	/**
	 * @api This method creates/manages the DB import event
	 * @param env YFSEnvironment object
	 * @param inDoc input XML document
	 * @return outDoc Document
	 */
	public Document manageSyncDBImport(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("manageSyncDBImport");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		try {
			// Same frame for DB import events.
			YFCDocument outDoc = YSCDataSyncManager.manageSyncDBImport(env,
					inDoc);
			if (outDoc == null) {
				YFCException e = new YFCException("YCP0045");
				throw e;
			} else {
				return outDoc.getDocument();
			}
		} finally {
			cat.endTimer("manageSyncDBImport");
		}
	}

	/**
	 * @api This method creates/manages the DB target event
	 * @param env YFSEnvironment object
	 * @param inDoc input XML document
	 * @return outDoc Document
	 */
	public Document manageSyncTarget(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("manageSyncTarget");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		try {
			// Same frame for DB targets.
			YFCDocument outDoc = YSCDataSyncManager.manageSyncTarget(env,
					inDoc);
			if (outDoc == null) {
				YFCException e = new YFCException("YCP0045");
				throw e;
			} else {
				return outDoc.getDocument();
			}
		} finally {
			cat.endTimer("manageSyncTarget");
		}
	}

	/**
	 * @api This method gets the SyncProfile list
	 * @param env YFSEnvironment object
	 * @param inDoc input XML document
	 * @return outDoc Document
	 */
	public Document getSyncProfileList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getSyncProfileList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		YFCDocument outDoc = null;
		try {
			// Without a calling organization the list comes from the entity API;
			// otherwise the data sync manager builds it.
			YFCElement inpDoc = YFCDocument.getDocumentFor(inDoc)
					.getDocumentElement();
			// The branch depends on getAttribute returning null for CallingOrganizationCode. A
			// second wrapper of the DOM is built for the entity path.
			if (inpDoc.getAttribute("CallingOrganizationCode") == null) {
				YFSContext ctx = getContext(env);

				YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);
				YFCDataBuf dataBuf = new YFCDataBuf();

				YFCDocument docTemplate = YCPTemplateManager.getInstance()
						.getAPITemplate(ctx, "getSyncProfileList", docInput,
								dataBuf);
				outDoc = YCPEntityApi.getInstance().invoke(ctx, "listSyncProfile", docInput,
						docTemplate.getDocumentElement());
			} else {
				outDoc = YSCDataSyncManager.getSyncProfileList(env, inDoc);
			}
			if (outDoc == null) {
				return null;
			} else {
				return outDoc.getDocument();
			}
		} finally {
			cat.endTimer("getSyncProfileList");
		}
	}

	/**
	 * @api This method gets the SyncSubscription
	 * @param env YFSEnvironment object
	 * @param inDoc input XML document
	 * @return outDoc Document
	 */
	public Document getSyncSubscriptionList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getSyncSubscriptionList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(env);
			YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);
			YFCDataBuf dataBuf = new YFCDataBuf();
			YFCDocument docTemplate = YCPTemplateManager.getInstance()
					.getAPITemplate(ctx, "getSyncSubscriptionList", docInput,
							dataBuf);

			// The template is fetched from the request before manipulateSyncSubscriptionXML
			// rewrites it, and the entity operation then runs on the rewritten input.
			YSCDataSyncManager.manipulateSyncSubscriptionXML(env, docInput);
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
					"listSyncSubscription", docInput,
					docTemplate.getDocumentElement());
			if (outDoc == null) {
				return null;
			} else {
				return outDoc.getDocument();
			}
		} finally {
			cat.endTimer("getSyncSubscriptionList");
		}
	}

	/**
	 * @api This method gets the DB import list
	 * @param env YFSEnvironment object
	 * @param inDoc input XML document
	 * @return outDoc Document
	 */
	public Document getSyncDBImportList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getSyncDBImportList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(env);
			YFCDocument docInput = YFCDocument.getDocumentFor(inDoc);
			YFCDataBuf dataBuf = new YFCDataBuf();
			YFCDocument docTemplate = YCPTemplateManager.getInstance()
					.getAPITemplate(ctx, "getSyncDBImportList", docInput,
							dataBuf);

			// The DB import list uses the entity operation listSyncDBImport; null maps to null.
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listSyncDBImport",
					docInput, docTemplate.getDocumentElement());
			if (outDoc == null) {
				return null;
			} else {
				return outDoc.getDocument();
			}
		} finally {
			cat.endTimer("getSyncDBImportList");
		}
	}

	/**
	 * @api This method gets the DB export list
	 * @param env YFSEnvironment object
	 * @param inDoc input XML document
	 * @return outDoc Document
	 */
	public Document getSyncDBExportList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getSyncDBExportList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		try {
			// The DB export list comes straight from the data sync manager, with no template from
			// this class.
			YFCDocument outDoc = YSCDataSyncManager.getSyncDBExportList(env,
					inDoc);
			if (outDoc == null) {
				return null;
			} else {
				return outDoc.getDocument();
			}
		} finally {
			cat.endTimer("getSyncDBExportList");
		}
	}

	/**
	 * @api This method gets the DB target List
	 * @param env YFSEnvironment object
	 * @param inDoc input XML document
	 * @return outDoc Document
	 */
	public Document getSyncTargetList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getSyncTargetList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		try {
			// The target list comes from the data sync manager as well; null maps to null.
			YFCDocument outDoc = YSCDataSyncManager.getSyncTargetList(env,
					inDoc);
			if (outDoc == null) {
				return null;
			} else {
				return outDoc.getDocument();
			}
		} finally {
			cat.endTimer("getSyncTargetList");
		}
	}

	/**
	 * @api This method creates/manages an organization group override
	 * @param env YFSEnvironment object
	 * @param inDoc input XML document
	 * @return outDoc Document
	 */
	public Document manageOrgGroupOverride(YFSEnvironment env,
			Document inDoc) {
		cat.beginTimer("manageOrgGroupOverride");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		YFCDocument docInput = null;
		YFCDataBuf dataBuf = null;
		YFSContext ctx = null;
		try {
			ctx = getContext(env);
			docInput = YFCDocument.getDocumentFor(inDoc);
			dataBuf = new YFCDataBuf();

			YFCDocument docTemplate = YCPTemplateManager.getInstance()
					.getAPITemplate(ctx, "manageOrgGroupOverride",
							docInput, dataBuf);
			// The manageOrgGroupOverride template shapes the output of the entity operation; a
			// null result maps to null.
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
					"manageOrgGroupOverride", docInput,
					docTemplate.getDocumentElement());
			if (outDoc == null) {
				return null;
			} else {
				return outDoc.getDocument();
			}
		} finally {
			cat.endTimer("manageOrgGroupOverride");
		}
	}

	/**
	 * @api This method gets the organization group override list
	 * @param env YFSEnvironment object
	 * @param inDoc input XML document
	 * @return outDoc Document
	 */
	public Document getOrgGroupOverrideList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getOrgGroupOverrideList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		YFCDocument docInput = null;
		YFCDataBuf dataBuf = null;
		YFSContext ctx = null;
		try {
			ctx = getContext(env);
			docInput = YFCDocument.getDocumentFor(inDoc);
			dataBuf = new YFCDataBuf();

			YFCDocument docTemplate = YCPTemplateManager.getInstance()
					.getAPITemplate(ctx, "getOrgGroupOverrideList",
							docInput, dataBuf);
			// Lists organization group overrides through listOrgGroupOverride.
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
					"listOrgGroupOverride", docInput,
					docTemplate.getDocumentElement());
			if (outDoc == null) {
				return null;
			} else {
				return outDoc.getDocument();
			}
		} finally {
			cat.endTimer("getOrgGroupOverrideList");
		}
	}

	
	/** manageOrderApprovalRule.
	 * @param YFSEnvironment env
	 * @param Document inDoc
	 * @return Document
	 */
	public Document manageOrderApprovalRule(YFSEnvironment env,org.w3c.dom.Document inDoc){
		cat.beginTimer("manageOrderApprovalRule");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"+ YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			// The approval group upgrade runs on the request before the template is set and the
			// entity operation runs, so whatever it changes on the input is what gets saved.
			YSCApprovalGroupManager.performApprovalGroupUpgradeForApprovalRuleAPI(ctx, inpDoc);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx,"manageOrderApprovalRule",inpDoc, "manageOrderApprovalRule");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,"manageOrderApprovalRule",inpDoc,(YFCElement) null);
			return outDoc.getDocument();
		}finally{
			cat.endTimer("manageOrderApprovalRule");
		}
	}

	/** getOrderApprovalRuleList.
	 * @param YFSEnvironment env
	 * @param Document inDoc
	 * @return Document
	 */
	public Document getOrderApprovalRuleList(YFSEnvironment env,org.w3c.dom.Document inDoc){
		cat.beginTimer("getOrderApprovalRuleList");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"+ YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			// ValidationKeyQryType is set to ISNULL on every request, overriding any caller value.
			// getOverriddenRuleList sets NOTNULL only when no ValidationKey is sent.
			inpDoc.getDocumentElement().setAttribute("ValidationKeyQryType", "ISNULL");
			YCPTemplateManager.getInstance().setEntityTemplate(ctx,"getOrderApprovalRuleList",inpDoc, "listOrderApprovalRule");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,"listOrderApprovalRule",inpDoc,(YFCElement) null);
			return outDoc.getDocument();
		}finally{
			cat.endTimer("getOrderApprovalRuleList");
		}
	}
	
	/** manageApprovalPlan.
	 * @param YFSEnvironment env
	 * @param Document inDoc
	 * @return Document
	 */	
	public Document manageApprovalPlan(YFSEnvironment env,org.w3c.dom.Document inDoc){
		cat.beginTimer("manageApprovalPlan");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"+ YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			// Approval plans are managed through the entity operation manageApprovalPlan with a
			// null template element.
			YCPTemplateManager.getInstance().setEntityTemplate(ctx,"manageApprovalPlan",inpDoc, "manageApprovalPlan");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,"manageApprovalPlan",inpDoc,(YFCElement) null);
			return outDoc.getDocument();
		}finally{
			cat.endTimer("manageApprovalPlan");
		}
	}
	
	/** getApprovalPlanList.
	 * @param YFSEnvironment env
	 * @param Document inDoc
	 * @return Document
	 */
	public Document getApprovalPlanList(YFSEnvironment env,org.w3c.dom.Document inDoc){
		cat.beginTimer("getApprovalPlanList");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"+ YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx,"getApprovalPlanList",inpDoc, "listApprovalPlan");
			// Approval plans are listed through listApprovalPlan with a null template element.
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,"listApprovalPlan",inpDoc,(YFCElement) null);
			return outDoc.getDocument();
		}finally{
			cat.endTimer("getApprovalPlanList");
		}
	}		

	public Document manageApprovalGroup(YFSEnvironment env,org.w3c.dom.Document inDoc){
		cat.beginTimer("manageApprovalGroup");
		if (cat.isVerboseEnabled())
			if (cat.isVerboseEnabled())
				cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"+ YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			// The template is registered on the input, but YSCApprovalGroupManager, not the entity
			// API, does the work.
			YCPTemplateManager.getInstance().setEntityTemplate(ctx,"manageApprovalGroup",inpDoc, "manageApprovalGroup");
			YFCDocument outDoc = YSCApprovalGroupManager.manageApprovalGroup(ctx,inpDoc);
			return outDoc.getDocument();
		}finally{
			cat.endTimer("manageApprovalGroup");
		}
	}

	public Document getApprovalGroupList(YFSEnvironment env,org.w3c.dom.Document inDoc){
		cat.beginTimer("getApprovalGroupList");
		if (cat.isVerboseEnabled())
			if (cat.isVerboseEnabled())
				cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"+ YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			// As with manageApprovalGroup, the list call goes through YSCApprovalGroupManager
			// after the template is set.
			YCPTemplateManager.getInstance().setEntityTemplate(ctx,"getApprovalGroupList",inpDoc, "listApprovalGroup");
			YFCDocument outDoc = YSCApprovalGroupManager.getApprovalGroupList(ctx,inpDoc);
			return outDoc.getDocument();
		}finally{
			cat.endTimer("getApprovalGroupList");
		}
	}			
	//
	//Validation Domain Operations
	//
	public Document manageValidationDomain(YFSEnvironment env,org.w3c.dom.Document inDoc){
		cat.beginTimer("manageValidationDomain");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"+ YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx,"manageValidationDomain",inpDoc, "manageValidationDomain");
			// Validation domains are managed through the entity API with a null template element.
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,"manageValidationDomain",inpDoc,(YFCElement) null);
			return outDoc.getDocument();
		}finally{
			cat.endTimer("manageValidationDomain");
		}
	}
	
	public Document getValidationDomainList(YFSEnvironment env,org.w3c.dom.Document inDoc){
		cat.beginTimer("getValidationDomainList");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"+ YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx,"getValidationDomainList",inpDoc, "listValidationDomain");
			// Validation domains are listed through listValidationDomain.
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,"listValidationDomain",inpDoc,(YFCElement) null);
			return outDoc.getDocument();
		}finally{
			cat.endTimer("getValidationDomainList");
		}
	}	
	
	//
	//Validation Operations
	//
	
	public Document manageValidation(YFSEnvironment env,org.w3c.dom.Document inDoc){
		cat.beginTimer("manageValidation");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"+ YFCLogUtil.toString(inDoc));
		
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			// The configuration group is checked before the template or entity operation, so an
			// unknown group stops the call first.
			this.validateConfigGroup(ctx, inpDoc);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx,"manageValidation",inpDoc, "manageValidation");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,"manageValidation",inpDoc,(YFCElement) null);
			return outDoc.getDocument();
		}finally{
			cat.endTimer("manageValidation");
		}
	}
	
	// Checks that the passed ConfigurationGroup names a known base configuration group.
	public void validateConfigGroup(YFSContext oCtx, YFCDocument inpDoc)
	{
		String sConfigGroup = null;
		String sGroupName = null;
		// A missing or void ConfigurationGroup raises YFS10364 with the description set on the
		// exception.
		if(!inpDoc.getDocumentElement().hasAttribute("ConfigurationGroup") 
				|| YFCCommon.isVoid(inpDoc.getDocumentElement().getAttribute("ConfigurationGroup")))
		{
			YFCException ex = new YFCException("YFS10364");
			ex.setErrorDescription("ConfigurationGroup Not Passed");
			throw ex;
		}
		else
		{
			sConfigGroup = inpDoc.getDocumentElement().getAttribute("ConfigurationGroup");
			if(!YFCCommon.isVoid(sConfigGroup))
			{
				PLTQueryBuilder oQuery = new PLTQueryBuilder((YFCEntityDBHome)YFS_Base_Config_Grp_DefnDBHome.getInstance());
				// Only definitions with a non-void GROUP_NAME are read, at most 1000, and they are
				// scanned in order for an exact match.
				oQuery.appendNotVoid("GROUP_NAME");
				List<YFS_Base_Config_Grp_Defn> oBaseGrpDefnList = YFS_Base_Config_Grp_DefnDBHome.getInstance().listWithWhere(oCtx, oQuery, 1000);
				for(YFS_Base_Config_Grp_Defn oBaseDef:oBaseGrpDefnList)
				{
					if(YFCCommon.equals(oBaseDef.getGroup_Name(), sConfigGroup))
					{
						sGroupName = sConfigGroup;
						break;
					}
				}
				// No match raises OMP921_MO004 with the ValidationID and ConfigurationGroup. For
				// example, ConfigurationGroup=G9 with no G9 definition fails.
				if(YFCCommon.isVoid(sGroupName))
				{
					YFCException ex = new YFCException("OMP921_MO004");
					ex.setAttribute("ValidationID", inpDoc.getDocumentElement().getAttribute("ValidationID"));
					ex.setAttribute("ConfigurationGroup", inpDoc.getDocumentElement().getAttribute("ConfigurationGroup"));
					throw ex;
				}
			}
		}
	}

	public Document getValidationList(YFSEnvironment env,org.w3c.dom.Document inDoc){
		cat.beginTimer("getValidationList");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"+ YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			// Validations are listed through listValidation with a null template element.
			YCPTemplateManager.getInstance().setEntityTemplate(ctx,"getValidationList",inpDoc, "listValidation");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,"listValidation",inpDoc,(YFCElement) null);
			return outDoc.getDocument();
		}finally{
			cat.endTimer("getValidationList");
		}
	}		

	//
	//Validation Rule Operations
	//			

	public Document manageValidationRule(YFSEnvironment env,org.w3c.dom.Document inDoc){
		cat.beginTimer("manageValidationRule");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"+ YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx,"manageValidationRule",inpDoc, "manageValidationRule");
			// Validation rules are managed without any input preparation in this class.
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,"manageValidationRule",inpDoc,(YFCElement) null);
			return outDoc.getDocument();
		}finally{
			cat.endTimer("manageValidationRule");
		}
	}	

	public Document getValidationRuleList(YFSEnvironment env,org.w3c.dom.Document inDoc){
		cat.beginTimer("getValidationRuleList");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"+ YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			// GroupName is derived only when OrganizationCode is missing or void and
			// CallingOrganizationCode is given. In every other case the request goes to the list
			// unchanged.
			if (!(inpDoc.getDocumentElement().hasAttribute("OrganizationCode"))||
				YFCCommon.isVoid(inpDoc.getDocumentElement().getAttribute("OrganizationCode"))){
				if ((inpDoc.getDocumentElement().hasAttribute("CallingOrganizationCode")) &&
					(!YFCCommon.isVoid(inpDoc.getDocumentElement().getAttribute("CallingOrganizationCode")))){

					// ValidationKey wins. The validation is read by primary key, and a missing row
					// raises OMP921_MO03.
					if ((inpDoc.getDocumentElement().hasAttribute("ValidationKey")) &&
						(!YFCCommon.isVoid(inpDoc.getDocumentElement().getAttribute("ValidationKey")))){

						YFS_Validation oValidation = YFS_ValidationDBHome.getInstance().selectWithPK(ctx,
														inpDoc.getDocumentElement().getAttribute("ValidationKey"));
						if (oValidation == null) {
							YFCException ex = new YFCException("OMP921_MO03");
							ex.setAttribute("ValidationID", inpDoc.getDocumentElement().getAttribute("ValidationID"));
							ex.setAttribute("ValidationKey", inpDoc.getDocumentElement().getAttribute("ValidationKey"));
							throw ex;						
						}
						// The validation's configuration group is written as GroupName onto the
						// request that the list operation receives.
						inpDoc.getDocumentElement().setAttribute("GroupName",oValidation.getConfiguration_Group());
					}
					else if ((inpDoc.getDocumentElement().hasAttribute("ValidationID")) &&
							 (!YFCCommon.isVoid(inpDoc.getDocumentElement().getAttribute("ValidationID"))) &&
							 (inpDoc.getDocumentElement().hasAttribute("Domain")) &&
							 (!YFCCommon.isVoid(inpDoc.getDocumentElement().getAttribute("Domain")))){
						
						// Without a key, ValidationID and Domain together are resolved through the
						// cache for the calling organization.
						YFS_Validation oValidation = YSCFactory.getCache(ctx).getValidationWithCallingOrg(ctx,
															inpDoc.getDocumentElement().getAttribute("ValidationID"),
															inpDoc.getDocumentElement().getAttribute("Domain"),
															inpDoc.getDocumentElement().getAttribute("CallingOrganizationCode"));
						if (oValidation == null) {
							YFCException ex = new YFCException("OMP921_MO03");
							ex.setAttribute("ValidationID", inpDoc.getDocumentElement().getAttribute("ValidationID"));
							ex.setAttribute("ValidationKey", inpDoc.getDocumentElement().getAttribute("ValidationKey"));
							throw ex;						
						}
						inpDoc.getDocumentElement().setAttribute("GroupName" ,oValidation.getConfiguration_Group());					
					}
					else {
						// A calling organization with neither ValidationKey nor the ValidationID
						// and Domain pair raises YFS10364 carrying all four values.
						YFCException ex = new YFCException("YFS10364");
						ex.setAttribute("CallingOrganizationCode", inpDoc.getDocumentElement().getAttribute("CallingOrganizationCode"));
						ex.setAttribute("Domain", inpDoc.getDocumentElement().getAttribute("Domain"));
						ex.setAttribute("ValidationID", inpDoc.getDocumentElement().getAttribute("ValidationID"));
						ex.setAttribute("ValidationKey", inpDoc.getDocumentElement().getAttribute("ValidationKey"));
						throw ex;
					}
				}				
			}
			YCPTemplateManager.getInstance().setEntityTemplate(ctx,"getValidationRuleList",inpDoc, "listValidationRule");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,"listValidationRule",inpDoc,(YFCElement) null);
			return outDoc.getDocument();
		}finally{
			cat.endTimer("getValidationRuleList");
		}
	}

	//
	//OverriddenRule Operations
	//
	
	public Document manageOverriddenRule(YFSEnvironment env,org.w3c.dom.Document inDoc){
		cat.beginTimer("manageOverriddenRule");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"+ YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			// The same approval group upgrade as manageOrderApprovalRule runs before the
			// overridden rule is saved.
			YSCApprovalGroupManager.performApprovalGroupUpgradeForApprovalRuleAPI(ctx, inpDoc);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx,"manageOverriddenRule",inpDoc, "manageOverriddenRule");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,"manageOverriddenRule",inpDoc,(YFCElement) null);
			return outDoc.getDocument();
		}finally{
			cat.endTimer("manageOverriddenRule");
		}
	}
	
	public Document getOverriddenRuleList(YFSEnvironment env,org.w3c.dom.Document inDoc){
		cat.beginTimer("getOverriddenRuleList");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"+ YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			// GroupName is derived as in getValidationRuleList, under the same conditions and with
			// the same errors.
			if (!(inpDoc.getDocumentElement().hasAttribute("OrganizationCode"))||
				YFCCommon.isVoid(inpDoc.getDocumentElement().getAttribute("OrganizationCode"))){
				if ((inpDoc.getDocumentElement().hasAttribute("CallingOrganizationCode")) &&
					(!YFCCommon.isVoid(inpDoc.getDocumentElement().getAttribute("CallingOrganizationCode")))){

					if ((inpDoc.getDocumentElement().hasAttribute("ValidationKey")) &&
						(!YFCCommon.isVoid(inpDoc.getDocumentElement().getAttribute("ValidationKey")))){

						YFS_Validation oValidation = YFS_ValidationDBHome.getInstance().selectWithPK(ctx,
														inpDoc.getDocumentElement().getAttribute("ValidationKey"));
						if (oValidation == null) {
							YFCException ex = new YFCException("OMP921_MO03");
							ex.setAttribute("ValidationID", inpDoc.getDocumentElement().getAttribute("ValidationID"));
							ex.setAttribute("ValidationKey", inpDoc.getDocumentElement().getAttribute("ValidationKey"));
							throw ex;						
						}
						inpDoc.getDocumentElement().setAttribute("GroupName",oValidation.getConfiguration_Group());
					}
					else if ((inpDoc.getDocumentElement().hasAttribute("ValidationID")) &&
							 (!YFCCommon.isVoid(inpDoc.getDocumentElement().getAttribute("ValidationID"))) &&
							 (inpDoc.getDocumentElement().hasAttribute("Domain")) &&
							 (!YFCCommon.isVoid(inpDoc.getDocumentElement().getAttribute("Domain")))){
						
						YFS_Validation oValidation = YSCFactory.getCache(ctx).getValidationWithCallingOrg(ctx,
															inpDoc.getDocumentElement().getAttribute("ValidationID"),
															inpDoc.getDocumentElement().getAttribute("Domain"),
															inpDoc.getDocumentElement().getAttribute("CallingOrganizationCode"));
						if (oValidation == null) {
							YFCException ex = new YFCException("OMP921_MO03");
							ex.setAttribute("ValidationID", inpDoc.getDocumentElement().getAttribute("ValidationID"));
							ex.setAttribute("ValidationKey", inpDoc.getDocumentElement().getAttribute("ValidationKey"));
							throw ex;						
						}
						inpDoc.getDocumentElement().setAttribute("GroupName" ,oValidation.getConfiguration_Group());					
					}
					else {
						YFCException ex = new YFCException("YFS10364");
						ex.setAttribute("CallingOrganizationCode", inpDoc.getDocumentElement().getAttribute("CallingOrganizationCode"));
						ex.setAttribute("Domain", inpDoc.getDocumentElement().getAttribute("Domain"));
						ex.setAttribute("ValidationID", inpDoc.getDocumentElement().getAttribute("ValidationID"));
						ex.setAttribute("ValidationKey", inpDoc.getDocumentElement().getAttribute("ValidationKey"));
						throw ex;
					}
				}				
			}
			YFCElement docEle = inpDoc.getDocumentElement();			
			// hasAttribute is true even for an empty ValidationKey, so NOTNULL is added only when
			// the attribute is absent.
			if (!docEle.hasAttribute("ValidationKey"))
					docEle.setAttribute("ValidationKeyQryType", "NOTNULL");					
			YCPTemplateManager.getInstance().setEntityTemplate(ctx,"getOverriddenRuleList",inpDoc, "listOverriddenRule");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,"listOverriddenRule",inpDoc,(YFCElement) null);
			return outDoc.getDocument();
		}finally{
			cat.endTimer("getOverriddenRuleList");
		}
	}			

	/*
	 * The log category is used for writing error messages and messages that are
	 * relevant only for low-level debugging.
	 */


	public Document recordViolations(YFSEnvironment oEnv, Document docInput) {
		cat.beginTimer("recordViolations");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
					+ YFCLogUtil.toString(docInput));
		try {
			YFSContext ctx = getContext(oEnv);
			YFCDocument inDoc = YFCDocument.getDocumentFor(docInput);

			// YSCViolationManager gets the wrapped input and returns a DOM document, returned as
			// is.
			return YSCViolationManager.recordViolations(ctx, inDoc);
		} finally {
			cat.endTimer("recordViolations");
		}
	}

	public Document recordApprovals(YFSEnvironment oEnv, Document docInput) {
		cat.beginTimer("recordApprovals");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
					+ YFCLogUtil.toString(docInput));
		try {
			YFSContext ctx = getContext(oEnv);
			YFCDocument inDoc = YFCDocument.getDocumentFor(docInput);

			// Approvals are recorded by the same manager, which returns the DOM directly.
			return YSCViolationManager.recordApprovals(ctx, inDoc);
		} finally {
			cat.endTimer("recordApprovals");
		}
	}

	public Document checkValidationRule(YFSEnvironment oEnv, Document inDoc) {
		cat.beginTimer("checkValidationRule");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
					+ YFCLogUtil.toString(inDoc));
		try {
			YFSContext ctx = getContext(oEnv);
			YSCValidationCheck rules = new YSCValidationCheck();
			// The raw DOM goes to YSCValidationCheck without a YFCDocument wrapper.
			return rules.checkValidationRule(ctx, inDoc);

		} finally {
			cat.endTimer("checkValidationRule");
		}
	}

	public Document checkOverriddenRules(YFSEnvironment oEnv, Document inDoc) {
		cat.beginTimer("checkOverriddenRules");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
					+ YFCLogUtil.toString(inDoc));
		try {
			YFSContext ctx = getContext(oEnv);
			YSCValidationCheck rules = new YSCValidationCheck();
			// Overridden rules are checked by a fresh YSCValidationCheck, again on the raw DOM.
			return rules.checkOverriddenRules(ctx, inDoc);

		} finally {
			cat.endTimer("checkOverriddenRules");
		}
	}

	public Document getPaymentTypeList(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YFCElement root = inpDoc.getDocumentElement();

		// No rewrite happens when CallingOrganizationCode is already given or when both
		// CallingSellerOrganizationCode and CallingEnterpriseCode are void. Otherwise the ORDER
		// rule decides which of the two fills CallingOrganizationCode.
		if (!YFCCommon.isVoid(root
				.getAttribute("CallingOrganizationCode"))
				|| (YFCCommon.isVoid(root
						.getAttribute("CallingSellerOrganizationCode")) && YFCCommon
						.isVoid(root
								.getAttribute("CallingEnterpriseCode")))) {
		} else {
			String ruleValue = YSCRuleCacheManager.getInstance().getRuleValue(
					ctx, new YFCDataBuf(), "ORDER",
					"USE_ENTERPRISE_CODE_FOR_PAYMENT");
			// With the rule at Y the enterprise code is used, otherwise the seller code. For
			// example, seller S1 and enterprise E1 give E1 under Y and S1 otherwise. Under Y with
			// only a seller code, nothing is set.
			if (YFCCommon.equals("Y", ruleValue)) {
				if (!YFCCommon.isVoid(root
						.getAttribute("CallingEnterpriseCode"))) {
					root.setAttribute("CallingOrganizationCode", root
							.getAttribute("CallingEnterpriseCode"));
				}
			} else {
				if (!YFCCommon.isVoid(root
						.getAttribute("CallingSellerOrganizationCode"))) {
					root.setAttribute("CallingOrganizationCode", root
							.getAttribute("CallingSellerOrganizationCode"));
				}
			}
		}
			
		YCPTemplateManager.getInstance().setEntityTemplate(ctx,
				"getPaymentTypeList", inpDoc, "listPaymentType");

		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
				"listPaymentType", inpDoc);
		return outDoc.getDocument();
	}

	public Document managePaymentCardType(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("managePaymentCardType");
		if (cat.isVerboseEnabled())
			if (cat.isVerboseEnabled())
				cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
						+ YFCLogUtil.toString(inDoc));
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			// The card type is validated before any template is fetched, so invalid input stops
			// the call first.
			YSCPaymentUtils.validatePaymentCardType(ctx, inpDoc);

			// The template is looked up with the enterprise and document type that
			// getBufParamsForEnterpriseSpecificTemplates derives from the root.
			YFCDocument tempDoc = YCPTemplateManager.getInstance()
					.getAPITemplate(ctx, "managePaymentCardType", inpDoc,
							getBufParamsForEnterpriseSpecificTemplates(ctx,
									inpDoc.getDocumentElement()));
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
					"managePaymentCardType", inpDoc,
					tempDoc.getDocumentElement());
			return outDoc.getDocument();
		} finally {
			cat.endTimer("managePaymentCardType");
		}
	}

	public Document getPaymentCardTypeList(YFSEnvironment env, Document inDoc) {
		/*
		 * Timer utility can be used to log a piece of code. The following code
		 * starts a timer for logging the code.
		 */
		cat.beginTimer("getPaymentCardTypeList");
		if (cat.isVerboseEnabled())
			if (cat.isVerboseEnabled())
				cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
						+ YFCLogUtil.toString(inDoc));
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

			// The list uses the same enterprise-specific template lookup as managePaymentCardType.
			YFCDocument tempDoc = YCPTemplateManager.getInstance()
					.getAPITemplate(ctx, "getPaymentCardTypeList", inpDoc,
							getBufParamsForEnterpriseSpecificTemplates(ctx,
									inpDoc.getDocumentElement()));

			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
					"listPaymentCardType", inpDoc,
					tempDoc.getDocumentElement());
			return outDoc.getDocument();

		} finally {
			cat.endTimer("getPaymentCardTypeList");
		}
	}

	public Document getPaymentCardTypeDetails(YFSEnvironment env, Document inDoc) {
		/*
		 * Timer utility can be used to log a piece of code. The following code
		 * starts a timer for logging the code.
		 */
		cat.beginTimer("getPaymentCardTypeDetails");
		if (cat.isVerboseEnabled())
			if (cat.isVerboseEnabled())
				cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
						+ YFCLogUtil.toString(inDoc));
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

			// InheritValues is read before invoke, so the inherit step sees what the caller sent.
			String sInheritValues = inpDoc.getDocumentElement().getAttribute(
					"InheritValues");

			YFCDocument tempDoc = YCPTemplateManager.getInstance()
					.getAPITemplate(ctx, "getPaymentCardTypeDetails", inpDoc,
							getBufParamsForEnterpriseSpecificTemplates(ctx,
									inpDoc.getDocumentElement()));

			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
					"getPaymentCardType", inpDoc,
					tempDoc.getDocumentElement());
			// A missing card type raises YCP0045 carrying every input attribute.
			if (outDoc == null) {
				YFCException ex = new YFCException("YCP0045");
				ex.setAttributes(inpDoc.getDocumentElement().getAttributes());
				throw ex;
			}

			YFCElement inroot = inpDoc.getDocumentElement();
			YFCElement outroot = outDoc.getDocumentElement();

			// With InheritValues=Y, the card type is loaded by key and rules from the
			// configuration hierarchy are filled into the output's PaymentConfiguration element,
			// using the template's PaymentConfiguration element.
			if (YFCCommon.equals(sInheritValues, "Y")) {
				YFS_Payment_Card_Type oPaymentCardType = YFS_Payment_Card_TypeDBHome
						.getInstance().selectWithKey(ctx, inroot);
				if (oPaymentCardType != null) {
					Map<String, String> mapBufParams = new HashMap<String, String>();
					YFCDataBuf ruleMap = new YFCDataBuf();
					YFS_Organization oOrg = YCPFactory.getInstance()
							.getOrganization(ctx,
									oPaymentCardType.getOrganization_Code());
					mapBufParams.put("EnterpriseCode", oOrg
							.getPrimary_Enterprise_Key());
					// DocumentType is read from the raw DOM root. A void value falls back to 0001
					// in the rule map.
					String docType = inDoc.getDocumentElement().getAttribute(
							"DocumentType");
					mapBufParams.put("DocumentType", YFCCommon
							.isVoid(docType) ? "0001" : docType);
					ruleMap.append(mapBufParams);
					YFCElement tempPaymentConfig=tempDoc.getDocumentElement().getChildElement("PaymentConfiguration");
					YSCPaymentConfigurationManagerImpl
							.populateRulesFromConfigHierarchy(ctx, outroot
									.getChildElement("PaymentConfiguration"),
									tempPaymentConfig, ruleMap, oPaymentCardType
											.getPaymentType(),
									oPaymentCardType);
				}
			}

			return outDoc.getDocument();
		} finally {
			cat.endTimer("getPaymentCardTypeDetails");
		}
	}

	/**
	 * EnterpriseCode present, even empty, is used as is. Otherwise the enterprise is the primary
	 * enterprise key of CallingOrganizationCode, or of OrganizationCode when the calling code is
	 * void. DocumentType is always added, whatever its value.
	 */
	private Map getBufParamsForEnterpriseSpecificTemplates(YFSContext ctx,
			YFCElement root) {
		Map mapBufParams = new HashMap();
		if (root.hasAttribute("EnterpriseCode")) {
			mapBufParams.put("EnterpriseCode",
					root.getAttribute("EnterpriseCode"));
		} else if (root.hasAttribute("CallingOrganizationCode")
				|| root.hasAttribute("OrganizationCode")) {
			String sOrg = root.getAttribute("CallingOrganizationCode");
			if (YFCCommon.isVoid(sOrg)) {
				sOrg = root.getAttribute("OrganizationCode");
			}
			// For example, no EnterpriseCode and OrganizationCode=ORG1 puts ORG1's primary
			// enterprise key into the map; an unknown organization leaves EnterpriseCode out.
			if (!YFCCommon.isVoid(sOrg)) {
				YFS_Organization oOrg = YCPFactory.getInstance()
						.getOrganization(ctx, sOrg);
				if (oOrg != null) {
					mapBufParams.put("EnterpriseCode", oOrg
							.getPrimary_Enterprise_Key());
				}
			}
		}

		mapBufParams
				.put("DocumentType", root.getAttribute("DocumentType"));
		return mapBufParams;
	}

	public Document manageChargeCategory(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("manageChargeCategory");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));

		try {
			YFSContext ctx = getContext(env);
			YFSManageChargeCategory omanageChargeCategory = new YFSManageChargeCategory();
			// Charge categories are managed by a YFSManageChargeCategory created per call.
			YFCDocument outDoc = omanageChargeCategory.manageChargeCategory(
					ctx, YFCDocument.getDocumentFor(inDoc));
			return outDoc.getDocument();
		} finally {
			cat.endTimer("manageChargeCategory");
		}

	}

	public Document getChargeCategoryList(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

		YCPTemplateManager.getInstance().setEntityTemplate(ctx,
				"getChargeCategoryList", inpDoc, "listChargeCategory");
		// Charge categories are listed through listChargeCategory, with no null check.
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
				"listChargeCategory", inpDoc);
		return outDoc.getDocument();
	}

	public Document manageChargeName(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("manageChargeName");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		try {
			YFSContext ctx = getContext(env);
			YFSManageChargeName omanageChargeName = new YFSManageChargeName();
			// Charge names are managed by a YFSManageChargeName created per call.
			YFCDocument outDoc = omanageChargeName.manageChargeName(ctx,
					YFCDocument.getDocumentFor(inDoc));
			return outDoc.getDocument();
		} finally {
			cat.endTimer("manageChargeName");
		}
	}

	public Document getChargeNameList(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YCPTemplateManager.getInstance().setEntityTemplate(ctx,
				"getChargeNameList", inpDoc, "listChargeName");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
				"listChargeName", inpDoc);
		// The list output is post-processed in place, so ChargeCategoryAndName is filled only
		// after the entity list has run.
		this.processChargeNameList(ctx, inpDoc, outDoc.getDocumentElement());
		return outDoc.getDocument();
	}

	/**
	 * Fills ChargeCategoryAndName on each child of the output when the getChargeNameList template
	 * asks for that attribute, either on a ChargeName root or on a ChargeName child of the root.
	 */
	private void processChargeNameList(YFSContext ctx, YFCDocument inDoc,
			YFCElement elem) {
		YFCElement ele;
		YFCElement root;
		YFCElement childElem = null;
		Iterator i;
		YFCDocument template = YCPTemplateManager.getInstance().getAPITemplate(
				ctx, "getChargeNameList", inDoc, null);
		root = template.getDocumentElement();
		// A template without a root element leaves the output untouched.
		if (root == null)
			return;
		boolean bCharge = false;
		if ((YFCCommon.equals(root.getNodeName(), "ChargeName"))) {
			ele = root;
			if (!root.hasAttribute("ChargeCategoryAndName"))
				return;
			else
				bCharge = true;
		} else {
			ele = root.getChildElement("ChargeName");
			// When the root is not ChargeName, its ChargeName child is read directly, with no null
			// check on it.
			if (!ele.hasAttribute("ChargeCategoryAndName"))
				return;
			else
				bCharge = true;
		}
		if (!bCharge)
			return;
		for (i = elem.getChildren(); i.hasNext();) {
			childElem = (YFCElement) i.next();
			// An empty ChargeName gives just the category. For example, ChargeCategory=SHIP with
			// ChargeName=FREIGHT gives SHIP/FREIGHT, and with no name just SHIP.
			if (YFCCommon.isVoid(childElem.getAttribute("ChargeName")))
				childElem.setAttribute("ChargeCategoryAndName", childElem
						.getAttribute("ChargeCategory"));
			else
				childElem.setAttribute("ChargeCategoryAndName", childElem
						.getAttribute("ChargeCategory")
						+ "/" + childElem.getAttribute("ChargeName"));
		}

	}

	public Document getComponentStatusList(YFSEnvironment oEnv, Document inDoc)
			throws YFSException, RemoteException {
		cat.beginTimer("getComponentStatusList");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
					+ YFCLogUtil.toString(inDoc));
		try {

			// Casts the environment directly instead of using getContext.
			YFSContext ctx = (YFSContext) oEnv;
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

			YCPTemplateManager.getInstance().setEntityTemplate(ctx,
					"getComponentStatusList", inpDoc, "listComponentStatus");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
					"listComponentStatus", inpDoc, (YFCElement) null);

			return outDoc.getDocument();

		} finally {
			cat.endTimer("getComponentStatusList");
		}

	}

	public Document getComponentStatus(YFSEnvironment oEnv, Document inDoc)
			throws YFSException, RemoteException {
		cat.beginTimer("getComponentStatus");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
					+ YFCLogUtil.toString(inDoc));

		try {

			YFSContext ctx = (YFSContext) oEnv;
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

			YCPTemplateManager.getInstance().setEntityTemplate(ctx,
					"getComponentStatus", inpDoc, "getComponentStatus");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
					"getComponentStatus", inpDoc, (YFCElement) null);
			// A missing component status raises YCP0045 with the component status table name.
			if (outDoc == null) {
				YFCException ex = new YFCException("YCP0045");
				ex.setAttribute("TableName", YFS_Component_StatusDBHome.getInstance().getTableName());
				throw ex;
			}

			return outDoc.getDocument();

		} finally {
			cat.endTimer("getComponentStatus");
		}

	}

	public Document manageComponentStatus(YFSEnvironment oEnv, Document inDoc)
			throws YFSException, RemoteException {
		cat.beginTimer("manageComponentStatus");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
					+ YFCLogUtil.toString(inDoc));

		try {

			YFSContext ctx = (YFSContext) oEnv;
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

			YCPTemplateManager.getInstance().setEntityTemplate(ctx,
					"manageComponentStatus", inpDoc, "manageComponentStatus");
			// Component status is managed through the entity API with a null template element.
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
					"manageComponentStatus", inpDoc, (YFCElement) null);

			return outDoc.getDocument();

		} finally {
			cat.endTimer("manageComponentStatus");
		}

	}

	public Document getCustomerSubscriptionList(YFSEnvironment env,
			Document inDoc) {
		cat.beginTimer("getCustomerSubscriptionList");
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCDocument outDoc = null;
			// The template is fetched with a null buffer, and its root element shapes the
			// listCustomerSubscription output.
			YFCDocument tmpDoc = YCPTemplateManager.getInstance()
					.getAPITemplate(ctx, "getCustomerSubscriptionList", inpDoc,
							null);

			outDoc = YCPEntityApi.getInstance().invoke(ctx,
					"listCustomerSubscription", inpDoc,
					tmpDoc.getDocumentElement());
			if (outDoc == null)
				return null;
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getCustomerSubscriptionList");
		}
	}

	public Document getCustomerSubscriptionDetails(YFSEnvironment env,
			Document inDoc) {
		cat.beginTimer("getCustomerSubscriptionDetails");
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCElement inElem = inpDoc.getDocumentElement();
			// Either CustomerSubscriptionKey, or all three of CustomerID, OrganizationCode and
			// SubscriptionNo, must be present. For example, CustomerID and OrganizationCode
			// without SubscriptionNo and without a key raise YCP0046 with all four values.
			if (YFCObject.isVoid(inElem.getAttribute("CustomerSubscriptionKey"))
					&& (YFCObject.isVoid(inElem.getAttribute("CustomerID")) ||
							YFCObject.isVoid(inElem.getAttribute("OrganizationCode")) ||
								YFCObject.isVoid(inElem.getAttribute("SubscriptionNo")))) {
				YFCException e = new YFCException("YCP0046");
				e.setAttribute("CustomerSubscriptionKey", inpDoc.getDocumentElement()
						.getAttribute("CustomerSubscriptionKey"));
				e.setAttribute("OrganizationCode",inpDoc.getDocumentElement()
						.getAttribute("OrganizationCode"));
				e.setAttribute("CustomerID",inpDoc.getDocumentElement()
						.getAttribute("CustomerID"));
				e.setAttribute("SubscriptionNo",inpDoc.getDocumentElement()
						.getAttribute("SubscriptionNo"));
				
				throw e;
			}
				
			YFCDocument outDoc = null;
			YFCDocument tmpDoc = YCPTemplateManager.getInstance()
					.getAPITemplate(ctx, "getCustomerSubscriptionDetails",
							inpDoc, null);
			outDoc = YCPEntityApi.getInstance().invoke(ctx,
					"getCustomerSubscription", inpDoc,
					tmpDoc.getDocumentElement());
			// A missing subscription raises YFS10001, again with all four identifying values
			// attached.
			if (outDoc == null) {
				YFCException ex = new YFCException("YFS10001");
				ex.setAttribute("CustomerSubscriptionKey", inpDoc.getDocumentElement()
						.getAttribute("CustomerSubscriptionKey"));
				ex.setAttribute("OrganizationCode",inpDoc.getDocumentElement()
						.getAttribute("OrganizationCode"));
				ex.setAttribute("CustomerID",inpDoc.getDocumentElement()
						.getAttribute("CustomerID"));
				ex.setAttribute("SubscriptionNo",inpDoc.getDocumentElement()
						.getAttribute("SubscriptionNo"));
				throw ex;
			}
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getCustomerSubscriptionDetails");
		}
	}
}
