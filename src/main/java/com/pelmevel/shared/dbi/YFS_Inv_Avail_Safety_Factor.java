/*
 * Maps one YFS_INV_AVAIL_SAFETY_FACTOR row, giving its supply type and safety factor percentage.
 * It also looks up the matching supply type record: getInventorySupplyType builds a where clause
 * from the configuration manager for the row's organization, adds the supply type test, and
 * selects one row through the supply type home.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Inv_Avail_Safety_FactorDBHome;
import com.pelmevel.shared.dbclasses.YFS_Inventory_Supply_TypeDBHome;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.common.YCPConfigurationManager;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_INV_AVAIL_SAFETY_FACTOR.
 */
public class YFS_Inv_Avail_Safety_Factor extends YFCEntity<YFS_Inv_Avail_Safety_Factor> {

	public YFCEntityDBHome<YFS_Inv_Avail_Safety_Factor, ?> getDBHomeInstance() {
		return YFS_Inv_Avail_Safety_FactorDBHome.getInstance();
	}

	/** SUPPLY_TYPE. */
	public String getSupply_Type() {
		return getString("SUPPLY_TYPE");
	}

	/** SAFETY_FACTOR_PERCENTAGE. */
	public double getSafety_Factor_Percentage() {
		return getDouble("SAFETY_FACTOR_PERCENTAGE");
	}

	/**
	 * The supply type definition this safety factor is for, seen from the row's organization
	 * (its own or inherited supply types), or null.
	 */
	public YFS_Inventory_Supply_Type getInventorySupplyType() {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		// The cast needs the entity's context to be a YFSContext. The configuration manager's
		// clause selects the supply type rows that ORGANIZATION_CODE can see, and the three nulls
		// leave its other inputs unset.
		qb.appendQueryBuilder(YCPConfigurationManager.getInstance().getWhereClauseForConfigTablesPS((YFSContext) getDBContext(),
				getString("ORGANIZATION_CODE"), null, null, null, YFS_Inventory_Supply_TypeDBHome.getInstance()));
		// The AND joins the supply type test to the organization clause, so only rows for this
		// row's own supply type match.
		qb.appendAND().appendString("SUPPLY_TYPE", "=", getSupply_Type());
		return YFS_Inventory_Supply_TypeDBHome.getInstance().selectWithWhere(getDBContext(), qb);
	}
}
