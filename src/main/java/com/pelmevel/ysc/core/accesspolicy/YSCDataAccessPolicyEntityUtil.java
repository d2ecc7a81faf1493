package com.pelmevel.ysc.core.accesspolicy;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.yfc.dblayer.dbi.IAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data access policy of one entity, read off its definition: the columns that carry a data
 * security usage type (ENTERPRISE, BUYER, CUSTOMER, CONTACTID, SELLER, NODE, CATALOG, PRICING,
 * ACCESS_OVERRIDE) decide which role checks apply. Transaction data (table type TRANSACTION) is
 * restricted for remember-me (anonymous) logons. Kept per entity in the context's data access
 * cache.
 */
public class YSCDataAccessPolicyEntityUtil {

	private final Entity entity;
	private final Map<String, List<String>> columnsByUsage = new HashMap<String, List<String>>();

	private YSCDataAccessPolicyEntityUtil(Entity entity) {
		this.entity = entity;
		// Groups column names by usage type in definition order. A type with no columns has no
		// key, which the has checks rely on.
		for (IAttribute a : entity.getDataSecurityColumns()) {
			columnsByUsage.computeIfAbsent(a.getDataSecurityUsageType(), k -> new ArrayList<String>()).add(a.getColumnName());
		}
	}

	/**
	 * The policy of the entity, made once per context.
	 */
	@SuppressWarnings("unchecked")
	public static YSCDataAccessPolicyEntityUtil getInstance(YFSContext env, Entity entity) {
		YSCDataAccessPolicyCacheContainer cache = YSCDataAccessPolicyCacheContainer.getInstance(env);
		// All entity policies of a context share one map under EntityPolicies.
		Map<String, YSCDataAccessPolicyEntityUtil> map = (Map<String, YSCDataAccessPolicyEntityUtil>) cache.get("EntityPolicies");
		if (map == null) {
			map = new HashMap<String, YSCDataAccessPolicyEntityUtil>();
			cache.put("EntityPolicies", map);
		}
		// Keyed by table name, so a policy is built once per table and context. Later Entity
		// objects for the same table reuse the first policy.
		return map.computeIfAbsent(entity.getTableName(), k -> new YSCDataAccessPolicyEntityUtil(entity));
	}

	/**
	 * The columns of a data security usage type (empty when none).
	 */
	public List<String> getColumnsByDSUsageType(String usageType) {
		List<String> l = columnsByUsage.get(usageType);
		// Returns a copy, so callers may change the list without altering the cached policy. An
		// unknown type gives a new empty list.
		return l == null ? new ArrayList<String>() : new ArrayList<String>(l);
	}

	/** The columns matched against the searched document when access is overridden (a copy). */
	public List getColumnsByOverrideDSUsageType() {
		return getColumnsByDSUsageType("ACCESS_OVERRIDE");
	}

	private boolean has(String... usageTypes) {
		for (String u : usageTypes) {
			// True as soon as one of the types has columns. For example, a table with only a
			// CONTACTID column counts as buyer-secured.
			if (columnsByUsage.containsKey(u)) {
				return true;
			}
		}
		return false;
	}

	/** Tells whether any data security column is defined. */
	public boolean isEntityEnabledForDataSecurity() {
		// Any usage type counts, ACCESS_OVERRIDE included.
		return !columnsByUsage.isEmpty();
	}

	/** Tells whether remember-me logons are restricted on the entity: it holds transaction data. */
	public boolean isEntityEnabledForRestrictedDataSecurity() {
		// Depends only on the table type, not on the security columns.
		return "TRANSACTION".equals(entity.getTableType());
	}

	/** Tells whether the entity has catalog organization columns. */
	public boolean isEntityEnabledForCatalogDataSecurity() {
		return has("CATALOG");
	}

	/** Tells whether the entity has pricing organization columns. */
	public boolean isEntityEnabledForPricingDataSecurity() {
		return has("PRICING");
	}

	/** Tells whether the entity has enterprise columns. */
	public boolean isEntityEnabledForEnterpriseDataSecurity() {
		return has("ENTERPRISE");
	}

	/** Tells whether the entity has buyer or customer columns. */
	public boolean isEntityEnabledForBuyerDataSecurity() {
		return has("BUYER", "CUSTOMER", "CONTACTID");
	}

	/** Tells whether the entity has seller columns. */
	public boolean isEntityEnabledForSellerDataSecurity() {
		return has("SELLER");
	}

	/** Tells whether the entity has node columns. */
	public boolean isEntityEnabledForNodeDataSecurity() {
		return has("NODE");
	}

	/** Tells whether the entity has columns for overridden access. */
	public boolean isEntityEnabledForOverrideDataSecurity() {
		return has("ACCESS_OVERRIDE");
	}
}
