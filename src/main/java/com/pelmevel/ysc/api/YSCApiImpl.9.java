package com.pelmevel.ysc.api;

import com.pelmevel.shared.dbclasses.YFS_Payment_Card_TypeDBHome;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Payment_Card_Type;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCConstants;
import com.pelmevel.shared.ysc.YSCLiterals;
import com.pelmevel.ycp.business.cache.YSCRuleCacheManager;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;
import com.pelmevel.ysc.business.overrides.YSCValidationCheck;
import com.pelmevel.ysc.business.overrides.YSCViolationManager;
import com.pelmevel.ysc.business.payment.YFSManageChargeCategory;
import com.pelmevel.ysc.business.payment.YFSManageChargeName;
import com.pelmevel.ysc.business.payment.YSCPaymentConfigurationManagerImpl;
import com.pelmevel.ysc.business.payment.YSCPaymentUtils;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;

public class YSCApiImpl implements YSCLiterals,YSCConstants {
	/*
	 * The log category is used for writing error messages and messages that are
	 * relevant only for low-level debugging.
	 */

	private static YFCLogCategory cat = YFCLogCategory
			.instance(YSCApiImpl.class);

	public Document recordViolations(YFSEnvironment oEnv, Document docInput) {
		cat.beginTimer("recordViolations");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
					+ YFCLogUtil.toString(docInput));
		try {
			YFSContext ctx = getContext(oEnv);
			// The wrapper is built after the context is resolved, so a failed context lookup stops
			// before any parsing; the timer is still ended by the finally block.
			YFCDocument inDoc = YFCDocument.getDocumentFor(docInput);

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
			return rules.checkOverriddenRules(ctx, inDoc);

		} finally {
			cat.endTimer("checkOverriddenRules");
		}
	}

	public Document getPaymentTypeList(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YFCElement root = inpDoc.getDocumentElement();

		// The calling organization is left as given when it is already set, or when neither the
		// seller nor the enterprise code is present; only otherwise is it derived from one of
		// those two.
		if (!YFCCommon.isVoid(root
				.getAttribute("CallingOrganizationCode"))
				|| (YFCCommon.isVoid(root
						.getAttribute("CallingSellerOrganizationCode")) && YFCCommon
						.isVoid(root
								.getAttribute("CallingEnterpriseCode")))) {
		} else {
			// The ORDER rule USE_ENTERPRISE_CODE_FOR_PAYMENT decides the source: "Y" copies
			// CallingEnterpriseCode, any other value (including no value) copies
			// CallingSellerOrganizationCode. If the chosen attribute is empty,
			// CallingOrganizationCode stays unset even when the other one has a value.
			String ruleValue = YSCRuleCacheManager.getInstance().getRuleValue(
					ctx, new YFCDataBuf(), "ORDER",
					"USE_ENTERPRISE_CODE_FOR_PAYMENT");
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
			
		// The template has to be registered before the entity call, because the call that follows
		// passes no template of its own.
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
			// Validation runs before the template is resolved and the entity is written, so input
			// that fails it changes nothing.
			YSCPaymentUtils.validatePaymentCardType(ctx, inpDoc);

			// The template may vary by enterprise and document type; see
			// getBufParamsForEnterpriseSpecificTemplates.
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

			YFCDocument tempDoc = YCPTemplateManager.getInstance()
					.getAPITemplate(ctx, "getPaymentCardTypeList", inpDoc,
							getBufParamsForEnterpriseSpecificTemplates(ctx,
									inpDoc.getDocumentElement()));

			// The entity operation is listPaymentCardType even though the template is looked up
			// under the public API name.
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

			String sInheritValues = inpDoc.getDocumentElement().getAttribute(
					"InheritValues");

			YFCDocument tempDoc = YCPTemplateManager.getInstance()
					.getAPITemplate(ctx, "getPaymentCardTypeDetails", inpDoc,
							getBufParamsForEnterpriseSpecificTemplates(ctx,
									inpDoc.getDocumentElement()));

			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
					"getPaymentCardType", inpDoc,
					tempDoc.getDocumentElement());
			// A missing card type is reported as YCP0045, carrying all of the input attributes,
			// rather than being returned as null.
			if (outDoc == null) {
				YFCException ex = new YFCException("YCP0045");
				ex.setAttributes(inpDoc.getDocumentElement().getAttributes());
				throw ex;
			}

			YFCElement inroot = inpDoc.getDocumentElement();
			YFCElement outroot = outDoc.getDocumentElement();

			// With InheritValues="Y", rule values missing on the card type's own
			// PaymentConfiguration are filled in from the configuration hierarchy. The enterprise
			// used is the primary enterprise of the card type's owning organization, not the
			// enterprise passed by the caller.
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
					// DocumentType defaults to "0001" when the input leaves it empty.
					String docType = inDoc.getDocumentElement().getAttribute(
							"DocumentType");
					mapBufParams.put("DocumentType", YFCCommon
							.isVoid(docType) ? "0001" : docType);
					ruleMap.append(mapBufParams);
					// The output PaymentConfiguration is filled in place, shaped by the matching
					// part of the same template that produced the output.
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
	 * Builds the parameters used to pick an enterprise-specific API template. An explicit
	 * EnterpriseCode wins; otherwise the enterprise is the primary enterprise of
	 * CallingOrganizationCode, or of OrganizationCode when the calling code is empty. If the
	 * organization is not found, no EnterpriseCode is put in the map. DocumentType is always put,
	 * even when the input does not carry it.
	 */
	private Map getBufParamsForEnterpriseSpecificTemplates(YFSContext ctx,
			YFCElement root) {
		Map mapBufParams = new HashMap();
		// hasAttribute is checked here, not emptiness, so an EnterpriseCode that is present but
		// empty still blocks the fallback to the organization codes.
		if (root.hasAttribute("EnterpriseCode")) {
			mapBufParams.put("EnterpriseCode",
					root.getAttribute("EnterpriseCode"));
		} else if (root.hasAttribute("CallingOrganizationCode")
				|| root.hasAttribute("OrganizationCode")) {
			String sOrg = root.getAttribute("CallingOrganizationCode");
			if (YFCCommon.isVoid(sOrg)) {
				sOrg = root.getAttribute("OrganizationCode");
			}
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
		this.processChargeNameList(ctx, inpDoc, outDoc.getDocumentElement());
		return outDoc.getDocument();
	}

	/**
	 * Adds a derived ChargeCategoryAndName attribute to each listed charge, but only when the API
	 * template asks for that attribute, either on a ChargeName root or on its ChargeName child.
	 * Example: category "Shipping" with name "Freight" gives "Shipping/Freight"; with an empty
	 * name it gives just "Shipping".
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
		// A template without a root element means there is nothing to derive, so the list is
		// returned as fetched.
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
			if (!ele.hasAttribute("ChargeCategoryAndName"))
				return;
			else
				bCharge = true;
		}
		if (!bCharge)
			return;
		// Every child of the list root is treated as a charge element; the value is recomputed
		// even if the entity call already set it.
		for (i = elem.getChildren(); i.hasNext();) {
			childElem = (YFCElement) i.next();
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

			// These component status APIs cast the environment directly instead of calling
			// getContext, so the environment passed in must already be a YFSContext.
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
			// A subscription can be identified either by CustomerSubscriptionKey alone or by
			// CustomerID, OrganizationCode and SubscriptionNo together. When the key is empty and
			// any of the three is empty, the call fails with YCP0046 before reaching the database.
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
			// No matching subscription is reported as YFS10001 carrying the identifying
			// attributes, whereas the list API above returns null when it gets no output.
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
