package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Res_PoolDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

import java.util.Set;

/**
 * A row of YFS_RES_POOL.
 */
public class YFS_Res_Pool extends YFCEntity<YFS_Res_Pool> {

	/**
	 * The YFS_Res_PoolDBHome instance handles all database access for this row.
	 */
	public YFCEntityDBHome<YFS_Res_Pool, ?> getDBHomeInstance() {
		return YFS_Res_PoolDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Res_Pool newInstance(YFCDBContext ctx) {
		return YFS_Res_PoolDBHome.getInstance().newEntityInstance(ctx);
	}

	/** RESOURCE_POOL_KEY. */
	public String getResource_Pool_Key() {
		return getString("RESOURCE_POOL_KEY");
	}

	/** NODE_KEY. */
	public String getNode_Key() {
		return getString("NODE_KEY");
	}

	/** CAPACITY_UOM. */
	public String getCapacity_Uom() {
		return getString("CAPACITY_UOM");
	}

	/** PURPOSE. */
	public String getPurpose() {
		return getString("PURPOSE");
	}

	/**
	 * The XML names of the table's extended columns (EXTN_...); empty when it has none.
	 */
	public static Set getXMLExtendedAttributeNames() {
		// Each call makes a new entity only to read its attribute names with the "Extn" prefix,
		// then drops it. The raw Set is returned without a type check.
		return YFS_Res_PoolDBHome.getInstance().newEntity().getXMLAttributes("Extn");
	}
}
