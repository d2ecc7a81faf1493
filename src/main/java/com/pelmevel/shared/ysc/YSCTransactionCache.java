package com.pelmevel.shared.ysc;

import com.pelmevel.shared.dbclasses.YFS_Attr_Allowed_ValueDBHome;
import com.pelmevel.shared.dbclasses.YFS_AttributeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Common_CodeDBHome;
import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbclasses.YFS_Sync_DB_ExportDBHome;
import com.pelmevel.shared.dbclasses.YFS_Validation_ReferenceDBHome;
import com.pelmevel.shared.dbi.YFS_Attr_Allowed_Value;
import com.pelmevel.shared.dbi.YFS_Attribute;
import com.pelmevel.shared.dbi.YFS_Common_Code;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Sync_DB_Export;
import com.pelmevel.shared.dbi.YFS_Validation;
import com.pelmevel.shared.dbi.YFS_Validation_Reference;
import com.pelmevel.shared.dbi.YFS_Validation_Rule;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;
import com.sterlingcommerce.woodstock.util.frame.cache.CacheUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The ysc module's cache for one transaction of a context: objects kept here live until the
 * transaction is committed or rolled back (see YSCFactory.getCache).
 */
public class YSCTransactionCache {

	/**
	 * These maps live as long as this object, that is, one transaction. Keys in the shared maps
	 * carry a prefix per kind of entry.
	 */
	private final Map<Class<?>, Object> singletons = new HashMap<Class<?>, Object>();
	private final Map<String, YFS_Organization> organizations = new HashMap<String, YFS_Organization>();
	private final Map<String, Object> commonCodes = new HashMap<String, Object>();
	private final Map<String, YFS_Attribute> attributes = new HashMap<String, YFS_Attribute>();
	private final Map<String, List<YFS_Attr_Allowed_Value>> allowedValues = new HashMap<String, List<YFS_Attr_Allowed_Value>>();
	private final Map<String, Object> objects = new HashMap<String, Object>();
	private final Map<String, Object> validationData = new HashMap<String, Object>();

	/**
	 * The organization of the code, read once per transaction. A missing organization gives null,
	 * or YCP0011 when bMandatory is true.
	 */
	public YFS_Organization getOrganization(YFSContext ctx, String sOrgCode, boolean bMandatory) {
		YFS_Organization org = organizations.get(sOrgCode);
		if (org == null) {
			org = YCPFactory.getInstance().findOrganization(ctx, sOrgCode);
			// Only found organizations are kept, so a missing one is looked up again on every
			// call.
			if (org != null) {
				organizations.put(sOrgCode, org);
			}
		}
		// This is checked after the lookup, so a cached organization never raises YCP0011.
		if (org == null && bMandatory) {
			YFCException e = new YFCException("YCP0011");
			e.setAttribute("EnterpriseCode", sOrgCode);
			throw e;
		}
		return org;
	}

	/**
	 * The attribute of the organization with the domain, group and attribute IDs, read once per
	 * transaction; null when there is none.
	 */
	public YFS_Attribute getAttribute(YFSContext ctx, String sOrgCode, String sDomainID, String sGroupID,
			String sAttributeID) {
		// The four IDs are joined with "|", for example "ORG|DOM|GRP|ATTR".
		String key = sOrgCode + "|" + sDomainID + "|" + sGroupID + "|" + sAttributeID;
		// The test uses containsKey, so an attribute that is not there is stored as null and not
		// queried again.
		if (!attributes.containsKey(key)) {
			PLTQueryBuilder qb = new PLTQueryBuilder();
			qb.appendString("ORGANIZATION_CODE", "=", sOrgCode);
			qb.appendAND().appendString("ATTRIBUTE_DOMAIN_ID", "=", sDomainID);
			qb.appendAND().appendString("ATTRIBUTE_GROUP_ID", "=", sGroupID);
			qb.appendAND().appendString("ATTRIBUTE_ID", "=", sAttributeID);
			attributes.put(key, YFS_AttributeDBHome.getInstance().selectWithWhere(ctx, qb));
		}
		return attributes.get(key);
	}

	/**
	 * Forgets the organization of the code, so it is read again.
	 */
	public void removeOrganization(String sOrgCode) {
		// Only the organization map is touched; other cached data stays.
		organizations.remove(sOrgCode);
	}

	/**
	 * Keeps an object for this transaction under its table code and key, replacing any earlier
	 * one of the same code and key.
	 */
	public void addObjectToCache(String sTableCode, String sKey, Object obj) {
		// Code T and key K are stored as "T:K". The same map holds getCarrierService's
		// "CarrierService:<code>" entries.
		objects.put(sTableCode + ":" + sKey, obj);
	}

	/**
	 * The allowed value rows of the attribute in sequence order, read once per transaction.
	 */
	public List<YFS_Attr_Allowed_Value> getAttributeAllowedValueList(YFSContext ctx, YFS_Attribute oAttr) {
		// oAttr must not be null.
		String key = oAttr.getAttribute_Key();
		List<YFS_Attr_Allowed_Value> list = allowedValues.get(key);
		// An empty result is a non-null list, so it is cached too; only a missing entry causes a
		// read.
		if (list == null) {
			PLTQueryBuilder qb = new PLTQueryBuilder();
			qb.appendString("ATTRIBUTE_KEY", "=", key);
			qb.appendOrderBy("SEQ_NO");
			list = YFS_Attr_Allowed_ValueDBHome.getInstance().listWithWhere(ctx, qb, 0);
			allowedValues.put(key, list);
		}
		// A copy is returned so callers can change the list without changing the cached one; the
		// row objects themselves are shared.
		return new ArrayList<YFS_Attr_Allowed_Value>(list);
	}

	/**
	 * The object registered for the class in this transaction, or null.
	 */
	public Object getTransactionSingleton(Class<?> cls) {
		return singletons.get(cls);
	}

	/**
	 * Registers the one object of the class for this transaction, replacing any earlier one.
	 */
	public void registerTransactionSingleton(Class<?> cls, Object singleton) {
		singletons.put(cls, singleton);
	}

	/**
	 * The data sync table groups: the values of the hub's (DEFAULT) common codes of type
	 * TABLE_GROUP.
	 */
	public List<String> getTableGroupCommonCodes(YFSContext ctx) {
		return getCommonCodeValues(ctx, "TABLE_GROUP");
	}

	/**
	 * The data sync types (such as FULL, DELTA): the values of the hub's (DEFAULT) common codes
	 * of type SYNC_TYPE.
	 */
	public List<String> getSyncTypeCommonCodes(YFSContext ctx) {
		return getCommonCodeValues(ctx, "SYNC_TYPE");
	}

	@SuppressWarnings("unchecked")
	private List<String> getCommonCodeValues(YFSContext ctx, String sCodeType) {
		// The "CommonCode:" prefix keeps code types apart in the commonCodes map.
		String key = "CommonCode:" + sCodeType;
		List<String> values = (List<String>) commonCodes.get(key);
		// An empty list is cached as well, so a code type with no codes is read once.
		if (values == null) {
			PLTQueryBuilder qb = new PLTQueryBuilder();
			qb.appendString("ORGANIZATION_CODE", "=", "DEFAULT");
			qb.appendAND().appendString("CODE_TYPE", "=", sCodeType);
			values = new ArrayList<String>();
			// Integer.MAX_VALUE as the row limit reads every code of the type.
			for (YFS_Common_Code code : YFS_Common_CodeDBHome.getInstance().listWithWhere(ctx, qb, Integer.MAX_VALUE)) {
				values.add(code.getCode_Value());
			}
			commonCodes.put(key, values);
		}
		// The cached list itself is returned, so a caller that changes it changes what later calls
		// get.
		return values;
	}

	/**
	 * The latest (by export time) DB export of the sync type for the profile of the
	 * organization, or null when there is none.
	 */
	public YFS_Sync_DB_Export getLatestDataSyncExport(YFSContext ctx, String sSyncType, String sProfileID,
			String sOrganizationCode) {
		// Not cached: each call reads again.
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("SYNC_TYPE", "=", sSyncType);
		qb.appendAND().appendString("SYNC_PROFILE_ID", "=", sProfileID);
		qb.appendAND().appendString("ORGANIZATION_CODE", "=", sOrganizationCode);
		// The newest export time comes first, with CREATETS breaking ties; the row limit of 1
		// reads only that row.
		qb.appendOrderBy("DB_EXPORT_TIME DESC, CREATETS DESC");
		List<YFS_Sync_DB_Export> list = YFS_Sync_DB_ExportDBHome.getInstance().listWithWhere(ctx, qb, 1);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The codes of the enterprise and of the organizations whose primary enterprise it is.
	 */
	public String[] getChildOrgs(YFSContext ctx, String sEnterpriseCode) {
		List<String> orgs = new ArrayList<String>();
		// The enterprise goes first, so it is in the result even when no organization names it;
		// later duplicates are skipped.
		orgs.add(sEnterpriseCode);
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("PRIMARY_ENTERPRISE_KEY", "=", sEnterpriseCode);
		for (YFS_Organization org : YFS_OrganizationDBHome.getInstance().listWithWhere(ctx, qb, Integer.MAX_VALUE)) {
			if (!orgs.contains(org.getOrganization_Code())) {
				orgs.add(org.getOrganization_Code());
			}
		}
		return orgs.toArray(new String[orgs.size()]);
	}

	/**
	 * The reference of the validation with the name, read once per transaction; null when the
	 * validation is null or has no such reference.
	 */
	public YFS_Validation_Reference getValidationReference(YFSContext ctx, YFS_Validation oValidation,
			String sReferenceName) {
		// A null validation gives null and stores nothing.
		if (oValidation == null) {
			return null;
		}
		String key = "ValidationReference:" + oValidation.getValidation_Key() + "|" + sReferenceName;
		// A missing reference is stored as null, so it is not queried again.
		if (!validationData.containsKey(key)) {
			PLTQueryBuilder qb = new PLTQueryBuilder();
			qb.appendString("VALIDATION_KEY", "=", oValidation.getValidation_Key());
			qb.appendAND().appendString("REFERENCE_NAME", "=", sReferenceName);
			validationData.put(key, YFS_Validation_ReferenceDBHome.getInstance().selectWithWhere(ctx, qb));
		}
		return (YFS_Validation_Reference) validationData.get(key);
	}

	/**
	 * The validation with the ID and domain for the calling organization, read once per
	 * transaction: the calling organization's own, else the one defined at DEFAULT; null when
	 * there is none.
	 */
	public YFS_Validation getValidationWithCallingOrg(YFSContext ctx, String sValidationID, String sDomain,
			String sCallingOrgCode) {
		String key = "ValidationWithCallingOrg:" + sValidationID + "|" + sDomain + "|" + sCallingOrgCode;
		if (!validationData.containsKey(key)) {
			YFS_Validation found = null;
			// A void calling organization searches DEFAULT only; otherwise the calling
			// organization comes first and DEFAULT second.
			String[] orgs = YFCObject.isVoid(sCallingOrgCode) ? new String[] { "DEFAULT" }
					: new String[] { sCallingOrgCode, "DEFAULT" };
			// The loop stops at the first match, so DEFAULT is read only when the calling
			// organization has none.
			for (int i = 0; i < orgs.length && found == null; i++) {
				PLTQueryBuilder qb = new PLTQueryBuilder();
				qb.appendString("VALIDATION_ID", "=", sValidationID);
				qb.appendAND().appendString("DOMAIN", "=", sDomain);
				qb.appendAND().appendString("ORGANIZATION_CODE", "=", orgs[i]);
				found = com.pelmevel.shared.dbclasses.YFS_ValidationDBHome.getInstance().selectWithWhere(ctx, qb);
			}
			// A miss on both organizations is stored as null, so it is not searched again.
			validationData.put(key, found);
		}
		return (YFS_Validation) validationData.get(key);
	}

	/**
	 * The carrier service with the code, read once per transaction; null when there is none.
	 */
	public com.pelmevel.shared.dbi.YFS_Carrier_Service getCarrierService(YFSContext ctx, String sCarrierServiceCode) {
		String key = "CarrierService:" + sCarrierServiceCode;
		if (!objects.containsKey(key)) {
			PLTQueryBuilder qb = new PLTQueryBuilder();
			qb.appendString("CARRIER_SERVICE_CODE", "=", sCarrierServiceCode);
			objects.put(key, com.pelmevel.shared.dbclasses.YFS_Carrier_ServiceDBHome.getInstance().selectWithWhere(ctx, qb));
		}
		return (com.pelmevel.shared.dbi.YFS_Carrier_Service) objects.get(key);
	}

	/**
	 * The input template of a validation (a resource template) for the calling organization,
	 * read once per transaction; null when the name is void or there is no such template.
	 */
	public YFCDocument getValidationInputTemplate(YFSContext ctx, String sTemplateName, String sCallingOrgCode) {
		// A void name returns null before any entry is made.
		if (YFCObject.isVoid(sTemplateName)) {
			return null;
		}
		// The organization is part of the key because it is also passed as a template parameter.
		String key = "InputTemplate:" + sTemplateName + "|" + sCallingOrgCode;
		if (!validationData.containsKey(key)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("OrganizationCode", sCallingOrgCode);
			validationData.put(key, YCPTemplateManager.getInstance().getResourceTemplate(ctx, sTemplateName, null, params));
		}
		return (YFCDocument) validationData.get(key);
	}

	/**
	 * The validation's pre-defined Greex rule parsed once per transaction, or null when it has
	 * none.
	 */
	public Document getPreDefinedGreexRule(YFSContext ctx, YFS_Validation oValidation) {
		// oValidation must not be null.
		return parseOnce("PreDefinedGreexRule:" + oValidation.getValidation_Key(), oValidation.getPre_Defined_Greex_Rule());
	}

	/**
	 * The names of the validation's primary (bPrimary) or informational references, read once per
	 * transaction.
	 */
	@SuppressWarnings("unchecked")
	public HashSet<String> getPrimaryOrInformationalReferences(YFS_Validation oValidation, boolean bPrimary) {
		// The flag is in the key, for example "References:V1|true", so the primary and
		// informational sets are cached apart; the cached set itself is returned.
		String key = "References:" + oValidation.getValidation_Key() + "|" + bPrimary;
		if (!validationData.containsKey(key)) {
			validationData.put(key, oValidation.getReferenceNames(bPrimary));
		}
		return (HashSet<String>) validationData.get(key);
	}

	/**
	 * The Greex rule of the validation rule, parsed once per transaction: its own rule, else the
	 * pre-defined rule of its validation (oValidation, or when null the rule's validation as read);
	 * null when there is none.
	 */
	public Document getGreexRule(YFSContext ctx, YFS_Validation_Rule oRule, YFS_Validation oValidation) {
		// The rule's own rule wins and is cached by the rule's primary key; the pre-defined rule
		// is cached by the validation key.
		if (!YFCObject.isVoid(oRule.getGreex_Rule())) {
			return parseOnce("GreexRule:" + oRule.getPrimaryKey(), oRule.getGreex_Rule());
		}
		// The rule's validation is read only when the rule has no rule of its own and none was
		// passed.
		if (oValidation == null) {
			oValidation = oRule.getValidation(ctx);
		}
		return oValidation == null ? null : getPreDefinedGreexRule(ctx, oValidation);
	}

	/**
	 * The data capture of the validation rule's validation (the root element of its DataCapture
	 * XML), parsed once per transaction; null when there is none.
	 */
	public Node getDataCapture(YFSContext ctx, YFS_Validation_Rule oRule) {
		YFS_Validation oValidation = oRule.getValidation(ctx);
		if (oValidation == null) {
			return null;
		}
		Document doc = parseOnce("DataCapture:" + oValidation.getValidation_Key(), oValidation.getData_Capture());
		return doc == null ? null : doc.getDocumentElement();
	}

	/**
	 * Drops the validation and approval rule data read in this transaction and tells the
	 * validation rule and overridden rule caches (VAL_RULES, OVER_RULES) to refresh now.
	 */
	public void clearRulesCaches() {
		// All validation data goes, including parsed rules, data captures and templates.
		// Organizations, attributes, common codes and objects are kept.
		validationData.clear();
		CacheUtil.getInstance().handleCache("VAL_RULES", null, null, null);
		CacheUtil.getInstance().handleCache("OVER_RULES", null, null, null);
	}

	private Document parseOnce(String key, String xml) {
		// A void XML is stored as null, so each key is parsed or checked once. The prefixes keep
		// the kinds apart under one validation key.
		if (!validationData.containsKey(key)) {
			validationData.put(key, YFCObject.isVoid(xml) ? null : YFCDocument.getDocumentFor(xml).getDocument());
		}
		return (Document) validationData.get(key);
	}
}
