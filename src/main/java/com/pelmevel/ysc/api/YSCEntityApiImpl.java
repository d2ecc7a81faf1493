package com.pelmevel.ysc.api;

import com.pelmevel.shared.dbi.YFS_Carrier_Service;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.ycp.business.rules.YCPCarrierServiceOverrideManager;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.ysc.business.changeproject.YSCChangeProjectManager;

import org.w3c.dom.Document;

/**
 * Stateless apart from the shared log category, so each call works only on its own environment and
 * input document.
 */
public class YSCEntityApiImpl {

	/**
	 * Shared by all methods; each beginTimer is keyed by the API name and paired with an endTimer
	 * in a finally block under the same name.
	 */
	private static YFCLogCategory cat = YFCLogCategory
			.instance(YSCEntityApiImpl.class);

	/**
	 * Returns the environment as a YFSContext only when it is one, otherwise null; callers pass
	 * the result on without checking it.
	 */
	private YFSContext getContext(YFSEnvironment env) {
		if (env instanceof YFSContext) {
			return (YFSContext) env;
		}
		return null;
	}

	/**
	 * Generic path used by the thin wrappers below: api names the template and method names the
	 * entity method, for example ("getChangeRequestList", "listChangeRequest"). Unlike getContext,
	 * the environment is cast directly, so an environment that is not a YFSContext raises
	 * ClassCastException.
	 */
	public static Document callEntityAPI(YFSEnvironment env,
			Document docInput, String api, String method) {
		cat.beginTimer(api);
		// Parameters are only turned into strings when verbose logging is on, so the toString work
		// is skipped otherwise.
		if (cat.isVerboseEnabled() && cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(docInput));
		}
		// The finally block ends the timer even when template setup or the invoke throws.
		try {
			YFSContext ctx = (YFSContext) env;
			YFCDocument inDoc = YFCDocument.getDocumentFor(docInput);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx, api, inDoc,
					method);
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, method,
					inDoc, null);
			// A void output becomes null instead of an empty document.
			return YFCObject.isVoid(outDoc) ? null
					: (Document) outDoc.getDocument();
		} finally {
			cat.endTimer(api);
		}
	}

	/**
	 * The template is registered as "getScacAndServiceList" but the entity method run is
	 * "listScacAndService"; the output is returned without a void check.
	 */
	public Document getScacAndServiceList(YFSEnvironment env,
			Document inDoc) {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YCPTemplateManager.getInstance().setEntityTemplate(ctx,
				"getScacAndServiceList", inpDoc, "listScacAndService");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
				"listScacAndService", inpDoc, null);

		return (Document) outDoc.getDocument();
	}

	public Document getScacList(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getScacList",
				inpDoc, "listScac");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listScac",
				inpDoc, null);

		return (Document) outDoc.getDocument();
	}

	public Document getPlannedTasks(YFSEnvironment env,
			Document inDoc) {
		YFSContext ctx = getContext(env);

		// A missing document or root element is rejected with YFS10363 before any template or
		// invoke work.
		if ((inDoc == null) || (inDoc.getDocumentElement() == null)) {
			throw new YFCException("YFS10363");
		}

		// The root must be PlannedTask; any other tag raises the same code with the expected and
		// found tag names attached, under labels looked up through YFSSystem.getString.
		if (!(YFCObject.equals(inDoc.getDocumentElement().getTagName(),
				"PlannedTask"))) {
			YFCException ex = new YFCException("YFS10363");
			ex.setAttribute(YFSSystem.getString(getContext(env),
					"Expected_Node"), "PlannedTask");
			ex.setAttribute(YFSSystem.getString(getContext(env),
					"Found_Node"), inDoc.getDocumentElement()
					.getTagName());
			throw ex;
		}

		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YCPTemplateManager.getInstance().setEntityTemplate(ctx,
				"getPlannedTasks", inpDoc, "listPlannedTask");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
				"listPlannedTask", inpDoc, null);
		// A null output returns null rather than failing on getDocument.
		if (outDoc == null) {
			return null;
		}

		return (Document) outDoc.getDocument();
	}

	public Document manageCustomerGrade(YFSEnvironment env,
			Document inDoc) {
		cat.beginTimer("manageCustomerGrade");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx,
					"manageCustomerGrade", inpDoc, "manageCustomerGrade");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
					"manageCustomerGrade", inpDoc, null);
			// Unlike callEntityAPI, the output is unwrapped without a void check.
			return (Document) outDoc.getDocument();
		} finally {
			cat.endTimer("manageCustomerGrade");
		}
	}

	public Document getCustomerGradeList(YFSEnvironment env,
			Document inDoc) {
		cat.beginTimer("getCustomerGradeList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx,
					"getCustomerGradeList", inpDoc, "listCustomerGrade");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
					"listCustomerGrade", inpDoc, null);
			return (Document) outDoc.getDocument();
		} finally {
			cat.endTimer("getCustomerGradeList");
		}
	}

	/**
	 * Same flow as callEntityAPI with an extra input check through YSCChangeProjectManager.
	 */
	public  Document manageChangeProject(YFSEnvironment oEnv,
			Document docInput) {
		cat.beginTimer("manageChangeProject");
		if (cat.isVerboseEnabled() && cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
					+ YFCLogUtil.toString(docInput));
		}

		// Runs before the try block, so the input is checked before the template is set or the
		// entity method is invoked.
		YSCChangeProjectManager.validateAndDefaultManageChangeProjectInput(getContext(oEnv),
				docInput);
		try {
			YFSContext ctx = (YFSContext) oEnv;
			YFCDocument inDoc = YFCDocument.getDocumentFor(docInput);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx,
					"manageChangeProject", inDoc, "manageChangeProject");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
					"manageChangeProject", inDoc, null);
			return YFCObject.isVoid(outDoc) ? null
					: (Document) outDoc.getDocument();
		} finally {
			cat.endTimer("manageChangeProject");
		}

	}

	public  Document getChangeRequestList(YFSEnvironment oEnv,
			Document docInput) {
		// Wrappers from here on add no logic of their own: they only choose the template name and
		// entity method passed to callEntityAPI.
		return callEntityAPI(oEnv, docInput,
				"getChangeRequestList", "listChangeRequest");
	}
	
	public  Document manageChangeRequestUser(YFSEnvironment oEnv,
			Document docInput) {
		return callEntityAPI(oEnv, docInput,
				"manageChangeRequestUser", "manageChangeRequestUser");

	}
	
	public  Document getChangeRequestUserList(YFSEnvironment oEnv,
			Document docInput) {
		return callEntityAPI(oEnv, docInput,
				"getChangeRequestUserList", "listChangeRequestUser");

	}
	
	
	public  Document getBaseConfigTaskList(YFSEnvironment oEnv,
			Document docInput) {
		return callEntityAPI(oEnv, docInput,
				"getBaseConfigTaskList", "listBaseConfigTask");

	}
	
	/**
	 * List call that never returns a void result to its caller.
	 */
	public  Document getTransformationHeaderList(YFSEnvironment env,
			Document inDoc) {
		cat.beginTimer("getTransformationHeaderList");
		try{
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx,"getTransformationHeaderList", inpDoc, "listTransformationHeader");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listTransformationHeader", inpDoc, null);
			// A void output is replaced by an empty TransformationHeader root with
			// TotalNumberOfRecords="0", so callers receive a zero-count list instead of null.
			if(YFCObject.isVoid(outDoc)){
				cat.debug("getTransformationHeaderList API output is NULL.");
				outDoc = YFCDocument.createDocument("TransformationHeader");
				outDoc.getDocumentElement().setAttribute("TotalNumberOfRecords","0");
				return (Document) outDoc.getDocument();
			}
			return (Document) outDoc.getDocument();
		}
		finally{
			cat.endTimer("getTransformationHeaderList");
		}
		
	}
	
	public  Document getUploadJobList(YFSEnvironment env,
			Document inDoc) {
		cat.beginTimer("getUploadJobList");
		try{
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx,"getUploadJobList", inpDoc, "listUploadJob");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listUploadJob", inpDoc, null);
			// Same fallback as getTransformationHeaderList, with an UploadJob root and
			// TotalNumberOfRecords="0".
			if(YFCObject.isVoid(outDoc)){
				cat.debug("getUploadJobList API output is NULL.");
				outDoc = YFCDocument.createDocument("UploadJob");
				outDoc.getDocumentElement().setAttribute("TotalNumberOfRecords","0");
				return (Document) outDoc.getDocument();
			}
			return (Document) outDoc.getDocument();
		}
		finally{
			cat.endTimer("getUploadJobList");
		}
		
	}
	
	/**
	 * Unlike the list calls, the template element returned by setEntityTemplate is passed into
	 * invoke instead of null.
	 */
	public Document manageUploadJob(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("manageUploadJob");
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCElement template = YCPTemplateManager.getInstance()
					.setEntityTemplate(ctx, "manageUploadJob", inpDoc,
							"manageUploadJob");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
					"manageUploadJob", inpDoc, template);
			// A void output becomes a bare UploadJob root with no count attribute.
			if (YFCObject.isVoid(outDoc)) {
				return (Document) YFCDocument.createDocument(
						"UploadJob").getDocument();
			}
			return (Document) outDoc.getDocument();
		} finally {
			cat.endTimer("manageUploadJob");
		}
	}

	public Document manageUploadJobRecord(YFSEnvironment env,
			Document inDoc) {
		cat.beginTimer("manageUploadJobRecord");
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCElement template = YCPTemplateManager.getInstance()
					.setEntityTemplate(ctx, "manageUploadJobRecord", inpDoc,
							"manageUploadJobRecord");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
					"manageUploadJobRecord", inpDoc, template);
			// A void output becomes a bare UploadJobRecord root.
			if (YFCObject.isVoid(outDoc)) {
				return (Document) YFCDocument.createDocument(
						"UploadJobRecord").getDocument();
			}
			return (Document) outDoc.getDocument();
		} finally {
			cat.endTimer("manageUploadJobRecord");
		}
	}
	
	/**
	 * The organization check runs on the wrapped root before callEntityAPI, so input without
	 * either code never reaches the entity method.
	 */
	public  Document getTransformationConfigList(YFSEnvironment oEnv,
			Document docInput) {
		
		YFCDocument inputDoc = YFCDocument.getDocumentFor(docInput);
		YFCElement root = inputDoc.getDocumentElement();
		validateTransformationConfigInput(root);
		
		return callEntityAPI(oEnv, docInput,
				"getTransformationConfigList", "listTransformationConfig");

	}
	
	public  Document manageTransformationConfig(YFSEnvironment oEnv,
			Document docInput) {
		
		return callEntityAPI(oEnv, docInput,
				"manageTransformationConfig", "manageTransformationConfig");

	}
	
	/**
	 * Accepts the input if CallingOrganizationCode is set, falling back to OrganizationCode. For
	 * example, CallingOrganizationCode="" with OrganizationCode="X" passes, while both empty
	 * throws YSC91A_006 with both raw values attached.
	 */
	private void validateTransformationConfigInput(YFCElement root) {
		String sCallingOrgCode = root.getAttribute("CallingOrganizationCode");
		if (YFCCommon.isVoid(sCallingOrgCode)) {
			sCallingOrgCode = root.getAttribute("OrganizationCode");
		}
		if (YFCCommon.isVoid(sCallingOrgCode)) {
			YFCException ex = new YFCException("YSC91A_006");
			ex.setAttribute("OrganizationCode", root
					.getAttribute("OrganizationCode"));
			ex.setAttribute("CallingOrganizationCode", root.getAttribute("CallingOrganizationCode"));
			throw ex;
		}
	}
	
	/**
	 * Skips the template manager and YCPEntityApi and hands the wrapped document to
	 * YCPCarrierServiceOverrideManager once the carrier service key has been resolved.
	 */
	public Document manageCarrierServiceOverride(YFSEnvironment oEnv,
			Document inDoc) {
		cat.beginTimer("manageCarrierServiceOverride");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(oEnv);
			// The null check comes before wrapping, so a missing root fails with YFS10363 instead
			// of inside getDocumentFor.
			if ((inDoc == null) || (inDoc.getDocumentElement() == null)) {
				throw new YFCException("YFS10363");
			}
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCElement root = inpDoc.getDocumentElement();
			String sCarrierServiceKey = root
					.getAttribute("CarrierServiceKey");
			String sCarrierServiceCode = root
					.getAttribute("CarrierServiceCode");
			// Resolves the code only when the key is absent and a code is present; when a key is
			// given, it is used as sent and any code is left in place.
			if (YFCCommon.isVoid(sCarrierServiceKey) && (!YFCCommon
					.isVoid(sCarrierServiceCode))) {
				// Rewrites the attributes on inpDoc's root, which is the document passed to the
				// override manager below.
				setCarrierServiceKey(oEnv, sCarrierServiceCode, root);
			}

			YFCDocument outDoc = null;
			
			outDoc = YCPCarrierServiceOverrideManager
						.manageCarrierServiceOverride(ctx, inpDoc);
			return outDoc.getDocument();
		} finally {
			cat.endTimer("manageCarrierServiceOverride");
		}
	}
	
	
	/**
	 * Same key resolution as manageCarrierServiceOverride, followed by the standard
	 * template-then-invoke flow under "manageCarrierServiceSchedule".
	 */
	public Document manageCarrierServiceSchedule( YFSEnvironment env, Document inDoc) {
		cat.beginTimer("manageCarrierServiceSchedule");
		if( cat.isVerboseEnabled() ) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(env);
			if ( inDoc == null || inDoc.getDocumentElement() == null) {
				throw new YFCException ( "YFS10363" ) ;
			}
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCElement root = inpDoc.getDocumentElement();
			String sCarrierServiceKey = root
				.getAttribute("CarrierServiceKey");
			String sCarrierServiceCode = root
				.getAttribute("CarrierServiceCode");

			if (YFCCommon.isVoid(sCarrierServiceKey) && (!YFCCommon
						.isVoid(sCarrierServiceCode))) {
				// The root is changed in place, so the entity method sees the resolved
				// CarrierServiceKey and no CarrierServiceCode.
				setCarrierServiceKey(env, sCarrierServiceCode, root);
			}
			
			YFCDocument outDoc = null;
			YCPTemplateManager.getInstance()
						.setEntityTemplate(ctx, "manageCarrierServiceSchedule",
								inpDoc, "manageCarrierServiceSchedule");
			outDoc = YCPEntityApi.getInstance().invoke(ctx,
						"manageCarrierServiceSchedule", inpDoc,null);
				return (Document)outDoc.getDocument();
		}
		finally {
			cat.endTimer("manageCarrierServiceSchedule");
		}
	}
	
	/**
	 * Changes the given element in place and either resolves the key or throws; it never returns a
	 * partial result.
	 */
	private void setCarrierServiceKey(YFSEnvironment env,
			String sCarrierServiceCode, YFCElement root) {
		// Look up the carrier service by code from the cache and replace the code with its key
		YFSContext oEnv = (YFSContext) getContext(env);
		YFS_Carrier_Service oCarrierService = YSCFactory
				.getCache(oEnv).getCarrierService(oEnv,
						sCarrierServiceCode);
		if (!YFCObject.isVoid(oCarrierService)) {
			root.setAttribute("CarrierServiceKey",
					oCarrierService.getCarrier_Service_Key());
			// The code is removed once the key is set, so only the key reaches the later steps.
			root.removeAttribute("CarrierServiceCode");
		} else {
			// An unknown code throws YFS10190, with the code that was looked up attached for the
			// caller.
			YFCException ex = new YFCException("YFS10190",
					"Carrier Service does not exist.");
			ex.setAttribute("CarrierServiceCode", sCarrierServiceCode);
			throw ex;
		}
	}
	
}
