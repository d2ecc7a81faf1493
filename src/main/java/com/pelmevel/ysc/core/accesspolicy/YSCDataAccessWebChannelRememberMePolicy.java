package com.pelmevel.ysc.core.accesspolicy;

import com.pelmevel.shared.dbi.YFS_Charge_Tran_Dist;
import com.pelmevel.shared.dbi.YFS_Charge_Transaction;
import com.pelmevel.shared.dbi.YFS_Credit_Card_Transaction;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Data access rules for remember-me (anonymous) logons: reads on restricted entities are blocked
 * and writes are limited to charge and card transaction tables.
 */
public class YSCDataAccessWebChannelRememberMePolicy {

	private static YFCLogCategory cat = YFCLogCategory
			.instance(YSCDataAccessWebChannelRememberMePolicy.class);

	/**
	 * Create Restricted Data Access Query builder object and add it the main
	 * query builder object. This is applied to Entity for remember-me logon user
	 * [Anonymous user] entries
	 * 
	 * @return true if the restricted filter was added
	 */
	public static boolean addRestrictedFilterToQB(YFSContext oEnv, Entity _Entity, PLTQueryBuilder PLTQry,
			boolean filterAdded, YSCDataAccessPolicyUtil policyUtil) {
		YSCDataAccessPolicyEntityUtil oAccessPolicy = YSCDataAccessPolicyEntityUtil.getInstance(oEnv, _Entity);
		boolean bRestrictedFilterAdded = false;
		if (oAccessPolicy.isEntityEnabledForRestrictedDataSecurity()) {
			// Restricted entities return no records unless the user is a valid
			// act-as user
			if (!(oAccessPolicy.isEntityEnabledForRestrictedDataSecurity() && policyUtil.isValidActAsUser(oEnv))) {
				bRestrictedFilterAdded = true;
				PLTQueryBuilder oRestrictedPLTQuery = new PLTQueryBuilder(false);

				// "1=2" is never true, so the query returns no rows for a restricted entity.
				oRestrictedPLTQuery.append("1=2");

				// The filter is joined into PLTQry; filterAdded tells the util whether earlier
				// filters are already there.
				policyUtil.appendPLTQuery(filterAdded, bRestrictedFilterAdded, false, PLTQry, oRestrictedPLTQuery);
			}
		}

		return bRestrictedFilterAdded;
	}

	/**
	 * Check for Restricted Access for an entity. Only charge and credit card
	 * transaction entities are accessible.
	 * 
	 * @return true if access is granted
	 */
	public static boolean checkRestrictedAccessRules(YFSContext oEnv, Entity _Entity, YFCEntity entityObject,
			YSCDataAccessPolicyEntityUtil oAccessPolicy) {
		// Only these three transaction tables accept writes from a restricted user; every other
		// table is denied.
		if (YFCObject.equals(YFS_Charge_Tran_Dist.getTableCode(), entityObject.getTableName())
				|| YFCObject.equals(YFS_Charge_Transaction.getTableCode(), entityObject.getTableName())
				|| YFCObject.equals(YFS_Credit_Card_Transaction.getTableCode(), entityObject.getTableName())) {
			return true;
		}
		if (cat.isDebugEnabled()) {
			cat.debug("Restricted Data Access: User does not have access to " + _Entity.getXMLName() + " entity");
		}
		return false;
	}

	/**
	 * Add the override data security filter for the entity to the query
	 * builder, if the entity is enabled for it.
	 * 
	 * @return true if a filter was added
	 */
	public static boolean addOverrideFilterToQB(YFSContext oEnv, Entity _Entity, PLTQueryBuilder PLTQry,
			boolean filterAdded, YSCDataAccessPolicyUtil policyUtil) {
		YSCDataAccessPolicyEntityUtil oAccessPolicy = YSCDataAccessPolicyEntityUtil.getInstance(oEnv, _Entity);
		boolean bOverrideFilterAdded = false;
		if (!oAccessPolicy.isEntityEnabledForOverrideDataSecurity())
			return bOverrideFilterAdded;

		// Starts empty, so no override columns are skipped on this call.
		Map _DSOverrideUsageTypeColumnsValidated = new HashMap();
		PLTQueryBuilder oOverridePLTQuery = new PLTQueryBuilder(false);
		bOverrideFilterAdded = addOverrideFilterforEntityToQB(oEnv, _Entity, oOverridePLTQuery,
				_DSOverrideUsageTypeColumnsValidated, policyUtil);
		if (bOverrideFilterAdded)
			policyUtil.appendPLTQuery(filterAdded, bOverrideFilterAdded, false, PLTQry, oOverridePLTQuery);

		return bOverrideFilterAdded;
	}

	/**
	 * Match each override data security column against the document search
	 * key, joined with OR.
	 * 
	 * @return true if a filter was added
	 */
	private static boolean addOverrideFilterforEntityToQB(YFSContext oEnv, Entity _Entity, PLTQueryBuilder PLTQry,
			Map _DSOverrideUsageTypeColumnsValidated, YSCDataAccessPolicyUtil policyUtil) {
		YSCDataAccessPolicyEntityUtil oAccessPolicy = YSCDataAccessPolicyEntityUtil.getInstance(oEnv, _Entity);
		boolean bOverrideFilterAdded = false;
		// Get the Override Data Security Usage type columns from Entity
		List _DSColumns = getOverrideDSColumnsFromEntity(oEnv, oAccessPolicy, _DSOverrideUsageTypeColumnsValidated,
				policyUtil);
		// With no override columns nothing is appended, and false tells the caller that no filter
		// was added.
		if (_DSColumns.size() == 0)
			return bOverrideFilterAdded;

		for (Iterator iter = _DSColumns.iterator(); iter.hasNext();) {
			String sDSColumnName = (String) iter.next();
			// Each column is qualified with table code plus history suffix, for example a table
			// code "X" with suffix "_H" gives "X_H.COL".
			PLTQry.appendString(_Entity.getTableCode() + policyUtil.historyEntity + "." + sDSColumnName, "=",
					policyUtil.getDataAccessAwareObject(oEnv).getDocumentSearchKey());
			bOverrideFilterAdded = true;
			// OR goes only between terms; for 3 columns, c1=k OR c2=k OR c3=k with no trailing OR.
			if (iter.hasNext())
				PLTQry.appendOR();
		}

		return bOverrideFilterAdded;
	}

	/**
	 * Return a list of Columns for overridden data security access usage types
	 * 
	 * @return the override column names not yet validated
	 */
	private static List getOverrideDSColumnsFromEntity(YFSContext env, YSCDataAccessPolicyEntityUtil oAccessPolicy,
			Map _DSUsageTypeColumnsValidated, YSCDataAccessPolicyUtil policyUtil) {
		List _OverrideDSColumns = new ArrayList();
		// Columns already validated under "ACCESS_OVERRIDE" are removed from this list below.
		List _DSOverrideUsageList = oAccessPolicy.getColumnsByOverrideDSUsageType();

		// Skip the columns already validated for the override usage

		if (!YFCObject.isVoid(_DSUsageTypeColumnsValidated.get("ACCESS_OVERRIDE")))
			_DSOverrideUsageList.removeAll((List) _DSUsageTypeColumnsValidated
					.get("ACCESS_OVERRIDE"));
		// The remaining override columns are copied into the new list, which is returned empty
		// when there are none.
		policyUtil.setColumnsToList(_OverrideDSColumns, _DSOverrideUsageList);
		return _OverrideDSColumns;
	}
}
