package com.pelmevel.ycp.common;

import com.pelmevel.shared.dbclasses.YFS_Common_CodeDBHome;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Configuration merge: which organization's rows of a configuration table an organization uses.
 * An organization sees the configuration of the nearest organization in its line that defines
 * any rows of the table: itself, then its primary enterprise, then the hub organization DEFAULT.
 * The where clauses returned select the rows of that owning organization.
 */
public class YCPConfigurationManager {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPConfigurationManager.class);

	private static final String DEFAULT_ORG = "DEFAULT";
	private static final String ORG_COLUMN = "ORGANIZATION_CODE";

	private static YCPConfigurationManager _instance = new YCPConfigurationManager();

	/**
	 * Registries keyed by level or type name; registering a name again replaces the earlier entry.
	 */
	private static final Map<String, OrgLevelConfig> orgLevels = new ConcurrentHashMap<String, OrgLevelConfig>();
	private static final Map<String, OrgTypeConfig> orgTypes = new ConcurrentHashMap<String, OrgTypeConfig>();

	/**
	 * Resolves, for one configuration level (such as CatalogOrg or Store), the organizations
	 * that own the configuration at that level, adding them to the configuration.
	 */
	public abstract static class OrgLevelConfig {

		/**
		 * Adds to the configuration the organizations owning the level for the organization.
		 */
		public abstract void setOrganizationForLevel(YFCDBContext oEnv, YCPOrgConfiguration oOrgConfig, String orgCode);

		/**
		 * The stored organization of the code, or null.
		 */
		protected YFS_Organization getOrganizationRecord(YFCDBContext oEnv, String orgCode) {
			// oEnv must be a YFSContext, or the cast throws ClassCastException.
			return YCPFactory.getInstance().findOrganization((YFSContext) oEnv, orgCode);
		}
	}

	/**
	 * The condition selecting the organizations of one type (such as OrganizationForCatalog).
	 */
	public interface OrgTypeConfig {

		/** Appends the type's condition to a where clause. */
		void appendWhereClauseForOrgType(StringBuffer whereClause);

		/** Appends the type's condition to a query. */
		void appendWhereClauseForOrgType(PLTQueryBuilder pltQuery);
	}

	/**
	 * Registers how a configuration level resolves its owning organizations.
	 */
	public static void registerOrganizationLevel(String level, OrgLevelConfig config) {
		orgLevels.put(level, config);
	}

	/**
	 * The resolver registered for a configuration level, or null.
	 */
	public static OrgLevelConfig getOrganizationLevel(String level) {
		return orgLevels.get(level);
	}

	/**
	 * Registers the condition of an organization type.
	 */
	public static void registerOrganizationType(String orgType, OrgTypeConfig config) {
		orgTypes.put(orgType, config);
	}

	/**
	 * The condition registered for an organization type, or null.
	 */
	public static OrgTypeConfig getOrganizationType(String orgType) {
		return orgTypes.get(orgType);
	}

	/**
	 * Tells whether the organization owns rows of the configuration's table (of its node, when
	 * given and the table has the configuration's node column); false when the configuration
	 * names no table.
	 */
	@SuppressWarnings("rawtypes")
	public boolean isOwner(YFCDBContext oEnv, YCPOrgConfiguration oOrgConfig, String orgCode, String sNode) {
		// A void table name answers false without any query.
		if (YFCObject.isVoid(oOrgConfig.getTableName())) {
			return false;
		}
		YFCEntityDBHome home = YFCEntityDBHome.lookupDBHome(oOrgConfig.getTableName());
		PLTQueryBuilder qb = new PLTQueryBuilder(home);
		qb.appendString(getOrgColumn(home), "=", orgCode);
		// The node condition is added only when both the node and the configuration's node column
		// are given.
		if (!YFCObject.isVoid(sNode) && !YFCObject.isVoid(oOrgConfig.getNodeColumn())) {
			qb.appendAND().appendString(oOrgConfig.getNodeColumn(), "=", sNode);
		}
		return home.countWithWhere((YFSContext) oEnv, qb) > 0;
	}

	/**
	 * The single instance.
	 */
	public static YCPConfigurationManager getInstance() {
		return _instance;
	}

	/**
	 * The organizations whose configuration the organization may use, nearest first: the
	 * organization, its primary enterprise (when another one) and DEFAULT. A void code gives
	 * DEFAULT alone.
	 */
	public List<String> getConfigurationOrganizations(YFSContext ctx, String orgCode) {
		// Order is nearest first. Example: store S1 with enterprise E1 gives [S1, E1, DEFAULT]; an
		// organization that is its own enterprise gives [E1, DEFAULT]; DEFAULT itself gives
		// [DEFAULT].
		List<String> orgs = new ArrayList<String>();
		if (!YFCObject.isVoid(orgCode)) {
			orgs.add(orgCode);
			// An organization that is not stored stays in the list; only its enterprise is left
			// out.
			YFS_Organization org = YCPFactory.getInstance().findOrganization(ctx, orgCode);
			if (org != null && !YFCObject.isVoid(org.getPrimary_Enterprise_Key()) && !orgs.contains(org.getPrimary_Enterprise_Key())) {
				orgs.add(org.getPrimary_Enterprise_Key());
			}
		}
		if (!orgs.contains(DEFAULT_ORG)) {
			orgs.add(DEFAULT_ORG);
		}
		return orgs;
	}

	/**
	 * The condition (without WHERE) selecting the rows of a configuration table that the
	 * organization uses: "org column = owner", the owner being the first organization of
	 * getConfigurationOrganizations that has rows in the table; when the table has the columns,
	 * only rows of the document type and of the purpose (or group) count when looking for the
	 * owner. sNode is for node-level configuration, which none of the tables read here have.
	 */
	@SuppressWarnings("rawtypes")
	public PLTQueryBuilder getWhereClauseForConfigTablesPS(YFSContext ctx, String orgCode, String sNode, String sDocType,
			String sPurpose, YFCEntityDBHome home) {
		String orgColumn = getOrgColumn(home);
		Entity entity = home.getEntity();
		// Each condition in extra starts with AND so that findOwner can append it after the
		// org-column condition.
		PLTQueryBuilder extra = new PLTQueryBuilder(home, false);
		// Conditions go in only for columns the table has, so a document type or purpose is
		// ignored on tables without them.
		if (!YFCObject.isVoid(sDocType) && entity.getAttributeByColumnName("DOCUMENT_TYPE") != null) {
			extra.appendAND().appendString("DOCUMENT_TYPE", "=", sDocType);
		}
		if (!YFCObject.isVoid(sPurpose) && entity.getAttributeByColumnName("PURPOSE") != null) {
			extra.appendAND().appendString("PURPOSE", "=", sPurpose);
		}
		String owner = findOwner(ctx, orgCode, home, orgColumn, extra);
		// The returned clause holds only the owner condition: document type and purpose narrow the
		// owner search, not the rows selected.
		PLTQueryBuilder clause = new PLTQueryBuilder(home, false);
		clause.appendString(orgColumn, "=", owner);
		return clause;
	}

	/**
	 * The condition (without WHERE) selecting the common codes of a code type that the
	 * organization uses: those of the first organization of its line that defines codes of the
	 * type (and of the document type, when given).
	 */
	public PLTQueryBuilder getWhereClauseForCommonCodeListPS(YFSContext ctx, String orgCode, String sNode, String sDocType,
			String sCodeType) {
		YFS_Common_CodeDBHome home = YFS_Common_CodeDBHome.getInstance();
		PLTQueryBuilder extra = new PLTQueryBuilder(home, false);
		extra.appendAND().appendString("CODE_TYPE", "=", sCodeType);
		if (!YFCObject.isVoid(sDocType)) {
			extra.appendAND().appendString("DOCUMENT_TYPE", "=", sDocType);
		}
		String owner = findOwner(ctx, orgCode, home, ORG_COLUMN, extra);
		PLTQueryBuilder clause = new PLTQueryBuilder(home, false);
		clause.appendString(ORG_COLUMN, "=", owner);
		// Unlike getWhereClauseForConfigTablesPS, the code type and document type conditions stay
		// in the returned clause.
		clause.appendQueryBuilder(extra);
		return clause;
	}

	/**
	 * The organizations whose rows of the table the organization uses: the owner
	 * getWhereClauseForConfigTablesPS would select (found through the table's DB home), when it
	 * is a stored organization.
	 */
	@SuppressWarnings("rawtypes")
	public YCPOrgConfiguration getOrganizationListWithEntity(YFSContext ctx, String orgCode, String sNode,
			String sDocType, String sPurpose, String sTableName, String sOrgColumn, String sNodeColumn) {
		YFCEntityDBHome home = YFCEntityDBHome.lookupDBHome(sTableName);
		// An explicit org column overrides the one the DB home names.
		String orgColumn = YFCObject.isVoid(sOrgColumn) ? getOrgColumn(home) : sOrgColumn;
		PLTQueryBuilder extra = new PLTQueryBuilder(home, false);
		if (!YFCObject.isVoid(sDocType) && home.getEntity().getAttributeByColumnName("DOCUMENT_TYPE") != null) {
			extra.appendAND().appendString("DOCUMENT_TYPE", "=", sDocType);
		}
		if (!YFCObject.isVoid(sPurpose) && home.getEntity().getAttributeByColumnName("PURPOSE") != null) {
			extra.appendAND().appendString("PURPOSE", "=", sPurpose);
		}
		String owner = findOwner(ctx, orgCode, home, orgColumn, extra);
		YCPOrgConfiguration conf = new YCPOrgConfiguration();
		// With no rows anywhere in the line, the owner is the organization itself (DEFAULT for a
		// void code); if that is not stored, the list stays empty.
		YFS_Organization org = YCPFactory.getInstance().findOrganization(ctx, owner);
		if (org != null) {
			conf.getOrgList().add(org);
		}
		return conf;
	}

	/**
	 * The organization whose rows of the table (of the document type, when the table has the
	 * column) the calling organization uses: the first of its line that has such rows.
	 */
	@SuppressWarnings("rawtypes")
	public String getCallingOrgCodeWithEntity(YFSContext ctx, String callingOrgCode, String sDocType,
			YFCEntityDBHome home) {
		PLTQueryBuilder extra = new PLTQueryBuilder(home, false);
		if (!YFCObject.isVoid(sDocType) && home.getEntity().getAttributeByColumnName("DOCUMENT_TYPE") != null) {
			extra.appendAND().appendString("DOCUMENT_TYPE", "=", sDocType);
		}
		// No purpose condition here, only the document type.
		return findOwner(ctx, callingOrgCode, home, getOrgColumn(home), extra);
	}

	@SuppressWarnings("rawtypes")
	private String getOrgColumn(YFCEntityDBHome home) {
		String col = home.getOrgColumnName();
		// The home's own org column wins; a void name falls back to ORGANIZATION_CODE.
		return YFCObject.isVoid(col) ? ORG_COLUMN : col;
	}

	@SuppressWarnings("rawtypes")
	private String findOwner(YFSContext ctx, String orgCode, YFCEntityDBHome home, String orgColumn, PLTQueryBuilder extra) {
		List<String> orgs = getConfigurationOrganizations(ctx, orgCode);
		for (String org : orgs) {
			PLTQueryBuilder qb = new PLTQueryBuilder(home);
			qb.appendString(orgColumn, "=", org);
			qb.appendQueryBuilder(extra);
			if (home.countWithWhere(ctx, qb) > 0) {
				if (cat.isVerboseEnabled()) {
					cat.verbose(home.getTableName() + " configuration of " + orgCode + " comes from " + org);
				}
				return org;
			}
		}
		return orgs.get(0);
	}
}
