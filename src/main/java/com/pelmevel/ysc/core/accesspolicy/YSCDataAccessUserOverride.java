package com.pelmevel.ysc.core.accesspolicy;

import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCAccessPolicyOverrideStruct;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.Map;

/**
 * User override of the data access policy: a user with the override permission may write a row
 * the API input named in its UserOverride element, that is a row whose data security columns
 * hold every value given there (enterprise and customer columns alike).
 */
public class YSCDataAccessUserOverride {

	/**
	 * True when the user may write the entity: see the class comment.
	 */
	public static boolean checkUserOverrideAccessRules(YFSContext oEnv, Entity _Entity, YFCEntity oEntityObject,
			YSCDataAccessPolicyEntityUtil oAccessPolicy, YSCDataAccessPolicyUtil oPolicyUtil) {
		YFS_User oUser = oPolicyUtil.getDataAccessUser(oEnv);
		YSCAccessPolicyOverrideStruct info = oPolicyUtil.getUserOverrideInfo(oEnv, _Entity.getTableName());
		// All three are required: a user, override values for this table, and the override
		// permission.
		if (oUser == null || info == null || !oUser.hasOverridePermissions(oEnv)) {
			return false;
		}
		// Both column maps must match, so every value given in either map must equal the row's
		// trimmed column value.
		return matches(oEntityObject, info.entityEnterpriseColumns) && matches(oEntityObject, info.entityCustomerColumns);
	}

	private static boolean matches(YFCEntity<?> entity, Map<String, String> values) {
		for (Map.Entry<String, String> e : values.entrySet()) {
			Object v = entity.getColumnValue(e.getKey());
			// An empty map matches every row.
			if (!YFCObject.equals(v == null ? null : v.toString().trim(), e.getValue())) {
				return false;
			}
		}
		return true;
	}
}
