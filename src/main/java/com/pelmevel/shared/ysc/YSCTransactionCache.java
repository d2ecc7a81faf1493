package com.pelmevel.shared.ysc;

import com.pelmevel.shared.dbclasses.YFS_AttributeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Common_CodeDBHome;
import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbclasses.YFS_Sync_DB_ExportDBHome;
import com.pelmevel.shared.dbi.YFS_Attribute;
import com.pelmevel.shared.dbi.YFS_Common_Code;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Sync_DB_Export;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ysc module's cache for one transaction of a context: objects kept here live until the
 * transaction is committed or rolled back (see YSCFactory.getCache).
 */
public class YSCTransactionCache {

	private final Map<Class<?>, Object> singletons = new HashMap<Class<?>, Object>();
	private final Map<String, YFS_Organization> organizations = new HashMap<String, YFS_Organization>();
	private final Map<String, Object> commonCodes = new HashMap<String, Object>();
	private final Map<String, YFS_Attribute> attributes = new HashMap<String, YFS_Attribute>();

	/**
	 * The organization of the code, read once per transaction. A missing organization gives null,
	 * or YCP0011 when bMandatory is true.
	 */
	public YFS_Organization getOrganization(YFSContext ctx, String sOrgCode, boolean bMandatory) {
		YFS_Organization org = organizations.get(sOrgCode);
		if (org == null) {
			org = YCPFactory.getInstance().getOrganization(ctx, sOrgCode);
			if (org != null) {
				organizations.put(sOrgCode, org);
			}
		}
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
		String key = sOrgCode + "|" + sDomainID + "|" + sGroupID + "|" + sAttributeID;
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
		String key = "CommonCode:" + sCodeType;
		List<String> values = (List<String>) commonCodes.get(key);
		if (values == null) {
			PLTQueryBuilder qb = new PLTQueryBuilder();
			qb.appendString("ORGANIZATION_CODE", "=", "DEFAULT");
			qb.appendAND().appendString("CODE_TYPE", "=", sCodeType);
			values = new ArrayList<String>();
			for (YFS_Common_Code code : YFS_Common_CodeDBHome.getInstance().listWithWhere(ctx, qb, Integer.MAX_VALUE)) {
				values.add(code.getCode_Value());
			}
			commonCodes.put(key, values);
		}
		return values;
	}

	/**
	 * The latest (by export time) DB export of the sync type for the profile of the
	 * organization, or null when there is none.
	 */
	public YFS_Sync_DB_Export getLatestDataSyncExport(YFSContext ctx, String sSyncType, String sProfileID,
			String sOrganizationCode) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("SYNC_TYPE", "=", sSyncType);
		qb.appendAND().appendString("SYNC_PROFILE_ID", "=", sProfileID);
		qb.appendAND().appendString("ORGANIZATION_CODE", "=", sOrganizationCode);
		qb.appendOrderBy("DB_EXPORT_TIME DESC, CREATETS DESC");
		List<YFS_Sync_DB_Export> list = YFS_Sync_DB_ExportDBHome.getInstance().listWithWhere(ctx, qb, 1);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The codes of the enterprise and of the organizations whose primary enterprise it is.
	 */
	public String[] getChildOrgs(YFSContext ctx, String sEnterpriseCode) {
		List<String> orgs = new ArrayList<String>();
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
}
