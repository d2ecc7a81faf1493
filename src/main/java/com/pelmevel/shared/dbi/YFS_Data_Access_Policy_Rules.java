/*
 * Represents a YFS_DATA_ACCESS_POLICY_RULES row and reaches its override rows.
 * getDataAccessPolicyOverrideList builds an equality filter on the rules key and hands it to the
 * override home. The overrides are read from the database on every call and are not cached on the
 * entity.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Data_Access_Policy_RulesDBHome;
import com.pelmevel.shared.dbclasses.YFS_Data_Access_Policy_OverrideDBHome;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

import java.util.List;

/**
 * A row of YFS_DATA_ACCESS_POLICY_RULES.
 */
public class YFS_Data_Access_Policy_Rules extends YFCEntity<YFS_Data_Access_Policy_Rules> {

	public YFCEntityDBHome<YFS_Data_Access_Policy_Rules, ?> getDBHomeInstance() {
		return YFS_Data_Access_Policy_RulesDBHome.getInstance();
	}

	/** DATA_ACCESS_POLICY_RULES_KEY. */
	public String getData_Access_Policy_Rules_Key() {
		return getString("DATA_ACCESS_POLICY_RULES_KEY");
	}

	/** The overrides of the rules (YFS_DATA_ACCESS_POLICY_OVERRIDE rows). */
	public List<YFS_Data_Access_Policy_Override> getDataAccessPolicyOverrideList() {
		// The builder is created without a home, unlike the keyed lookups in the customer classes.
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("DATA_ACCESS_POLICY_RULES_KEY", "=", getData_Access_Policy_Rules_Key());
		// No order column is passed, so the rows come in whatever order listWithWhere yields, and
		// the method returns the list that call produces.
		return YFS_Data_Access_Policy_OverrideDBHome.getInstance().listWithWhere(getDBContext(), qb, 0);
	}
}
