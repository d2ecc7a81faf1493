package com.pelmevel.ysc.core.accesspolicy;

import com.pelmevel.shared.dbclasses.YFS_Data_Access_Policy_RulesDBHome;
import com.pelmevel.shared.dbi.YFS_Data_Access_Policy_Rules;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCAccessPolicyOverrideStruct;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl;
import com.pelmevel.yfc.log.YFCLogRegistry;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Data access policy helpers for a context.
 */
public class YSCDataAccessPolicyUtil {

	/**
	 * The helper for the context.
	 */
	public static YSCDataAccessPolicyUtil getInstance(YFSContext ctx) {
		YSCDataAccessPolicyCacheContainer cache = YSCDataAccessPolicyCacheContainer.getInstance(ctx);
		// There is one helper per context, so historyEntity set on it is seen by every later
		// caller in that context.
		YSCDataAccessPolicyUtil util = (YSCDataAccessPolicyUtil) cache.get("PolicyUtil");
		if (util == null) {
			util = new YSCDataAccessPolicyUtil();
			cache.put("PolicyUtil", util);
		}
		return util;
	}

	/**
	 * The user whose data access applies: the user (login id) running the context, or null when
	 * no such user exists.
	 */
	public YFS_User getDataAccessUser(YFSContext ctx) {
		return YCPFactory.getInstance().findUser(ctx, ctx.getUserId(), null);
	}

	/**
	 * The data access policy rules (the first YFS_DATA_ACCESS_POLICY_RULES row), or null.
	 */
	public YFS_Data_Access_Policy_Rules getDataAccessPolicyRules(YFSContext ctx) {
		// Not cached: each call, including each ignoreDataAccessProcessing, queries the table
		// again.
		return YFS_Data_Access_Policy_RulesDBHome.getInstance().selectWithWhere(ctx, new PLTQueryBuilder(false));
	}

	/**
	 * Tells whether data access processing is skipped: so it is while no data access policy
	 * rules are configured.
	 */
	public boolean ignoreDataAccessProcessing(YFSContext ctx) {
		return getDataAccessPolicyRules(ctx) == null;
	}

	/**
	 * The suffix of the table data access is applied to: "_H" for a history table, else "".
	 * Set by setIsHistory.
	 */
	public String historyEntity = "";

	/**
	 * Notes whether the table written or read is a history table (its name ends in _H).
	 */
	public void setIsHistory(String tableName) {
		// A null or other name resets the suffix to "", so a history flag lasts only until the
		// next call. Example: YFS_ORDER_HEADER_H gives "_H".
		historyEntity = tableName != null && tableName.endsWith("_H") ? "_H" : "";
	}

	private static boolean isFlagSet(YFSContext ctx, String key) {
		// Only a stored Boolean TRUE sets the flag; a missing key, FALSE or the string "true" do
		// not.
		return Boolean.TRUE.equals(YSCDataAccessPolicyCacheContainer.getInstance(ctx).get(key));
	}

	/**
	 * Tells whether the context runs for a remember-me (anonymous) logon: the logon puts
	 * ANONYMOUS_DATA_ACCESS = TRUE in the context's data access cache.
	 */
	public boolean hasAnonymousDataAccess(YFSContext ctx) {
		return isFlagSet(ctx, "ANONYMOUS_DATA_ACCESS");
	}

	/**
	 * Tells whether the context's user acts as another user (ACT_AS_USER in the data access cache,
	 * an existing user) and may do so: it has the data access override permission.
	 */
	public boolean isValidActAsUser(YFSContext ctx) {
		Object actAs = YSCDataAccessPolicyCacheContainer.getInstance(ctx).get("ACT_AS_USER");
		// A void act-as value returns before any user lookup, and an unknown act-as user also
		// fails.
		if (YFCObject.isVoid(actAs) || YCPFactory.getInstance().findUser(ctx, actAs.toString(), null) == null) {
			return false;
		}
		YFS_User user = getDataAccessUser(ctx);
		// The permission is checked on the context's own user, not on the act-as user.
		return user != null && user.hasOverridePermissions(ctx);
	}

	/**
	 * Tells whether the running API is exempt from data access: its name is listed in
	 * yfs.dataaccess.override.apis (comma-separated).
	 */
	public boolean isApiOverridenForDataAccess(YFSContext ctx) {
		String list = YFCConfigurator.getInstance().getProperty("yfs.dataaccess.override.apis");
		String api = getCurrentApiName();
		// Names are split on commas, dropping spaces around them: "getOrderList, changeOrder"
		// lists getOrderList and changeOrder. The match is exact and case-sensitive.
		return !YFCObject.isVoid(list) && !YFCObject.isVoid(api) && Arrays.asList(list.split("\\s*,\\s*")).contains(api);
	}

	/** The name of the API the thread runs ("" when none). */
	private static String getCurrentApiName() {
		// The API name is the part after the last colon, so "a:b:getItemList" gives getItemList. A
		// value without a colon is used whole.
		String[] parts = YFCLogRegistry.getCurrentApi().split(":");
		return parts[parts.length - 1];
	}

	/** Tells whether the running API maintains the catalog (items, categories, catalogs). */
	public boolean isCatalogApi() {
		String api = getCurrentApiName();
		// These are case-sensitive substring tests: "Categor" matches both Category and Categories
		// APIs, such as getCategoryList.
		return api.contains("Item") || api.contains("Categor") || api.contains("Catalog");
	}

	/** Tells whether the running API maintains pricing (price lists, prices). */
	public boolean isPricingApi() {
		// "Pric" matches both Price and Pricing names.
		return getCurrentApiName().contains("Pric");
	}

	/**
	 * The user override values cached for the entity by the API input (UserOverrideInfo, keyed by
	 * table code), or null.
	 */
	@SuppressWarnings("unchecked")
	public YSCAccessPolicyOverrideStruct getUserOverrideInfo(YFSContext ctx, String tableName) {
		Object info = YSCDataAccessPolicyCacheContainer.getInstance(ctx).get("UserOverrideInfo");
		// The override map is keyed by table code, so the table name is first resolved to its
		// entity. An unknown table or a missing map gives null.
		Entity entity = ((EntityRepository) YFCEntityRepositoryImpl.getInstance()).getEntityFromTableName(tableName);
		if (!(info instanceof Map) || entity == null) {
			return null;
		}
		return ((Map<String, YSCAccessPolicyOverrideStruct>) info).get(entity.getTableCode());
	}

	/**
	 * Tells whether the caller overrode the access policy for the entity: the API input gave
	 * override values for it (UserOverrideInfo).
	 */
	public boolean isAccessPolicyOverridenForEntity(YFSContext ctx, String tableName, YSCDataAccessPolicyEntityUtil entityUtil) {
		// Only the presence of override values counts; entityUtil is not consulted.
		return getUserOverrideInfo(ctx, tableName) != null;
	}

	/** Tells whether buyer data access is bypassed (BYPASS_BUYER_DATA_ACCESS in the data access cache). */
	public boolean bypassBuyerDataAccess(YFSContext ctx) {
		return isFlagSet(ctx, "BYPASS_BUYER_DATA_ACCESS");
	}

	/** Tells whether seller data access is bypassed (BYPASS_SELLER_DATA_ACCESS in the data access cache). */
	public boolean bypassSellerDataAccess(YFSContext ctx) {
		return isFlagSet(ctx, "BYPASS_SELLER_DATA_ACCESS");
	}

	/**
	 * Joins a data access filter into a query: nothing unless bAppend; after earlier filters
	 * (filterAdded) with OR (bOr) or AND; the filter in parentheses.
	 */
	public void appendPLTQuery(boolean filterAdded, boolean bAppend, boolean bOr, PLTQueryBuilder qb, PLTQueryBuilder filter) {
		if (!bAppend) {
			return;
		}
		// A joiner is needed only when something precedes the filter, whether earlier filters or
		// conditions already in the query.
		if (filterAdded || qb.hasQueryAdded()) {
			if (bOr) {
				qb.appendOR();
			} else {
				qb.appendAND();
			}
		}
		// The parentheses keep the filter's own OR and AND from binding to the rest of the query.
		qb.appendOpenParenthesis();
		qb.appendQueryBuilder(filter);
		qb.appendCloseParenthesis();
	}

	/**
	 * The document being accessed, as the API put it in the data access cache
	 * (DocumentSearchKey).
	 */
	public DataAccessAwareObject getDataAccessAwareObject(YFSContext ctx) {
		Object key = YSCDataAccessPolicyCacheContainer.getInstance(ctx).get("DocumentSearchKey");
		// Makes a new object on each call. Without a search key in the cache, the key is null.
		return new DataAccessAwareObject(key == null ? null : key.toString());
	}

	/**
	 * The document a data access check is made for.
	 */
	public static class DataAccessAwareObject {
		private final String documentSearchKey;

		DataAccessAwareObject(String documentSearchKey) {
			this.documentSearchKey = documentSearchKey;
		}

		/** The key the document was searched by. */
		public String getDocumentSearchKey() {
			return documentSearchKey;
		}
	}

	/**
	 * Adds the columns to the list.
	 */
	@SuppressWarnings("unchecked")
	public void setColumnsToList(List target, List columns) {
		// A null list adds nothing, and duplicates are kept.
		if (columns != null) {
			target.addAll(columns);
		}
	}

	/**
	 * The organizations whose data the user owns: the user's organization and, with
	 * withEnterprise, its primary enterprise.
	 */
	public Set<String> getUserOrganizations(YFS_User user, boolean withEnterprise) {
		Set<String> orgs = new HashSet<String>();
		if (!YFCObject.isVoid(user.getOrganization_Key())) {
			orgs.add(user.getOrganization_Key());
		}
		// The organization is loaded only when the enterprise is wanted. Example: a user of node
		// N1 under primary enterprise E1 gives {N1, E1} with withEnterprise and {N1} without. Void
		// keys are left out.
		YFS_Organization org = withEnterprise ? user.getOrganization() : null;
		if (org != null && !YFCObject.isVoid(org.getPrimary_Enterprise_Key())) {
			orgs.add(org.getPrimary_Enterprise_Key());
		}
		return orgs;
	}

	/**
	 * Tells whether one of the columns of the entity holds one of the allowed values.
	 */
	public boolean isColumnValueIn(YFCEntity<?> entity, List<String> columns, Set<String> allowed) {
		for (String column : columns) {
			Object v = entity.getColumnValue(column);
			// Values are compared trimmed, so spaces around a stored value do not prevent a match.
			// Null values and an empty column list never match.
			if (v != null && allowed.contains(v.toString().trim())) {
				return true;
			}
		}
		return false;
	}
}
