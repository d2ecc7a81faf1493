/*
 * Gives a read-only view of a YFS_COMPONENT_ENDPOINT row: the class declares only getters, and
 * each returns one string column through getString.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Component_EndpointDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_COMPONENT_ENDPOINT.
 */
public class YFS_Component_Endpoint extends YFCEntity<YFS_Component_Endpoint> {

	/**
	 * The home returned here maps this row to its table.
	 */
	public YFCEntityDBHome<YFS_Component_Endpoint, ?> getDBHomeInstance() {
		return YFS_Component_EndpointDBHome.getInstance();
	}

	/** CLASS_NAME. */
	public String getClass_Name() {
		return getString("CLASS_NAME");
	}

	/** COMPONENT_ENDPOINT_KEY. */
	public String getComponent_Endpoint_Key() {
		return getString("COMPONENT_ENDPOINT_KEY");
	}

	/** COMPONENT_NAME. */
	public String getComponent_Name() {
		return getString("COMPONENT_NAME");
	}

	/** PURPOSE. */
	public String getPurpose() {
		return getString("PURPOSE");
	}
}
