/*
 * Serves GDPR requests to read, publish, delete, restrict and undo restriction of personal data,
 * for either one person-info record or a whole customer. Each request entry point except
 * executeRequestForGDPR first checks the gdpr.enabled value loaded by initialize with
 * Utils.isTrue. When the root is GDPRData, it then binds the context from the environment, adds
 * colony routing facts, and resolves the subject by PersonInfoKey, or else by CustomerKey, or by
 * CustomerID with OrganizationCode. The lookups fill instance key lists and the personalDataExists
 * flag, which the entry points pass to the order manager and manifest and to local blanking or
 * restriction-row writes. A static properties map lists, per table, the personal attributes that
 * deletion overwrites with sentinel values and that setRestrictedAttributesAsBlank blanks in XML
 * output.
 */
package com.pelmevel.ycp.gdpr;

import com.ibm.sterling.Utils;
import com.sterlingcommerce.woodstock.util.frame.colony.ColonyUtil;
import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.shared.dbclasses.PLT_Auth_AnswerDBHome;
import com.pelmevel.shared.dbclasses.YFS_CustomerDBHome;
import com.pelmevel.shared.dbclasses.YFS_Customer_ContactDBHome;
import com.pelmevel.shared.dbclasses.YFS_Customer_Payment_MethodDBHome;
import com.pelmevel.shared.dbclasses.YFS_GDPR_RestrictionDBHome;
import com.pelmevel.shared.dbclasses.YFS_Person_InfoDBHome;
import com.pelmevel.shared.dbclasses.YFS_Person_Info_HDBHome;
import com.pelmevel.shared.dbi.PLT_Auth_Answer;
import com.pelmevel.shared.dbi.YCS_Manifest_Ups_Dtl;
import com.pelmevel.shared.dbi.YFS_Customer;
import com.pelmevel.shared.dbi.YFS_Customer_Additional_Address;
import com.pelmevel.shared.dbi.YFS_Customer_Contact;
import com.pelmevel.shared.dbi.YFS_Customer_Payment_Method;
import com.pelmevel.shared.dbi.YFS_GDPR_Restriction;
import com.pelmevel.shared.dbi.YFS_Opportunity;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Payment;
import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.omp.OMPFactory;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycs.YCSFactory;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.ycp.japi.ue.YCPDeleteGDPRDataUE;
import com.pelmevel.ycp.japi.ue.YCPGetCustomerDetailsUE;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBException;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSEventManager;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;
import com.pelmevel.ysc.business.customer.YSCManageCustomerHierarchyImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Holds per-request state (context, collected keys, found flag) in instance fields and shared
 * configuration in a static map, so one instance carries the results of its lookups from one step
 * of a request to the next.
 */
public class YCPGDPRDataManager {

	private static YFCLogCategory cat = YFCLogCategory
			.instance(YCPGDPRDataManager.class);

	/**
	 * Each of these names is both the timer label of its entry point and the key of the API
	 * template fetched from the context; GDPR_GET_DETAIL_DATA is also the template that
	 * manageRequestForGDPR loads for the GET action.
	 */
	private static final String GDPR_GET_DATA = "getDataForGDPR";

	private static final String GDPR_GET_DETAIL_DATA = "getDetailDataForGDPR";

	private static final String GDPR_DELETE_DATA = "deleteDataForGDPR";

	private static final String GDPR_RESTRICT_DATA = "restrictDataForGDPR";

	private static final String GDPR_UNDO_RESTRICT_DATA = "undoRestrictDataForGDPR";

	/**
	 * Result flags written on the output root as "Y" or "N"; the user exit's reply is read through
	 * the deletion flag as a boolean attribute.
	 */
	private static final String RESTRICTION_SUCCESSFUL_ATTRIBUTE = "IsRestrictionSuccessful";

	private static final String DELETION_SUCCESSFUL_ATTRIBUTE = "IsDeletionSuccessful";

	private static final String UNDO_RESTRICTION_SUCCESSFUL_ATTRIBUTE = "IsUndoRestrictionSuccessful";

	/**
	 * Denial reasons hold localized text from YFSSystem.getString for the request's locale, set
	 * only together with an "N" result flag.
	 */
	private static final String RESTRICTION_DENIED_REASON_ATTRIBUTE = "RestrictionDeniedReason";

	private static final String DELETION_DENIED_REASON_ATTRIBUTE = "DeletionDeniedReason";

	private static final String UNDO_RESTRICTION_DENIED_REASON_ATTRIBUTE = "UndoRestrictionDeniedReason";

	/**
	 * Written over restricted attributes in XML output; the attribute stays on the element with an
	 * empty value.
	 */
	private static final String BLANK = "";

	/**
	 * Bound from the environment at the start of each entry point and used by every helper for DB,
	 * template, user-exit and colony calls; null when the environment is not a YFSContext.
	 */
	private YFSContext ctx = null;

	/**
	 * Ordered, duplicate-free person-info keys gathered by the lookup helpers; passed to the order
	 * manager, put into gdprDataMap and used for blanking. Nothing in this class empties these
	 * lists.
	 */
	private List<String> personInfoKeyList = new ArrayList<String>();

	private List<String> customerPaymentMethodKeyList = new ArrayList<String>();

	private List<String> authAnswerKeyList = new ArrayList<String>();

	private List<String> customerContactKeyList = new ArrayList<String>();
	
	/**
	 * Maps a table name to its key list, holding the same list objects as the fields above, so the
	 * order manager and manifest see exactly the keys that deleteData and the restriction writers
	 * later use.
	 */
	private Map<String, List<String>> gdprDataMap = new HashMap<String, List<String>>();

	/**
	 * Static, so every instance reads the same values; written only by loadGDPRPropertiesMap.
	 */
	private static Map<String, String> gdprPropertiesMap = new HashMap<String, String>();

	public static final String GDPR_ENABLED_PROPERTY = "gdpr.enabled";

	/**
	 * Property names follow TABLE_NAME.personalinfoattributes; the blanking helpers rebuild them
	 * by appending ".personalinfoattributes" to a table name, so a table's constant and its lookup
	 * must agree. Each value is a comma-separated list of XML attribute names.
	 */
	public static final String YFS_PAYMENT_PERSONAL_ATTRIBUTES_PROPERTY = "YFS_PAYMENT.personalinfoattributes";

	public static final String YFS_ORDER_HEADER_PERSONAL_ATTRIBUTES_PROPERTY = "YFS_ORDER_HEADER.personalinfoattributes";

	public static final String YFS_OPPORTUNITY_PERSONAL_ATTRIBUTES_PROPERTY = "YFS_OPPORTUNITY.personalinfoattributes";

	public static final String YCS_MANIFEST_UPS_DTL_PERSONAL_ATTRIBUTES_PROPERTY = "YCS_MANIFEST_UPS_DTL.personalinfoattributes";

	public static final String YFS_CUSTOMER_PAYMENT_METHOD_PERSONAL_ATTRIBUTES_PROPERTY = "YFS_CUSTOMER_PAYMENT_METHOD.personalinfoattributes";

	public static final String YFS_PERSON_INFO_PERSONAL_ATTRIBUTES_PROPERTY = "YFS_PERSON_INFO.personalinfoattributes";

	public static final String YFS_CUSTOMER_CONTACT_PERSONAL_ATTRIBUTES_PROPERTY = "YFS_CUSTOMER_CONTACT.personalinfoattributes";

	public static final String PLT_AUTH_ANSWER_PERSONAL_ATTRIBUTES_PROPERTY = "PLT_AUTH_ANSWER.personalinfoattributes";
	
	/**
	 * Sentinels written over personal attributes by setEntityAttributesToBlank: "X" for strings,
	 * zero for Long and Double, and the high date and timestamp for dates.
	 */
	private static final String DELETED_STRING = "X";

	private static final Long DELETED_LONG = new Long(0);
	
	private static final Double DELETED_DOUBLE = new Double(0);
	
	private static final YDate DELETED_YDATE = YDate.getHighDate();
	
	private static final YTimestamp DELETED_YTIMESTAMP = YTimestamp.getHighTimestamp();
	
	/**
	 * Must run before any request, since the entry points and blanking helpers read only the
	 * static map it fills.
	 */
	public static void initialize() {
		loadGDPRPropertiesMap();
	}

	/**
	 * Stores the enabled flag unconditionally; the eight table attribute lists are loaded only
	 * when the flag passes Utils.isTrue, so with GDPR off every attribute lookup returns null and
	 * both blanking helpers return without changing anything.
	 */
	private static void loadGDPRPropertiesMap() {
		gdprPropertiesMap.put(GDPR_ENABLED_PROPERTY, YFCConfigurator.getInstance().getProperty(GDPR_ENABLED_PROPERTY));
		if (Utils.isTrue(getGDPRProperty(GDPR_ENABLED_PROPERTY))) {
			gdprPropertiesMap.put(YFS_PAYMENT_PERSONAL_ATTRIBUTES_PROPERTY,
					YFCConfigurator.getInstance().getProperty(YFS_PAYMENT_PERSONAL_ATTRIBUTES_PROPERTY));
			gdprPropertiesMap.put(YFS_ORDER_HEADER_PERSONAL_ATTRIBUTES_PROPERTY,
					YFCConfigurator.getInstance().getProperty(YFS_ORDER_HEADER_PERSONAL_ATTRIBUTES_PROPERTY));
			gdprPropertiesMap.put(YFS_OPPORTUNITY_PERSONAL_ATTRIBUTES_PROPERTY,
					YFCConfigurator.getInstance().getProperty(YFS_OPPORTUNITY_PERSONAL_ATTRIBUTES_PROPERTY));
			gdprPropertiesMap.put(YCS_MANIFEST_UPS_DTL_PERSONAL_ATTRIBUTES_PROPERTY, YFCConfigurator.getInstance()
					.getProperty(YCS_MANIFEST_UPS_DTL_PERSONAL_ATTRIBUTES_PROPERTY));
			gdprPropertiesMap.put(YFS_CUSTOMER_PAYMENT_METHOD_PERSONAL_ATTRIBUTES_PROPERTY, YFCConfigurator
					.getInstance().getProperty(YFS_CUSTOMER_PAYMENT_METHOD_PERSONAL_ATTRIBUTES_PROPERTY));
			gdprPropertiesMap.put(YFS_PERSON_INFO_PERSONAL_ATTRIBUTES_PROPERTY,
					YFCConfigurator.getInstance().getProperty(YFS_PERSON_INFO_PERSONAL_ATTRIBUTES_PROPERTY));
			gdprPropertiesMap.put(YFS_CUSTOMER_CONTACT_PERSONAL_ATTRIBUTES_PROPERTY,
					YFCConfigurator.getInstance().getProperty(YFS_CUSTOMER_CONTACT_PERSONAL_ATTRIBUTES_PROPERTY));
			gdprPropertiesMap.put(PLT_AUTH_ANSWER_PERSONAL_ATTRIBUTES_PROPERTY,
					YFCConfigurator.getInstance().getProperty(PLT_AUTH_ANSWER_PERSONAL_ATTRIBUTES_PROPERTY));
		}
		if (cat.isDebugEnabled()) {
			cat.debug("GDPR Properties Map : " + gdprPropertiesMap);
		}
	}

	/**
	 * Returns null for a name that was never loaded, which callers test with isVoid or
	 * Utils.isTrue.
	 */
	public static String getGDPRProperty(String sProperty) {
		return gdprPropertiesMap.get(sProperty);
	}

	/**
	 * Blanks the configured personal attributes of an entity in its already-built XML, then
	 * repeats on any Extn child. The full list is applied at each level, so on the Extn element
	 * both stripped Extn_ names and plain names are blanked if present. Example: property
	 * "FirstName, Extn_Nick" blanks FirstName and Nick on the element, then FirstName and Nick
	 * again on its Extn child. A void property returns before the Extn recursion, so nothing is
	 * blanked.
	 */
	public static void setRestrictedAttributesAsBlank(YFCEntity entityObj, YFCElement retVal) {
		String sTableName = entityObj.getTableName();
		if (cat.isDebugEnabled()) {
			cat.debug("Restricting personal info attributes for the entity :" + sTableName);
		}
		// History tables share the attribute list of their base table: YFS_PERSON_INFO_H becomes
		// YFS_PERSON_INFO, and lastIndexOf cuts at the final "_H".
		if (sTableName.endsWith("_H")) {
			sTableName = sTableName.substring(0, sTableName.lastIndexOf("_H"));
		}
		String sRestrictionPropertyValue = getGDPRProperty(sTableName + ".personalinfoattributes");
		if (YFCCommon.isVoid(sRestrictionPropertyValue)) {
			return;
		}
		
		if (cat.isDebugEnabled()) {
			cat.debug("Restricting the following attributes for GDPR: " + sRestrictionPropertyValue + "for the entity :" + sTableName);
		}
		// The regex drops whitespace around each comma: "A , B,C" splits to A, B and C. Whitespace
		// at the very start or end of the value is kept.
		List<String> restrictedAttributeList = Arrays.asList(sRestrictionPropertyValue.split("\\s*,\\s*"));
		for (String attributeName : restrictedAttributeList) {
			// Cuts the five characters of "Extn_" so the name matches the unprefixed attribute on
			// the Extn element.
			if (attributeName.startsWith("Extn_")) {
				attributeName = attributeName.substring(5);
			}
			// Only attributes already present are overwritten; missing ones are not added as empty
			// attributes.
			if (retVal.hasAttribute(attributeName)) {
				retVal.setAttribute(attributeName, BLANK);
			}
		}
		YFCElement ExtnNode = retVal.getChildElement("Extn");
		if (!YFCCommon.isVoid(ExtnNode)) {
			setRestrictedAttributesAsBlank(entityObj, ExtnNode);
		}
	}

	/**
	 * Void keys are ignored, and contains keeps the list free of duplicates while preserving
	 * first-seen order; the scan is linear in the list size.
	 */
	public void addToPersonInfoKeyList(String sPersonInfoKey) {
		if (YFCCommon.isVoid(sPersonInfoKey)) {
			return;
		}
		if (!this.personInfoKeyList.contains(sPersonInfoKey)) {
			if (cat.isDebugEnabled()) {
				cat.debug("Adding PersonInfoKey to the collection: " + sPersonInfoKey);
			}
			this.personInfoKeyList.add(sPersonInfoKey);
		}
	}

	/**
	 * Same rules as addToPersonInfoKeyList: void keys skipped, duplicates dropped, first-seen
	 * order kept.
	 */
	public void addToCustomerPaymentMethodKeyList(String sCustomerPaymentMethodKey) {
		if (YFCCommon.isVoid(sCustomerPaymentMethodKey)) {
			return;
		}
		if (!this.customerPaymentMethodKeyList.contains(sCustomerPaymentMethodKey)) {
			if (cat.isDebugEnabled()) {
				cat.debug("Adding CustomerPaymentMethodKey to the collection: " + sCustomerPaymentMethodKey);
			}
			this.customerPaymentMethodKeyList.add(sCustomerPaymentMethodKey);
		}
	}

	/**
	 * Same void and duplicate rules; only recordCustomerDetails feeds it, from each contact user's
	 * auth answers.
	 */
	public void addToAuthAnswerKeyListKeyList(String sAuthAnswerKey) {
		if (YFCCommon.isVoid(sAuthAnswerKey)) {
			return;
		}
		if (!this.authAnswerKeyList.contains(sAuthAnswerKey)) {
			if (cat.isDebugEnabled()) {
				cat.debug("Adding AuthAnswerKey to the collection: " + sAuthAnswerKey);
			}
			this.authAnswerKeyList.add(sAuthAnswerKey);
		}
	}

	/**
	 * Same void and duplicate rules; only recordCustomerDetails feeds it, one key per customer
	 * contact.
	 */
	public void addToCustomerContactKeyListKeyList(String sCustomerContactKey) {
		if (YFCCommon.isVoid(sCustomerContactKey)) {
			return;
		}
		if (!this.customerContactKeyList.contains(sCustomerContactKey)) {
			if (cat.isDebugEnabled()) {
				cat.debug("Adding PersonInfoKey to the collection: " + sCustomerContactKey);
			}
			this.customerContactKeyList.add(sCustomerContactKey);
		}
	}

	/**
	 * Set true by any lookup helper that finds a customer or person-info row (or a non-null
	 * user-exit reply); never reset here. Read by the entry points to deny a request or fill
	 * PersonalDataExist.
	 */
	private boolean personalDataExists = false;

	/**
	 * Builds a GDPRData summary for one subject: person-info or customer XML shaped by the
	 * getDataForGDPR template, an optional PersonalDataExist flag, and the order manager's data
	 * for the collected person-info keys.
	 */
	public Document getDataForGDPR(YFSEnvironment env, Document inXML) {

		cat.beginTimer(GDPR_GET_DATA);
		try {
			Document out = null;
			if (cat.isVerboseEnabled()) {
				cat.verbose("GDPR_Get_Data service Input : " + YFCLogUtil.toString(inXML));
			}

			// Throws YCP955_001 before the input is parsed whenever the enabled value does not
			// pass Utils.isTrue, including when initialize has not loaded it.
			if (!Utils.isTrue(getGDPRProperty(GDPR_ENABLED_PROPERTY))) {
				YFCException ex = new YFCException("YCP955_001");
				throw ex;
			}

			YFCElement rootElement = YFCDocument.getDocumentFor(inXML).getDocumentElement();

			// The empty GDPRData document is returned unchanged when the input root has any other
			// name.
			YFCDocument outDoc = YFCDocument.createDocument("GDPRData");
			out = outDoc.getDocument();
			if (YFCObject.equals(rootElement.getNodeName(), "GDPRData")) {
				YFCDocument templateDoc;

				this.ctx = getContext(env);
				// Routing facts are added before the first DB access so colony reads go to the
				// right partition.
				if (ColonyUtil.isEnabled()) {
					setColony(inXML);
				}
				YFCDocument inpDoc = YFCDocument.getDocumentFor(inXML);
				templateDoc = null;
				// If the context has no template under this name, or holds one that is not a DOM
				// Document, templateDoc stays null.
				Object obj = this.ctx.getApiTemplate(GDPR_GET_DATA);
				if ((!YFCObject.isVoid(obj)) && ((obj instanceof Document))) {
					templateDoc = YFCDocument.getDocumentFor((Document) obj);
					if (cat.isDebugEnabled()) {
						cat.debug("api template is:" + templateDoc.getDocumentElement());
					}
					if (templateDoc == null) {
						throw new YFCException("YCP0048");
					}
				}

				YFCElement input = inpDoc.getDocumentElement();

				// A PersonInfoKey wins over customer identifiers; customer fields are checked only
				// when it is void.
				if (!YFCCommon.isVoid(input.getAttribute("PersonInfoKey"))) {
					populatePersonInfo(input, templateDoc, outDoc);
				} else {
					// A customer needs CustomerKey, or both CustomerID and OrganizationCode.
					// Example: CustomerID alone with no OrganizationCode throws YCP954_001
					// carrying all four input values.
					if (YFCCommon.isVoid(input.getAttribute("CustomerKey"))
							&& (YFCCommon.isVoid(input.getAttribute("CustomerID"))
									|| YFCCommon.isVoid(input.getAttribute("OrganizationCode")))) {
						YFCException ex = new YFCException("YCP954_001");
						ex.setAttribute("PersonInfoKey", input.getAttribute("PersonInfoKey"));
						ex.setAttribute("CustomerKey", input.getAttribute("CustomerKey"));
						ex.setAttribute("CustomerID", input.getAttribute("CustomerID"));
						ex.setAttribute("OrganizationCode", input.getAttribute("OrganizationCode"));
						throw ex;
					}
					populateCustomerInfo(input, templateDoc, outDoc);
				}
				// PersonalDataExist is written only when the template root declares that
				// attribute, so the template decides whether callers see it.
				if (templateDoc.getDocumentElement().hasAttribute("PersonalDataExist")) {
					if (this.personalDataExists) {
						outDoc.getDocumentElement().setAttribute("PersonalDataExist", true);
					} else {
						outDoc.getDocumentElement().setAttribute("PersonalDataExist", false);
					}
				}
				// Order data is added only when some person-info key was collected; false here and
				// true in getDetailDataForGDPR is the only difference in this call between the two
				// reads.
				if (!this.personInfoKeyList.isEmpty()) {
					OMPFactory.getInstance().getOrderManager().getDataForGDPR(this.ctx, inpDoc, outDoc,
							templateDoc.getDocumentElement(), this.personInfoKeyList, false);
				}

			}

			if (cat.isVerboseEnabled()) {
				cat.verbose("GDPR_Get_Data service Output : " + YFCLogUtil.toString(out));
			}
			return out;
		} finally {
			cat.endTimer(GDPR_GET_DATA);
		}
	}

	/**
	 * Validates a GDPR request and returns its own document with Action defaulted to GET, loading
	 * the template named for the action. It neither looks up data nor writes output beyond that
	 * default.
	 */
	public Document manageRequestForGDPR(YFSEnvironment env, Document inXML) {

		cat.beginTimer("manageRequestForGDPR");
		try {
			if (cat.isVerboseEnabled()) {
				cat.verbose("GDPR_Manage_Request service Input : " + YFCLogUtil.toString(inXML));
			}

			if (!Utils.isTrue(getGDPRProperty(GDPR_ENABLED_PROPERTY))) {
				YFCException ex = new YFCException("YCP955_001");
				throw ex;
			}

			YFCDocument inDoc = YFCDocument.getDocumentFor(inXML);
			YFCElement inElem = inDoc.getDocumentElement();
			if (YFCObject.equals(inElem.getNodeName(), "GDPRData")) {
				YFCDocument templateDoc;

				this.ctx = getContext(env);
				if (ColonyUtil.isEnabled()) {
					setColony(inXML);
				}
				YFCDocument inpDoc = YFCDocument.getDocumentFor(inXML);
				templateDoc = null;
				// The default is written onto the input element itself, so the returned document
				// carries Action="GET".
				if (!inElem.hasAttribute("Action")) {
					inElem.setAttribute("Action", "GET");
				}
				// Action is compared case-sensitively; a value outside GET, DELETE, RESTRICT and
				// UNDO_RESTRICT loads no template and raises no error.
				if ((inElem.getAttribute("Action")).equals("GET")) {
					Object obj = this.ctx.getApiTemplate(GDPR_GET_DETAIL_DATA);
					if ((!YFCObject.isVoid(obj)) && ((obj instanceof Document))) {
						templateDoc = YFCDocument.getDocumentFor((Document) obj);
						if (cat.isDebugEnabled()) {
							cat.debug("api template is:" + templateDoc.getDocumentElement());
						}
						if (templateDoc == null) {
							throw new YFCException("YCP0048");
						}
					}
				} else if ((inElem.getAttribute("Action")).equals("DELETE")) {
					Object obj = this.ctx.getApiTemplate(GDPR_DELETE_DATA);
					if ((!YFCObject.isVoid(obj)) && ((obj instanceof Document))) {
						templateDoc = YFCDocument.getDocumentFor((Document) obj);
						if (cat.isDebugEnabled()) {
							cat.debug("api template is:" + templateDoc.getDocumentElement());
						}
						if (templateDoc == null) {
							throw new YFCException("YCP0048");
						}
					}
				} else if ((inElem.getAttribute("Action")).equals("RESTRICT")) {
					Object obj = this.ctx.getApiTemplate(GDPR_RESTRICT_DATA);
					if ((!YFCObject.isVoid(obj)) && ((obj instanceof Document))) {
						templateDoc = YFCDocument.getDocumentFor((Document) obj);
						if (cat.isDebugEnabled()) {
							cat.debug("api template is:" + templateDoc.getDocumentElement());
						}
						if (templateDoc == null) {
							throw new YFCException("YCP0048");
						}
					}
				} else if ((inElem.getAttribute("Action")).equals("UNDO_RESTRICT")) {
					Object obj = this.ctx.getApiTemplate(GDPR_UNDO_RESTRICT_DATA);
					if ((!YFCObject.isVoid(obj)) && ((obj instanceof Document))) {
						templateDoc = YFCDocument.getDocumentFor((Document) obj);
						if (cat.isDebugEnabled()) {
							cat.debug("api template is:" + templateDoc.getDocumentElement());
						}
						if (templateDoc == null) {
							throw new YFCException("YCP0048");
						}
					}
				}

				YFCElement input = inpDoc.getDocumentElement();

				// Unlike the other entry points, PersonInfoKey is part of one combined test: the
				// request passes with a PersonInfoKey, a CustomerKey, or both CustomerID and
				// OrganizationCode. Action is added to the exception so the caller can see which
				// request failed.
				if (YFCCommon.isVoid(input.getAttribute("PersonInfoKey"))
						&& YFCCommon.isVoid(input.getAttribute("CustomerKey"))
						&& (YFCCommon.isVoid(input.getAttribute("CustomerID"))
								|| YFCCommon.isVoid(input.getAttribute("OrganizationCode")))) {
					YFCException ex = new YFCException("YCP954_001");
					ex.setAttribute("PersonInfoKey", input.getAttribute("PersonInfoKey"));
					ex.setAttribute("CustomerKey", input.getAttribute("CustomerKey"));
					ex.setAttribute("CustomerID", input.getAttribute("CustomerID"));
					ex.setAttribute("OrganizationCode", input.getAttribute("OrganizationCode"));
					ex.setAttribute("Action", input.getAttribute("Action"));
					throw ex;
				}
				if (cat.isVerboseEnabled()) {
					cat.verbose("GDPR_Manage_Request service Output : " + YFCLogUtil.toString(inDoc));
				}
				return inDoc.getDocument();
			}

			// Reached only for a root other than GDPRData, which is returned as it arrived.
			if (cat.isVerboseEnabled()) {
				cat.verbose("GDPR_Manage_Request service Output : " + YFCLogUtil.toString(inDoc));
			}
			return inDoc.getDocument();
		} finally {
			cat.endTimer("manageRequestForGDPR");
		}
	}

	/**
	 * Sends the request to the service named for its Action. A missing Action, or one that is not
	 * GET, DELETE, RESTRICT or UNDO_RESTRICT, leaves the service name null. Any failure is logged
	 * and thrown to the caller.
	 */
	public Document executeRequestForGDPR(YFSEnvironment env, Document inXML) {

		cat.beginTimer("executeRequestForGDPR");
		try {
			Document out = null;
			if (cat.isVerboseEnabled()) {
				cat.verbose("GDPR_Execute_Request service Input : " + YFCLogUtil.toString(inXML));
			}

			YFCElement rootElement = YFCDocument.getDocumentFor(inXML).getDocumentElement();

			// An input whose root is not GDPRData gets this empty GDPRData document back, with no
			// service call.
			YFCDocument outDoc = YFCDocument.createDocument("GDPRData");
			out = outDoc.getDocument();
			if (YFCObject.equals(rootElement.getNodeName(), "GDPRData")) {
				this.ctx = getContext(env);
				if (ColonyUtil.isEnabled()) {
					setColony(inXML);
				}
				// Declared outside the try so the catch can name the service in its log line.
				String serviceName = null;
				try {
					YIFApi yifapi = YIFClientFactory.getInstance().getApi();
					if ((rootElement.getAttribute("Action")).equals("GET")) {
						serviceName = "GDPR_Get_Detail_Data";
					} else if ((rootElement.getAttribute("Action")).equals("DELETE")) {
						serviceName = "GDPR_Delete_Data";
					} else if ((rootElement.getAttribute("Action")).equals("RESTRICT")) {
						serviceName = "GDPR_Restrict_Data";
					} else if ((rootElement.getAttribute("Action")).equals("UNDO_RESTRICT")) {
						serviceName = "GDPR_Undo_Restrict_Data";
					}
					// The service's document replaces the empty default as the result.
					out = yifapi.executeFlow(this.ctx, serviceName, inXML);
				} catch (Exception ex) {
					cat.error("Service call failed for the service :" + serviceName);
					cat.error(ex);
					throw new YFCException(ex);
				}
			}

			if (cat.isVerboseEnabled()) {
				cat.verbose("GDPR_Execute_Request service Output : " + YFCLogUtil.toString(out));
			}
			return out;
		} finally {
			cat.endTimer("executeRequestForGDPR");
		}
	}

	/**
	 * Deletes a subject's personal data after three checks, each of which returns a
	 * template-filtered denial and raises DELETE_DATA_DENIED. The checks run in order: no personal
	 * data found, dependent business data found by the order manager, or the deleteGDPRData user
	 * exit replying with the deletion flag false. On success the order manager and manifest get
	 * the key map with "DELETE", local rows are blanked, and DELETE_DATA_SUCCESSFUL is raised.
	 */
	public Document deleteDataForGDPR(YFSEnvironment env, Document inXML) {

		cat.beginTimer(GDPR_DELETE_DATA);
		try {
			Document out = null;
			if (cat.isVerboseEnabled()) {
				cat.verbose("GDPR_Delete_Data service Input : " + YFCLogUtil.toString(inXML));
			}

			if (!Utils.isTrue(getGDPRProperty(GDPR_ENABLED_PROPERTY))) {
				YFCException ex = new YFCException("YCP955_001");
				throw ex;
			}

			YFCElement rootElement = YFCDocument.getDocumentFor(inXML).getDocumentElement();

			YFCDocument outDoc = YFCDocument.createDocument("GDPRData");
			out = outDoc.getDocument();
			YFCDocument templateDoc = null;
			if (YFCObject.equals(rootElement.getNodeName(), "GDPRData")) {
				this.ctx = getContext(env);
				if (ColonyUtil.isEnabled()) {
					setColony(inXML);
				}
				YFCDocument inpDoc = YFCDocument.getDocumentFor(inXML);

				YFCElement input = inpDoc.getDocumentElement();

				Object objTempl = this.ctx.getApiTemplate(GDPR_DELETE_DATA);
				if ((!YFCObject.isVoid(objTempl)) && ((objTempl instanceof Document))) {
					templateDoc = YFCDocument.getDocumentFor((Document) objTempl);
					if (cat.isDebugEnabled()) {
						cat.debug("api template is:" + templateDoc.getDocumentElement());
					}
					if (templateDoc == null) {
						throw new YFCException("YCP0048");
					}
				}

				// Only the key lists and personalDataExists are filled here; no XML is built for
				// deletion.
				if (!YFCCommon.isVoid(input.getAttribute("PersonInfoKey"))) {
					recordPersonInfo(input.getAttribute("PersonInfoKey"));
				} else {
					if (YFCCommon.isVoid(input.getAttribute("CustomerKey"))
							&& (YFCCommon.isVoid(input.getAttribute("CustomerID"))
									|| YFCCommon.isVoid(input.getAttribute("OrganizationCode")))) {
						YFCException ex = new YFCException("YCP954_001");
						ex.setAttribute("PersonInfoKey", input.getAttribute("PersonInfoKey"));
						ex.setAttribute("CustomerKey", input.getAttribute("CustomerKey"));
						ex.setAttribute("CustomerID", input.getAttribute("CustomerID"));
						ex.setAttribute("OrganizationCode", input.getAttribute("OrganizationCode"));
						throw ex;
					}
					recordCustomerInfo(input, outDoc);
				}
				// Copies the input's attributes, including CustomerID and OrganizationCode that
				// the customer lookup wrote back onto the input, so the response and raised events
				// carry the subject's identifiers and raiseEvent can read OrganizationCode.
				outDoc.getDocumentElement().setAttributes(input.getAttributes());
				if (!this.personalDataExists) {
					outDoc.getDocumentElement().setAttribute(DELETION_SUCCESSFUL_ATTRIBUTE, "N");
					outDoc.getDocumentElement().setAttribute(DELETION_DENIED_REASON_ATTRIBUTE,
							YFSSystem.getString(inpDoc.getLocale(), "No_Personal_Data_Exist"));
					raiseEvent(outDoc.getDocumentElement(), "MANAGE_GDPR_DATA", "DELETE_DATA_DENIED");
					return applyTemplate(outDoc, templateDoc);
				}
				// Asked only with the person-info keys; payment method, contact and auth answer
				// keys play no part in this check.
				if (OMPFactory.getInstance().getOrderManager().doesBusinessDataExistForGDPR(this.ctx, inpDoc, outDoc,
						this.personInfoKeyList)) {
					outDoc.getDocumentElement().setAttribute(DELETION_SUCCESSFUL_ATTRIBUTE, "N");
					outDoc.getDocumentElement().setAttribute(DELETION_DENIED_REASON_ATTRIBUTE,
							YFSSystem.getString(inpDoc.getLocale(), "Dependent_Business_Data_Exist"));
					raiseEvent(outDoc.getDocumentElement(), "MANAGE_GDPR_DATA", "DELETE_DATA_DENIED");
					return applyTemplate(outDoc, templateDoc);
				}
				Object obj = this.ctx.getUserExit("ycp.ue.deleteGDPRData.class");
				if ((!YFCCommon.isVoid(obj)) && ((obj instanceof YCPDeleteGDPRDataUE))) {
					try {
						// The collected keys are appended to the input as
						// PersonInfoList/PersonInfo elements so the user exit receives them in the
						// document it is given.
						YFCElement personInfoListElem = input
								.createChild("PersonInfoList");
						for (String string : this.personInfoKeyList) {
							YFCElement personInfoElem = personInfoListElem
									.createChild("PersonInfo");
							personInfoElem.setAttribute("PersonInfoKey",
									string);
						}

						Document ueOut = ((YCPDeleteGDPRDataUE) obj)
								.deleteGDPRData(this.ctx, inpDoc.getDocument());
						// A null reply, or a reply whose root has the deletion flag set true, lets
						// the deletion go on.
						if (ueOut != null) {
							YFCElement ueOutElem = YFCDocument.getDocumentFor(ueOut)
									.getDocumentElement();
							// The user exit denied the deletion
							if (!YFCCommon.isVoid(ueOutElem)
									&& !ueOutElem.getBooleanAttribute(DELETION_SUCCESSFUL_ATTRIBUTE)) {
								// Input attributes overwrite any same-named ones in the user
								// exit's reply; the reply's own result and reason attributes
								// remain unless the input has them.
								ueOutElem.setAttributes(input.getAttributes());
								raiseEvent(ueOutElem, "MANAGE_GDPR_DATA",
										"DELETE_DATA_DENIED");
								return applyTemplate(ueOutElem.getOwnerDocument(),
										templateDoc);
							}
						}
					} catch (YFSUserExitException e) {
						throw new YFCException(e);
					}
				}
				// The map is filled just before the external managers run, so they and deleteData
				// work on the same key lists.
				populateGDPRDataMap();
				OMPFactory.getInstance().getOrderManager().manageDataForGDPR(this.ctx, inpDoc, outDoc,
						this.gdprDataMap, "DELETE");
				YCSFactory.getInstance().getYCSManifest().manageDataForGDPR(this.ctx, inpDoc, outDoc,
						this.gdprDataMap, "DELETE");
				// Local blanking runs only after the order manager and manifest have handled the
				// map.
				deleteData();
				outDoc.getDocumentElement().setAttribute(DELETION_SUCCESSFUL_ATTRIBUTE, "Y");
				raiseEvent(outDoc.getDocumentElement(), "MANAGE_GDPR_DATA", "DELETE_DATA_SUCCESSFUL");
			}

			if (cat.isVerboseEnabled()) {
				cat.verbose("GDPR_Delete_Data service Output : " + YFCLogUtil.toString(out));
			}
			// Also reached with the empty output when the root is not GDPRData; applyTemplate then
			// keeps only template-listed attributes.
			return applyTemplate(outDoc, templateDoc);
		} finally {
			cat.endTimer(GDPR_DELETE_DATA);
		}
	}

	/**
	 * Raises the event only when the event manager reports it is needed for this transaction and
	 * event, publishing the element's whole owner document with EnterpriseCode taken from its
	 * OrganizationCode attribute.
	 */
	private void raiseEvent(YFCElement eventInput, String sTranID, String sEventID) {
		YFSEventManager oEventMgr = new YFSEventManager();
		if (oEventMgr.isRaiseEventReqd(this.ctx, sTranID, sEventID)) {
			Map mPublishMap = new HashMap();
			mPublishMap.put("EnterpriseCode",
					eventInput.getAttribute("OrganizationCode"));
			new YFSEventManager().raiseEvent(this.ctx, mPublishMap,
					eventInput.getOwnerDocument(), sTranID, sEventID, null);
		}
	}

	/**
	 * Marks a subject's data as restricted after the same no-data and dependent-business-data
	 * checks as deletion, but with no user exit and no events. On success the order manager and
	 * manifest get the key map with "RESTRICT", and one restriction row per table and key is
	 * written.
	 */
	public Document restrictDataForGDPR(YFSEnvironment env, Document inXML) {

		cat.beginTimer(GDPR_RESTRICT_DATA);
		try {
			Document out = null;
			if (cat.isVerboseEnabled()) {
				cat.verbose("GDPR_Restrict_Data service Input : "
						+ YFCLogUtil.toString(inXML));
			}

			if (!Utils.isTrue(getGDPRProperty(GDPR_ENABLED_PROPERTY))) {
				YFCException ex = new YFCException("YCP955_001");
				throw ex;
			}

			YFCElement rootElement = YFCDocument.getDocumentFor(inXML)
					.getDocumentElement();

			YFCDocument outDoc = YFCDocument
					.createDocument("GDPRData");
			out = outDoc.getDocument();
			YFCDocument templateDoc = null;
			YFCDocument inpDoc;
			if (YFCObject.equals(rootElement.getNodeName(),
					"GDPRData")) {
				this.ctx = getContext(env);
				if (ColonyUtil.isEnabled()) {
					setColony(inXML);
				}
				inpDoc = YFCDocument.getDocumentFor(inXML);

				YFCElement input = inpDoc.getDocumentElement();

				Object obj = this.ctx.getApiTemplate(GDPR_RESTRICT_DATA);
				if ((!YFCObject.isVoid(obj)) && ((obj instanceof Document))) {
					templateDoc = YFCDocument.getDocumentFor((Document) obj);
					if (cat.isDebugEnabled()) {
						cat.debug("api template is:"
								+ templateDoc.getDocumentElement());
					}
					if (templateDoc == null) {
						throw new YFCException("YCP0048");
					}
				}

				if (!YFCCommon.isVoid(input.getAttribute("PersonInfoKey"))) {
					recordPersonInfo(input.getAttribute("PersonInfoKey"));
				} else {
					if (YFCCommon.isVoid(input.getAttribute("CustomerKey"))
							&& (YFCCommon.isVoid(input.getAttribute("CustomerID"))
									|| YFCCommon.isVoid(input.getAttribute("OrganizationCode")))) {
						YFCException ex = new YFCException("YCP954_001");
						ex.setAttribute("PersonInfoKey", input.getAttribute("PersonInfoKey"));
						ex.setAttribute("CustomerKey", input.getAttribute("CustomerKey"));
						ex.setAttribute("CustomerID", input.getAttribute("CustomerID"));
						ex.setAttribute("OrganizationCode", input.getAttribute("OrganizationCode"));
						throw ex;
					}
					// For a customer maintained externally, recordCustomerDetails writes an "N"
					// restriction flag and reason on the output root and collects nothing, so the
					// no-data check below then replaces that reason with No_Personal_Data_Exist.
					recordCustomerInfo(input, outDoc);
				}
				outDoc.getDocumentElement().setAttributes(input.getAttributes());
				if (!this.personalDataExists) {
					outDoc.getDocumentElement().setAttribute(RESTRICTION_SUCCESSFUL_ATTRIBUTE, "N");
					outDoc.getDocumentElement().setAttribute(RESTRICTION_DENIED_REASON_ATTRIBUTE,
							YFSSystem.getString(inpDoc.getLocale(), "No_Personal_Data_Exist"));
					return applyTemplate(outDoc, templateDoc);
				}
				if (OMPFactory.getInstance().getOrderManager().doesBusinessDataExistForGDPR(this.ctx, inpDoc, outDoc,
						this.personInfoKeyList)) {
					outDoc.getDocumentElement().setAttribute(RESTRICTION_SUCCESSFUL_ATTRIBUTE, "N");
					outDoc.getDocumentElement().setAttribute(RESTRICTION_DENIED_REASON_ATTRIBUTE,
							YFSSystem.getString(inpDoc.getLocale(), "Dependent_Business_Data_Exist"));
					return applyTemplate(outDoc, templateDoc);
				}
				populateGDPRDataMap();
				OMPFactory.getInstance().getOrderManager().manageDataForGDPR(this.ctx, inpDoc, outDoc,
						this.gdprDataMap, "RESTRICT");
				YCSFactory.getInstance().getYCSManifest().manageDataForGDPR(this.ctx, inpDoc, outDoc,
						this.gdprDataMap, "RESTRICT");
				// Restriction rows are written after the external managers have processed the same
				// map.
				addRestrictionDataToDB(this.gdprDataMap);
				outDoc.getDocumentElement().setAttribute(RESTRICTION_SUCCESSFUL_ATTRIBUTE, "Y");
			}

			if (cat.isVerboseEnabled()) {
				cat.verbose("GDPR_Restrict_Data service Output : " + YFCLogUtil.toString(out));
			}
			return applyTemplate(outDoc, templateDoc);
		} finally {
			cat.endTimer(GDPR_RESTRICT_DATA);
		}
	}

	/**
	 * Inserts one YFS_GDPR_Restriction row per table and key. Example: {YFS_PERSON_INFO: [k1, k2]}
	 * inserts two rows. An insert failing with YFC0001 is only logged, so restricting
	 * already-restricted data again succeeds; any other DB error is rethrown, leaving earlier
	 * inserts of this call in place.
	 */
	private void addRestrictionDataToDB(Map<String, List<String>> restrictionDataMap) {
		for (String sTableName : restrictionDataMap.keySet()) {
			List<String> tableKeyList = restrictionDataMap.get(sTableName);
			for (String sTableKey : tableKeyList) {
				YFS_GDPR_Restriction restriction = YFS_GDPR_Restriction.newInstance(this.ctx);
				restriction.setTable_Name(sTableName);
				restriction.setTable_Key(sTableKey);
				try {
					restriction.insert();
					if (cat.isVerboseEnabled()) {
						cat.verbose("YFS_GDPR_Restriction record inserted : TABLE_NAME :"
								+ restriction.getTable_Name() + " : TABLE_KEY :" + restriction.getTable_Key());
					}
				} catch (YFCDBException e) {
					if ((e.getAttribute("ErrorCode")).equals("YFC0001")) {
						if (cat.isVerboseEnabled()) {
							cat.verbose("YFS_GDPR_Restriction record already Exists : TABLE_NAME :"
									+ restriction.getTable_Name() + " : TABLE_KEY :" + restriction.getTable_Key());
						}
					} else {
						throw e;
					}
				}
			}
		}
	}

	/**
	 * Lifts a restriction after the no-data check only, with no dependent-business-data check. The
	 * manifest and then the order manager get the map with "UNRESTRICT", the reverse of the call
	 * order used for restriction, and the matching restriction rows are then deleted in one
	 * statement.
	 */
	public Document undoRestrictDataForGDPR(YFSEnvironment env, Document inXML) {

		cat.beginTimer(GDPR_UNDO_RESTRICT_DATA);
		try {
			Document out = null;
			if (cat.isVerboseEnabled()) {
				cat.verbose("GDPR_Restrict_Data service Input : " + YFCLogUtil.toString(inXML));
			}

			if (!Utils.isTrue(getGDPRProperty(GDPR_ENABLED_PROPERTY))) {
				YFCException ex = new YFCException("YCP955_001");
				throw ex;
			}
			
			YFCElement rootElement = YFCDocument.getDocumentFor(inXML).getDocumentElement();

			YFCDocument outDoc = YFCDocument.createDocument("GDPRData");
			out = outDoc.getDocument();
			YFCDocument templateDoc = null;
			YFCDocument inpDoc;
			if (YFCObject.equals(rootElement.getNodeName(), "GDPRData")) {
				this.ctx = getContext(env);
				if (ColonyUtil.isEnabled()) {
					setColony(inXML);
				}
				inpDoc = YFCDocument.getDocumentFor(inXML);

				YFCElement input = inpDoc.getDocumentElement();

				Object obj = this.ctx.getApiTemplate(GDPR_UNDO_RESTRICT_DATA);
				if ((!YFCObject.isVoid(obj)) && ((obj instanceof Document))) {
					templateDoc = YFCDocument.getDocumentFor((Document) obj);
					if (cat.isDebugEnabled()) {
						cat.debug("api template is:" + templateDoc.getDocumentElement());
					}
					if (templateDoc == null) {
						throw new YFCException("YCP0048");
					}
				}

				if (!YFCCommon.isVoid(input.getAttribute("PersonInfoKey"))) {
					recordPersonInfo(input.getAttribute("PersonInfoKey"));
				} else {
					if (YFCCommon.isVoid(input.getAttribute("CustomerKey"))
							&& (YFCCommon.isVoid(input.getAttribute("CustomerID"))
									|| YFCCommon.isVoid(input.getAttribute("OrganizationCode")))) {
						YFCException ex = new YFCException("YCP954_001");
						ex.setAttribute("PersonInfoKey", input.getAttribute("PersonInfoKey"));
						ex.setAttribute("CustomerKey", input.getAttribute("CustomerKey"));
						ex.setAttribute("CustomerID", input.getAttribute("CustomerID"));
						ex.setAttribute("OrganizationCode",
								input.getAttribute("OrganizationCode"));
						throw ex;
					}
					recordCustomerInfo(input, outDoc);
				}
				outDoc.getDocumentElement().setAttributes(input.getAttributes());
				if (!this.personalDataExists) {
					outDoc.getDocumentElement().setAttribute(UNDO_RESTRICTION_SUCCESSFUL_ATTRIBUTE, "N");
					outDoc.getDocumentElement().setAttribute(UNDO_RESTRICTION_DENIED_REASON_ATTRIBUTE,
							YFSSystem.getString(inpDoc.getLocale(), "No_Personal_Data_Exist"));
					return applyTemplate(outDoc, templateDoc);
				}

				populateGDPRDataMap();
				YCSFactory.getInstance().getYCSManifest().manageDataForGDPR(this.ctx, inpDoc, outDoc,
						this.gdprDataMap, "UNRESTRICT");
				OMPFactory.getInstance().getOrderManager().manageDataForGDPR(this.ctx, inpDoc, outDoc,
						this.gdprDataMap, "UNRESTRICT");
				// Rows are removed only for keys collected in this call; restriction rows for keys
				// no longer reachable from the subject remain.
				deleteRestrictionDataFromDB(this.gdprDataMap);
				outDoc.getDocumentElement().setAttribute(UNDO_RESTRICTION_SUCCESSFUL_ATTRIBUTE, "Y");
			}

			if (cat.isVerboseEnabled()) {
				cat.verbose("GDPR_Restrict_Data service Output : " + YFCLogUtil.toString(out));
			}
			return applyTemplate(outDoc, templateDoc);
		} finally {
			cat.endTimer(GDPR_UNDO_RESTRICT_DATA);
		}
	}

	/**
	 * With no template the output is returned whole. Otherwise a fresh GDPRData root receives only
	 * those output-root attributes that the template root also declares, and all child elements
	 * are dropped. Example: output {CustomerID, Action, IsDeletionSuccessful} with a template
	 * declaring only IsDeletionSuccessful yields just that attribute.
	 */
	@SuppressWarnings("rawtypes")
	private Document applyTemplate(YFCDocument outDoc, YFCDocument templateDoc) {
		if (YFCObject.isVoid(templateDoc)) {
			return outDoc.getDocument();
		}
		YFCElement templateElem = templateDoc.getDocumentElement();
		YFCElement outElem = outDoc.getDocumentElement();
		YFCDocument out = YFCDocument.createDocument("GDPRData");
		String sAttributeName;
		for (Iterator attributeIter = outElem.getAttributes().keySet().iterator(); attributeIter.hasNext();) {
			sAttributeName = (String) attributeIter.next();
			if (templateElem.hasAttribute(sAttributeName)) {
				out.getDocumentElement().setAttribute(sAttributeName, outElem.getAttribute(sAttributeName));
			}
		}
		return out.getDocument();
	}

	/**
	 * Removes every restriction row matching the OR of per-table conditions in a single
	 * deleteWithWhere call.
	 */
	private void deleteRestrictionDataFromDB(Map<String, List<String>> restrictionDataMap) {
		YFS_GDPR_RestrictionDBHome
				.getInstance().deleteWithWhere(this.ctx, getGDPRRestrictionWhereClause(restrictionDataMap));
	}

	/**
	 * Builds "(TABLE_KEY IN (...) AND TABLE_NAME = t)" per table, joined by OR. Example:
	 * person-info keys [a, b] and contact key [c] give (TABLE_KEY IN (a, b) AND TABLE_NAME =
	 * YFS_PERSON_INFO) OR (TABLE_KEY IN (c) AND TABLE_NAME = YFS_CUSTOMER_CONTACT).
	 */
	@SuppressWarnings("rawtypes")
	private PLTQueryBuilder getGDPRRestrictionWhereClause(Map<String, List<String>> restrictionDataMap) {
		PLTQueryBuilder oRestrictionQry = new PLTQueryBuilder(YFS_GDPR_RestrictionDBHome.getInstance());
		int i = 0;
		for (String sTableName : restrictionDataMap.keySet()) {
			List<String> tableKeyList = restrictionDataMap.get(sTableName);
			// The counter counts every table, so OR is placed between tables by position in the
			// key set; populateGDPRDataMap adds only non-empty lists, so each counted table
			// contributes a group.
			i++;
			if (!tableKeyList.isEmpty()) {
				oRestrictionQry.appendOpenParenthesis();
				oRestrictionQry.appendStringForIN("TABLE_KEY", tableKeyList.toArray(new String[tableKeyList.size()])).appendAND()
						.appendString("TABLE_NAME", "=", sTableName);
				oRestrictionQry.appendCloseParenthesis();
				if (i < restrictionDataMap.keySet().size()) {
					oRestrictionQry.appendOR();
				}
			}
		}
		return oRestrictionQry;
	}

	/**
	 * Adds only non-empty lists, keyed by their table names; the map holds the field lists
	 * themselves, not copies.
	 */
	private void populateGDPRDataMap() {
		if (!this.personInfoKeyList.isEmpty()) {
			this.gdprDataMap.put("YFS_PERSON_INFO", this.personInfoKeyList);
		}
		if (!this.customerContactKeyList.isEmpty()) {
			this.gdprDataMap.put("YFS_CUSTOMER_CONTACT", this.customerContactKeyList);
		}
		if (!this.authAnswerKeyList.isEmpty()) {
			this.gdprDataMap.put("PLT_AUTH_ANSWER", this.authAnswerKeyList);
		}
		if (!this.customerPaymentMethodKeyList.isEmpty()) {
			this.gdprDataMap.put("YFS_CUSTOMER_PAYMENT_METHOD", this.customerPaymentMethodKeyList);
		}
	}

	/**
	 * Person-info keys are blanked in both the current and history tables; every call here is
	 * guarded by a non-empty list, which getEntityWhereClause relies on.
	 */
	private void deleteData() {
		if (!this.personInfoKeyList.isEmpty()) {
			deletePersonInfoData(this.personInfoKeyList);
			deletePersonInfoHistoryData(this.personInfoKeyList);
		}
		if (!this.customerContactKeyList.isEmpty()) {
			deleteCustomerContactData(this.customerContactKeyList);
		}
		if (!this.authAnswerKeyList.isEmpty()) {
			deleteAuthAnswerData(this.authAnswerKeyList);
		}
		if (!this.customerPaymentMethodKeyList.isEmpty()) {
			deleteCustomerPaymentMethodData(this.customerPaymentMethodKeyList);
		}

	}

	/**
	 * Under colony, each supported table type gets its partition pushed and a TableType fact
	 * added, then its matching rows are listed, blanked into the batch, and the batch is executed
	 * before the partition is popped, so each batch runs against its own partition. Without colony
	 * one list, blank and execute pass is made. Integer.MAX_VALUE as the row limit means no
	 * practical cap.
	 */
	private void deletePersonInfoData(List<String> personInfoKeyList) {
		List<YFS_Person_Info> colPersonInfo;
		YFS_Person_InfoDBHome dbHome = YFS_Person_InfoDBHome.getInstance();
		String sTableType;
		String partitionID;
		if (ColonyUtil.isEnabled()) {
			String supported_Table_Types[] = dbHome.getSupportedTableTypes();
			for (String table_Type : supported_Table_Types) {
				sTableType = table_Type;
				partitionID = this.ctx.getPoolResolver().pushPartition(sTableType);
				this.ctx.getPoolResolver().addFact("TableType", sTableType);
				colPersonInfo = dbHome.listWithWhere(this.ctx,
						getEntityWhereClause(personInfoKeyList, "PERSON_INFO_KEY", dbHome),
						Integer.MAX_VALUE);
				for (YFS_Person_Info oPersonInfo : colPersonInfo) {
					setEntityAttributesToBlank(this.ctx, oPersonInfo, dbHome, "YFS_PERSON_INFO");
				}
				dbHome.executeBatch(this.ctx);
				if (!YFCObject.isVoid(partitionID)) {
					this.ctx.getPoolResolver().popPartition(partitionID);
				}
			}
		} else {
			colPersonInfo = dbHome.listWithWhere(this.ctx,
					getEntityWhereClause(personInfoKeyList, "PERSON_INFO_KEY", dbHome),
					Integer.MAX_VALUE);
			for (YFS_Person_Info oPersonInfo : colPersonInfo) {
				setEntityAttributesToBlank(this.ctx, oPersonInfo, dbHome, "YFS_PERSON_INFO");
			}
			dbHome.executeBatch(this.ctx);
		}
	}

	/**
	 * Same flow as deletePersonInfoData but on the history DB home; the rows are blanked with the
	 * YFS_PERSON_INFO attribute list, since they share the entity type and getAttributeClassType
	 * resolves them as YFS_Person_Info.
	 */
	private void deletePersonInfoHistoryData(List<String> personInfoKeyList) {
		List<YFS_Person_Info> colPersonInfo;
		YFS_Person_InfoDBHome dbHome = YFS_Person_Info_HDBHome.getInstance();
		if (ColonyUtil.isEnabled()) {
			String supported_Table_Types[] = dbHome.getSupportedTableTypes();
			for (String table_Type : supported_Table_Types) {
				String sTableType = table_Type;
				String partitionID = this.ctx.getPoolResolver().pushPartition(sTableType);
				this.ctx.getPoolResolver().addFact("TableType", sTableType);
				colPersonInfo = dbHome.listWithWhere(this.ctx,
						getEntityWhereClause(personInfoKeyList, "PERSON_INFO_KEY", dbHome),
						Integer.MAX_VALUE);
				for (YFS_Person_Info oPersonInfo : colPersonInfo) {
					setEntityAttributesToBlank(this.ctx, oPersonInfo, dbHome, "YFS_PERSON_INFO");
				}
				dbHome.executeBatch(this.ctx);
				if (!YFCObject.isVoid(partitionID)) {
					this.ctx.getPoolResolver().popPartition(partitionID);
				}
			}
		} else {
			colPersonInfo = dbHome.listWithWhere(this.ctx,
					getEntityWhereClause(personInfoKeyList, "PERSON_INFO_KEY", dbHome),
					Integer.MAX_VALUE);
			for (YFS_Person_Info oPersonInfo : colPersonInfo) {
				setEntityAttributesToBlank(this.ctx, oPersonInfo, dbHome, "YFS_PERSON_INFO");
			}
			dbHome.executeBatch(this.ctx);
		}
	}

	/**
	 * One pass with no colony table-type loop; 2147483647 equals Integer.MAX_VALUE, so every
	 * matching row is returned.
	 */
	private void deleteCustomerContactData(List<String> customerContactKeyList) {
		YFS_Customer_ContactDBHome dbHome = YFS_Customer_ContactDBHome.getInstance();
		List<YFS_Customer_Contact> colCustomerContact = dbHome.listWithWhere(this.ctx,
				getEntityWhereClause(customerContactKeyList, "CUSTOMER_CONTACT_KEY", dbHome),
				2147483647);
		for (YFS_Customer_Contact oCustomerContact : colCustomerContact) {
			setEntityAttributesToBlank(this.ctx, oCustomerContact, dbHome, "YFS_CUSTOMER_CONTACT");
		}
		dbHome.executeBatch(this.ctx);
	}

	/**
	 * Single pass like the contact delete; each matching row is blanked into the batch, which is
	 * executed once.
	 */
	private void deleteCustomerPaymentMethodData(List<String> customerPaymentMethodList) {
		YFS_Customer_Payment_MethodDBHome dbHome = YFS_Customer_Payment_MethodDBHome.getInstance();
		List<YFS_Customer_Payment_Method> colCustomerPaymentMethod = dbHome.listWithWhere(this.ctx,
				getEntityWhereClause(customerPaymentMethodList, "CUSTOMER_PAYMENT_METHOD_KEY", dbHome),
				Integer.MAX_VALUE);
		for (YFS_Customer_Payment_Method oCustomerPaymentMethod : colCustomerPaymentMethod) {
			setEntityAttributesToBlank(this.ctx, oCustomerPaymentMethod, dbHome, "YFS_CUSTOMER_PAYMENT_METHOD");
		}
		dbHome.executeBatch(this.ctx);
	}

	/**
	 * Auth answers use the PLT_AUTH_ANSWER attribute list and the same single-pass batch as
	 * contacts.
	 */
	private void deleteAuthAnswerData(List<String> authAnswerList) {
		PLT_Auth_AnswerDBHome dbHome = PLT_Auth_AnswerDBHome.getInstance();
		List<PLT_Auth_Answer> colAuthAnswer = dbHome.listWithWhere(this.ctx,
				getEntityWhereClause(authAnswerList, "AUTH_ANSWER_KEY", dbHome), 2147483647);
		for (PLT_Auth_Answer oAuthAnswer : colAuthAnswer) {
			setEntityAttributesToBlank(this.ctx, oAuthAnswer, dbHome, "PLT_AUTH_ANSWER");
		}
		dbHome.executeBatch(this.ctx);
	}

	/**
	 * Overwrites each configured attribute of one entity with the sentinel for its Java type and
	 * adds the entity to the DB home's batch; the caller must execute the batch. Attribute names
	 * are used as given, without the Extn_ stripping of setRestrictedAttributesAsBlank. A void
	 * entity or a void property list adds nothing to the batch. Example: "FirstName, DayPhone" on
	 * a person-info row with both set writes "X" to each, as both resolve to String.
	 */
	public static void setEntityAttributesToBlank(YFSContext ctx, YFCEntity obj,
			YFCEntityDBHome dbHome, String sTableName) {
		if (!YFCCommon.isVoid(obj)) {
			String sDeletionPropertyValue = getGDPRProperty(sTableName + ".personalinfoattributes");
			if (YFCCommon.isVoid(sDeletionPropertyValue)) {
				return;
			}
			List<String> deletionAttributeList = Arrays.asList(sDeletionPropertyValue.split("\\s*,\\s*"));
			for (String attributeName : deletionAttributeList) {
				Class c = getAttributeClassType(obj, attributeName);
				// Attributes whose type cannot be resolved, or whose current value is void, are
				// left untouched, so already-empty fields stay empty rather than becoming
				// sentinels.
				if ((!YFCCommon.isVoid(c)) && (!YFCCommon.isVoid((Object) obj.getAttrForXMLName(attributeName)))) {
					if (c.equals(String.class)) {
						obj.setAttrForXMLName(attributeName, DELETED_STRING);
					} else if (c.equals(Double.class)) {
						obj.setAttrForXMLName(attributeName, DELETED_DOUBLE);
					} else if (c.equals(Long.class)) {
						obj.setAttrForXMLName(attributeName, DELETED_LONG);
					} else if (c.equals(YDate.class)) {
						obj.setAttrForXMLName(attributeName, DELETED_YDATE);
					} else if (c.equals(YTimestamp.class)) {
						obj.setAttrForXMLName(attributeName, DELETED_YTIMESTAMP);
					} else {
						// Types other than the five handled are set to null.
						obj.setAttrForXMLName(attributeName, null);
					}
				}

			}
			// Batched even when no attribute changed, as long as a property list exists.
			dbHome.addToBatch(ctx, obj);
		}
	}

	/**
	 * Resolves an attribute's Java type through the static lookup of whichever of the eight
	 * handled entity types the object is; any other entity gets null, which makes
	 * setEntityAttributesToBlank skip every attribute while still batching it.
	 */
	private static Class getAttributeClassType(YFCEntity obj, String attributeName) {
		if (obj instanceof YFS_Person_Info) {
			return YFS_Person_Info.getAttributeType(attributeName);
		}
		if ((Object) obj instanceof YFS_Payment) {
			return YFS_Payment.getAttributeType(attributeName);
		}
		if (obj instanceof YFS_Order_Header) {
			return YFS_Order_Header.getAttributeType(attributeName);
		}
		if ((Object) obj instanceof YFS_Opportunity) {
			return YFS_Opportunity.getAttributeType(attributeName);
		}
		if ((Object) obj instanceof YCS_Manifest_Ups_Dtl) {
			return YCS_Manifest_Ups_Dtl.getAttributeType(attributeName);
		}
		if (obj instanceof YFS_Customer_Payment_Method) {
			return YFS_Customer_Payment_Method.getAttributeType(attributeName);
		}
		if (obj instanceof YFS_Customer_Contact) {
			return YFS_Customer_Contact.getAttributeType(attributeName);
		}
		if (obj instanceof PLT_Auth_Answer) {
			return PLT_Auth_Answer.getAttributeType(attributeName);
		}
		return null;
	}

	/**
	 * Builds "(K = a) OR (K = b) ..." over the key list, with OR only between terms: keys [a, b,
	 * c] on PERSON_INFO_KEY give (PERSON_INFO_KEY = a) OR (PERSON_INFO_KEY = b) OR
	 * (PERSON_INFO_KEY = c). An empty list appends nothing.
	 */
	@SuppressWarnings("rawtypes")
	private PLTQueryBuilder getEntityWhereClause(List<String> entityKeyList, String sEntityPrimaryKey,
			YFCEntityDBHome dbHome) {
		PLTQueryBuilder oEntityQry = new PLTQueryBuilder(dbHome);
		int i = 0;
		for (String sEntityKey : entityKeyList) {
			i++;
			oEntityQry.appendOpenParenthesis();
			oEntityQry.appendString(sEntityPrimaryKey, "=", sEntityKey);
			oEntityQry.appendCloseParenthesis();
			if (i < entityKeyList.size()) {
				oEntityQry.appendOR();
			}
		}
		return oEntityQry;
	}

	/**
	 * Same read as getDataForGDPR but shaped by the getDetailDataForGDPR template, with true
	 * passed to the order manager, and a PUBLISH_DATA event raised with the assembled output
	 * document.
	 */
	public Document getDetailDataForGDPR(YFSEnvironment env, Document inXML) {

		cat.beginTimer(GDPR_GET_DETAIL_DATA);
		try {
			Document out = null;
			if (cat.isVerboseEnabled()) {
				cat.verbose("GDPR_Get_Detail_Data service Input : " + YFCLogUtil.toString(inXML));
			}
			if (!Utils.isTrue(getGDPRProperty(GDPR_ENABLED_PROPERTY))) {
				YFCException ex = new YFCException("YCP955_001");
				throw ex;
			}
			YFCElement rootElement = YFCDocument.getDocumentFor(inXML).getDocumentElement();

			YFCDocument outDoc = YFCDocument.createDocument("GDPRData");
			out = outDoc.getDocument();
			if (YFCObject.equals(rootElement.getNodeName(), "GDPRData")) {
				this.ctx = getContext(env);
				if (ColonyUtil.isEnabled()) {
					setColony(inXML);
				}
				YFCDocument inpDoc = YFCDocument.getDocumentFor(inXML);
				YFCDocument templateDoc = null;
				Object obj = this.ctx.getApiTemplate(GDPR_GET_DETAIL_DATA);
				if ((!YFCObject.isVoid(obj)) && ((obj instanceof Document))) {
					templateDoc = YFCDocument.getDocumentFor((Document) obj);
					if (cat.isDebugEnabled()) {
						cat.debug("api template is:" + templateDoc.getDocumentElement());
					}
					if (templateDoc == null) {
						throw new YFCException("YCP0048");
					}
				}

				YFCElement input = inpDoc.getDocumentElement();

				if (!YFCCommon.isVoid(input.getAttribute("PersonInfoKey"))) {
					populatePersonInfo(input, templateDoc, outDoc);
				} else {
					if (YFCCommon.isVoid(input.getAttribute("CustomerKey"))
							&& (YFCCommon.isVoid(input.getAttribute("CustomerID"))
									|| YFCCommon.isVoid(input.getAttribute("OrganizationCode")))) {
						YFCException ex = new YFCException("YCP954_001");
						ex.setAttribute("PersonInfoKey", input.getAttribute("PersonInfoKey"));
						ex.setAttribute("CustomerKey", input.getAttribute("CustomerKey"));
						ex.setAttribute("CustomerID", input.getAttribute("CustomerID"));
						ex.setAttribute("OrganizationCode", input.getAttribute("OrganizationCode"));
						throw ex;
					}
					populateCustomerInfo(input, templateDoc, outDoc);
				}
				// templateDoc is dereferenced here, so a GDPRData request reaching this point
				// needs the detail template configured.
				if (templateDoc.getDocumentElement().hasAttribute("PersonalDataExist")) {
					if (this.personalDataExists) {
						outDoc.getDocumentElement().setAttribute("PersonalDataExist", true);
					} else {
						outDoc.getDocumentElement().setAttribute("PersonalDataExist", false);
					}
				}
				if (!this.personInfoKeyList.isEmpty()) {
					OMPFactory.getInstance().getOrderManager().getDataForGDPR(this.ctx, inpDoc, outDoc,
							templateDoc.getDocumentElement(), this.personInfoKeyList, true);
				}
				// Raised on every completed GDPRData read, whether or not personal data was found.
				raiseEvent(outDoc.getDocumentElement(), "MANAGE_GDPR_DATA", "PUBLISH_DATA");
			}

			if (cat.isVerboseEnabled()) {
				cat.verbose("GDPR_Get_Detail_Data service Output : " + YFCLogUtil.toString(out));
			}
			return out;
		} finally {
			cat.endTimer(GDPR_GET_DETAIL_DATA);
		}
	}

	/**
	 * Imports the customer XML built by getCustomerDetails under the output root; nothing is added
	 * when no customer was found or the template has no Customer element.
	 */
	private void populateCustomerInfo(YFCElement input, YFCDocument templateDoc, YFCDocument outDoc) {
		cat.beginTimer("populateCustomerInfo");
		try {
			YFCElement outNode = outDoc.getDocumentElement();
			YFCDocument customerOutDoc = getCustomerDetails(this.ctx, input.getOwnerDocument(), outDoc, templateDoc);
			if (!YFCCommon.isVoid(customerOutDoc)) {
				outNode.importNode(customerOutDoc.getDocumentElement());
			}
		} finally {
			cat.endTimer("populateCustomerInfo");
		}
	}

	/**
	 * Its effects are the key lists and personalDataExists set by recordCustomerDetails, plus any
	 * restriction-denied attributes it writes on the output root; the document it returns is only
	 * assigned to the local parameter.
	 */
	private void recordCustomerInfo(YFCElement input, YFCDocument outDoc) {
		cat.beginTimer("restrictCustomerInfo");
		try {
			YFCElement outNode = outDoc.getDocumentElement();
			outDoc = recordCustomerDetails(this.ctx, input.getOwnerDocument(), outNode);
		} finally {
			cat.endTimer("restrictCustomerInfo");
		}
	}

	/**
	 * Two sources: a registered getCustomerDetails user exit, whose non-null reply becomes the
	 * customer XML and sets personalDataExists without collecting any keys; otherwise the customer
	 * is read from the DB, person-info keys from every related address, payment method bill-to,
	 * contact user and buyer or consumer record are collected, and the customer is rendered
	 * through the template's Customer element, with inherited payment methods and addresses
	 * appended when requested.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private YFCDocument getCustomerDetails(YFSContext ctx, YFCDocument inpDoc, YFCDocument out1Doc,
			YFCDocument templateDoc) {
		// templateDoc must be non-null here; a template with no Customer child still lets keys be
		// collected, but null is returned at the end.
		YFCElement customerTemplate = templateDoc.getDocumentElement().getChildElement("Customer");
		YFCDocument outDoc = null;
		YFCElement inElem = inpDoc.getDocumentElement();
		// EnterpriseCode is set as a user-exit parameter before the exit is fetched, so the exit
		// sees the requested organization.
		ctx.setUEParam("EnterpriseCode", inElem.getAttribute("OrganizationCode"));
		Object obj = ctx.getUserExit("ycp.ue.getCustomerDetails.class");
		if ((obj instanceof YCPGetCustomerDetailsUE)) {
			try {
				Document out = ((YCPGetCustomerDetailsUE) obj).getCustomerDetails(ctx, inpDoc.getDocument());
				if (out != null) {
					outDoc = YFCDocument.getDocumentFor(out);
					this.personalDataExists = true;
				}
			} catch (YFSUserExitException e) {
				throw new YFCException(e);
			}
		} else {
			YFS_Customer oCustomer = null;
			boolean checkCustomerDetailsInternally = true;
			YFS_Organization oOrg = YCPFactory.getInstance().getOrganization(ctx,
					inElem.getAttribute("OrganizationCode"));
			// For an externally maintained customer the key select is skipped and only the
			// YSCFactory lookup below is used.
			if ((!YFCCommon.isVoid(oOrg)) && (oOrg.isCustomerMaintainedExternally())) {
				checkCustomerDetailsInternally = false;
			}
			if (checkCustomerDetailsInternally) {
				// Uses the input element as the key source for the select.
				oCustomer = YFS_CustomerDBHome.getInstance().selectWithKey(ctx, inElem);
			}
			// Fallback lookup by OrganizationCode and CustomerID when the key select is skipped or
			// finds nothing.
			if (YFCCommon.isVoid(oCustomer)) {
				oCustomer = YSCFactory.getInstance().getCustomer(ctx,
						inElem.getAttribute("OrganizationCode"),
						inElem.getAttribute("CustomerID"), null);
			}
			if (oCustomer != null) {
				if (cat.isDebugEnabled()) {
					cat.debug("Found Customer record.");
				}
				this.personalDataExists = true;
				// Writes the found customer's ID and organization back onto the input, so later
				// steps can use them even when only CustomerKey was given.
				populateAdditionalCustomerAttributes(inElem, oCustomer);
				// A business customer contributes its buyer organization's billing and contact
				// addresses.
				if ((oCustomer.isBusiness()) && (!YFCCommon.isVoid(oCustomer.getBuyerOrganization()))) {
					addToPersonInfoKeyList(oCustomer.getBuyerOrganization().getBilling_Address_Key());
					addToPersonInfoKeyList(oCustomer.getBuyerOrganization().getContact_Address_Key());
				}
				getPersonInfoKeysFromAddressList(oCustomer.getCustomerAdditionalAddressList());
				for (Iterator iterCustomerPaymentMethod = oCustomer.getCustomerPaymentMethodList()
						.iterator(); iterCustomerPaymentMethod.hasNext();) {
					YFS_Customer_Payment_Method customerPaymentMethod = (YFS_Customer_Payment_Method) iterCustomerPaymentMethod.next();
					if (!YFCCommon.isVoid(customerPaymentMethod.getPersonInfoBillTo())) {
						addToPersonInfoKeyList(customerPaymentMethod.getPersonInfoBillTo().getPerson_Info_Key());
					}
				}
				List colCustomerContactList = oCustomer.getCustomerContactList();
				for (Iterator iterCustomerContact = colCustomerContactList.iterator(); iterCustomerContact
						.hasNext();) {
					YFS_Customer_Contact customerContact = (YFS_Customer_Contact) iterCustomerContact.next();
					List colCustomerContactAdditionalAddressList = customerContact
							.getCustomerAdditionalAddressList();
					getPersonInfoKeysFromAddressList(colCustomerContactAdditionalAddressList);

					YFS_User user = customerContact.getUser();
					if (!YFCCommon.isVoid(user)) {
						if (!YFCCommon.isVoid(user.getContactPersonInfo())) {
							addToPersonInfoKeyList(user.getContactPersonInfo().getPerson_Info_Key());
						}
						if (!YFCCommon.isVoid(user.getBillingPersonInfo())) {
							addToPersonInfoKeyList(user.getBillingPersonInfo().getPerson_Info_Key());
						}
					}
					// Each contact's own payment methods add their bill-to person-info keys, like
					// the customer's payment methods above.
					for (Iterator iterPaymentMethod = customerContact.getCustomer_Payment_MethodList()
							.iterator(); iterPaymentMethod.hasNext();) {
						YFS_Customer_Payment_Method customerPaymentMethod = (YFS_Customer_Payment_Method) iterPaymentMethod.next();
						if (!YFCCommon.isVoid(customerPaymentMethod.getPersonInfoBillTo())) {
							addToPersonInfoKeyList(customerPaymentMethod.getPersonInfoBillTo().getPerson_Info_Key());
						}
					}
				}

				// A consumer customer contributes the consumer record's billing address.
				if ((oCustomer.isConsumer()) && (!YFCCommon.isVoid(oCustomer.getConsumer()))) {
					addToPersonInfoKeyList(oCustomer.getConsumer().getBilling_Address_Key());
				}
				YFCElement elemInput = inElem;

				YSCManageCustomerHierarchyImpl mng = null;
				if (YFCCommon.equals(elemInput.getAttribute("InheritFromParents"), "Y")) {
					mng = new YSCManageCustomerHierarchyImpl(oCustomer);
				}

				// CustomerContact children of the input put LookForContactID and LookForUserID on
				// the customer before its XML is built, so they are present when getXML runs.
				for (Iterator iter = elemInput.getChildren(); iter.hasNext();) {
					YFCElement currentElem = (YFCElement) iter.next();
					if (YFCCommon.equals(currentElem.getNodeName(), "CustomerContact")) {
						if (currentElem.hasAttribute("CustomerContactID")) {
							oCustomer.setAttribute("LookForContactID",
									currentElem.getAttribute("CustomerContactID"));
						}
						if (currentElem.hasAttribute("UserID")) {
							oCustomer.setAttribute("LookForUserID", currentElem.getAttribute("UserID"));
						}
					}
				}
				// Keys and personalDataExists are already recorded when this returns null, so the
				// caller still passes the keys to the order manager.
				if (YFCCommon.isVoid(customerTemplate)) {
					return null;
				}
				outDoc = YFCDocument.createDocument();
				YFCElement elemCustomer = oCustomer.getXML(outDoc, customerTemplate);

				// Inherited entries are appended only when the template has both the list element
				// and its item element; the list element is created in the output if getXML did
				// not produce it.
				if (mng != null) {
					YFCElement elemPaymentListTemplate = customerTemplate
							.getChildElement("CustomerPaymentMethodList");
					YFCElement elemPaymentTemplate = elemPaymentListTemplate == null ? null
							: elemPaymentListTemplate.getChildElement("CustomerPaymentMethod");
					if (elemPaymentTemplate != null) {
						YFCElement elemPaymentList = elemCustomer
								.getChildElement("CustomerPaymentMethodList", true);
						mng.appendInheritedCustomerPaymentMethods(oCustomer.getParentCustomer(), elemPaymentList,
								elemPaymentTemplate);
					}
					YFCElement elemAddressListTemplate = customerTemplate
							.getChildElement("CustomerAdditionalAddressList");
					YFCElement elemAddressTemplate = elemAddressListTemplate == null ? null
							: elemAddressListTemplate.getChildElement("CustomerAdditionalAddress");
					if (elemAddressTemplate != null) {
						YFCElement elemAddressList = elemCustomer
								.getChildElement("CustomerAdditionalAddressList", true);
						mng.appendInheritedCustomerAdditionalAddresses(oCustomer.getParentCustomer(),
								elemAddressList, elemAddressTemplate);
					}
				}
				if (customerTemplate.hasAttribute("InheritFromParents")) {
					// Reports "Y" only when the input requested inheritance and the hierarchy
					// helper was therefore created.
					elemCustomer.setAttribute("InheritFromParents", mng == null ? "N" : "Y");
				}
				outDoc.appendChild(elemCustomer);
			}
		}
		return outDoc;
	}

	/**
	 * Collects keys for deletion or restriction without building XML. Besides person-info keys it
	 * records every payment method, contact and contact-user auth answer key. An externally
	 * maintained customer gets an "N" restriction flag and reason on the output root and returns
	 * that root's document with nothing collected, leaving personalDataExists unchanged; every
	 * other path returns null.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private YFCDocument recordCustomerDetails(YFSContext ctx, YFCDocument inpDoc, YFCElement outElem) {
		YFCDocument outDoc = null;
		YFCElement inElem = inpDoc.getDocumentElement();

		YFS_Customer oCustomer = null;
		boolean checkCustomerDetailsInternally = true;
		YFS_Organization oOrg = YCPFactory.getInstance().getOrganization(ctx,
				inElem.getAttribute("OrganizationCode"));
		if ((!YFCCommon.isVoid(oOrg)) && (oOrg.isCustomerMaintainedExternally())) {
			outElem.setAttribute(RESTRICTION_SUCCESSFUL_ATTRIBUTE, "N");
			outElem.setAttribute(RESTRICTION_DENIED_REASON_ATTRIBUTE,
					YFSSystem.getString(inpDoc.getLocale(), "Customer_Maintained_Externally"));
			return outElem.getOwnerDocument();
		}
		// By this point the externally maintained case has returned, so the key select always
		// runs.
		if (checkCustomerDetailsInternally) {
			oCustomer = YFS_CustomerDBHome.getInstance().selectWithKey(ctx, inElem);
		}
		if (YFCCommon.isVoid(oCustomer)) {
			oCustomer = YSCFactory.getInstance().getCustomer(ctx,
					inElem.getAttribute("OrganizationCode"),
					inElem.getAttribute("CustomerID"), null);
		}

		if (oCustomer != null) {
			if (cat.isDebugEnabled()) {
				cat.debug("Found Customer record.");
			}
			this.personalDataExists = true;
			populateAdditionalCustomerAttributes(inElem, oCustomer);
			if ((oCustomer.isBusiness()) && (!YFCCommon.isVoid(oCustomer.getBuyerOrganization()))) {
				addToPersonInfoKeyList(oCustomer.getBuyerOrganization().getBilling_Address_Key());
				addToPersonInfoKeyList(oCustomer.getBuyerOrganization().getContact_Address_Key());
			}
			getPersonInfoKeysFromAddressList(oCustomer.getCustomerAdditionalAddressList());
			for (Iterator iterCustomerPaymentMethod = oCustomer.getCustomerPaymentMethodList()
					.iterator(); iterCustomerPaymentMethod.hasNext();) {
				YFS_Customer_Payment_Method customerPaymentMethod = (YFS_Customer_Payment_Method) iterCustomerPaymentMethod.next();
				// Both customer-level and contact-level payment methods are recorded, so their
				// rows are blanked or restricted along with their bill-to addresses.
				addToCustomerPaymentMethodKeyList(customerPaymentMethod.getCustomer_Payment_Method_Key());
				if (!YFCCommon.isVoid(customerPaymentMethod.getPersonInfoBillTo())) {
					addToPersonInfoKeyList(customerPaymentMethod.getPersonInfoBillTo().getPerson_Info_Key());
				}
			}
			List colCustomerContactList = oCustomer.getCustomerContactList();
			for (Iterator iterCustomerContact = colCustomerContactList.iterator(); iterCustomerContact
					.hasNext();) {
				YFS_Customer_Contact customerContact = (YFS_Customer_Contact) iterCustomerContact.next();
				addToCustomerContactKeyListKeyList(customerContact.getCustomer_Contact_Key());
				List colCustomerContactAdditionalAddressList = customerContact.getCustomerAdditionalAddressList();
				getPersonInfoKeysFromAddressList(colCustomerContactAdditionalAddressList);

				YFS_User user = customerContact.getUser();
				if (!YFCCommon.isVoid(user)) {
					// Auth answers are recorded only for contacts with a user, and only here, not
					// in getCustomerDetails.
					for (Iterator iterAuthAnswer = user.getAuth_AnswerList().iterator(); iterAuthAnswer
							.hasNext();) {
						PLT_Auth_Answer oAuthAnswer = (PLT_Auth_Answer) iterAuthAnswer.next();
						addToAuthAnswerKeyListKeyList(oAuthAnswer.getAuth_Answer_Key());
					}
					if (!YFCCommon.isVoid(user.getContactPersonInfo())) {
						addToPersonInfoKeyList(user.getContactPersonInfo().getPerson_Info_Key());
					}
					if (!YFCCommon.isVoid(user.getBillingPersonInfo())) {
						addToPersonInfoKeyList(user.getBillingPersonInfo().getPerson_Info_Key());
					}
				}
				for (Iterator iterPaymentMethod = customerContact.getCustomer_Payment_MethodList()
						.iterator(); iterPaymentMethod.hasNext();) {
					YFS_Customer_Payment_Method customerPaymentMethod = (YFS_Customer_Payment_Method) iterPaymentMethod.next();
					addToCustomerPaymentMethodKeyList(customerPaymentMethod.getCustomer_Payment_Method_Key());
					if (!YFCCommon.isVoid(customerPaymentMethod.getPersonInfoBillTo())) {
						addToPersonInfoKeyList(customerPaymentMethod.getPersonInfoBillTo().getPerson_Info_Key());
					}
				}
			}

			if ((oCustomer.isConsumer()) && (!YFCCommon.isVoid(oCustomer.getConsumer()))) {
				addToPersonInfoKeyList(oCustomer.getConsumer().getBilling_Address_Key());
			}
			YFCElement elemInput = inElem;

			YSCManageCustomerHierarchyImpl mng = null;
			if (YFCCommon.equals(elemInput.getAttribute("InheritFromParents"), "Y")) {
				mng = new YSCManageCustomerHierarchyImpl(oCustomer);
			}

			for (Iterator iter = elemInput.getChildren(); iter.hasNext();) {
				YFCElement currentElem = (YFCElement) iter.next();
				if (YFCCommon.equals(currentElem.getNodeName(), "CustomerContact")) {
					if (currentElem.hasAttribute("CustomerContactID")) {
						oCustomer.setAttribute("LookForContactID",
								currentElem.getAttribute("CustomerContactID"));
					}
					if (currentElem.hasAttribute("UserID")) {
						oCustomer.setAttribute("LookForUserID", currentElem.getAttribute("UserID"));
					}
				}
			}
		}
		return outDoc;
	}

	/**
	 * Writes onto the input element, which deleteDataForGDPR, restrictDataForGDPR and
	 * undoRestrictDataForGDPR later copy to their output, and which raiseEvent reads for
	 * EnterpriseCode.
	 */
	private void populateAdditionalCustomerAttributes(YFCElement inElem, YFS_Customer oCustomer) {
		inElem.setAttribute("CustomerID", oCustomer.getCustomer_ID());
		inElem.setAttribute("OrganizationCode", oCustomer.getOrganization_Code());
	}

	/**
	 * Every address's person-info key is offered to addToPersonInfoKeyList, which skips void keys
	 * and duplicates.
	 */
	@SuppressWarnings({ "rawtypes" })
	private void getPersonInfoKeysFromAddressList(List colCustomerAdditionalAddressList) {
		for (Iterator iter = colCustomerAdditionalAddressList.iterator(); iter.hasNext();) {
			YFS_Customer_Additional_Address oCustomerAdditionalAddress = (YFS_Customer_Additional_Address) iter.next();
			addToPersonInfoKeyList(oCustomerAdditionalAddress.getPerson_Info_Key());
		}
	}

	/**
	 * templateDoc must be non-null here, because its root is read before the lookup.
	 */
	private void populatePersonInfo(YFCElement input, YFCDocument templateDoc, YFCDocument outDoc) {
		cat.beginTimer("populatePersonInfo");
		try {
			getPersonInfoWithPK(input, outDoc, templateDoc.getDocumentElement());
		} finally {
			cat.endTimer("populatePersonInfo");
		}
	}

	/**
	 * Records the key read back from the found row, not the requested one; when no row is found
	 * the flag stays false and the calling write action is denied with No_Personal_Data_Exist.
	 */
	private void recordPersonInfo(String sPersonInfoKey) {
		cat.beginTimer("recordPersonInfo");
		try {
			YFS_Person_Info oPerson = getPersonInfo(sPersonInfoKey, YFS_Person_InfoDBHome.getInstance());
			if (!YFCCommon.isVoid(oPerson)) {
				this.personalDataExists = true;
				addToPersonInfoKeyList(oPerson.getPerson_Info_Key());
			}
		} finally {
			cat.endTimer("recordPersonInfo");
		}
	}

	/**
	 * Under colony each supported table type is tried in turn by pushing its partition and adding
	 * a TableType fact, and the first type that yields a row wins. Each pushed partition is popped
	 * after its select. Without colony a single primary-key select is made.
	 */
	private YFS_Person_Info getPersonInfo(String sPersonInfoKey, YFS_Person_InfoDBHome oPersonDBHome) {
		YFS_Person_Info oPerson = null;
		String partitionID;
		if (ColonyUtil.isEnabled()) {
			String supported_Table_Types[] = oPersonDBHome.getSupportedTableTypes();
			for (String table_Type : supported_Table_Types) {
				String sTableType1 = table_Type;
				partitionID = this.ctx.getPoolResolver().pushPartition(sTableType1);
				this.ctx.getPoolResolver().addFact("TableType", sTableType1);
				oPerson = oPersonDBHome.selectWithPK(this.ctx, sPersonInfoKey);
				if (!YFCObject.isVoid(partitionID)) {
					this.ctx.getPoolResolver().popPartition(partitionID);
				}
				if (!YFCCommon.isVoid(oPerson)) {
					break;
				}
			}
		} else {
			// Without colony the default pool is used with no routing facts beyond those setColony
			// added.
			oPerson = oPersonDBHome.selectWithPK(this.ctx, sPersonInfoKey);
		}
		return oPerson;
	}

	/**
	 * Sets personalDataExists and records the key as soon as the row is found; the PersonInfo
	 * element is appended to the output root only when the template has a PersonInfo child.
	 */
	private void getPersonInfoWithPK(YFCElement input, YFCDocument outDoc, YFCElement templateRootNode) {
		YFS_Person_Info oPerson = getPersonInfo(input.getAttribute("PersonInfoKey"),
				YFS_Person_InfoDBHome.getInstance());
		if (YFCCommon.isVoid(oPerson)) {
			return;
		}
		this.personalDataExists = true;
		if (cat.isDebugEnabled()) {
			cat.debug("Found Person Info record.");
		}
		addToPersonInfoKeyList(oPerson.getPerson_Info_Key());
		YFCElement templateNode = templateRootNode.getChildElement("PersonInfo");

		YFCElement outNode = outDoc.getDocumentElement();

		if (!YFCCommon.isVoid(templateNode)) {
			YFCElement personInfoElement = oPerson.getXML(outDoc, templateNode);
			outNode.appendChild(personInfoElement);
		}
	}

	/**
	 * Returns the environment itself when it is a YFSContext, else null; the entry points store
	 * the result without a null check.
	 */
	private YFSContext getContext(YFSEnvironment env) {
		if ((env instanceof YFSContext)) {
			return (YFSContext) env;
		}
		return null;
	}

	/**
	 * Adds one colony routing fact by priority: PersonInfoKey as PrimaryKey, else CustomerKey as
	 * PrimaryKey, else the third branch adds OrganizationCode as its own fact. This runs before
	 * any DB access in each entry point.
	 */
	private void setColony(Document inXML) {
		YFCElement input = YFCDocument.getDocumentFor(inXML).getDocumentElement();
		if (!YFCCommon.isVoid(input.getAttribute("PersonInfoKey"))) {
			this.ctx.getPoolResolver().addFact("PrimaryKey", input.getAttribute("PersonInfoKey"));
		} else if (!YFCCommon.isVoid(input.getAttribute("CustomerKey"))) {
			this.ctx.getPoolResolver().addFact("PrimaryKey", input.getAttribute("CustomerKey"));
		} else if ((!YFCCommon.isVoid(input.getAttribute("OrganizationCode")))
				&& (!YFCCommon.isVoid("CustomerID"))) {
			this.ctx.getPoolResolver().addFact("OrganizationCode",
					input.getAttribute("OrganizationCode"));
		}
	}
}
