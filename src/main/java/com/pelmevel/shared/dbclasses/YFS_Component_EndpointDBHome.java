/*
 * Connects the YFS_COMPONENT_ENDPOINT table to the base home and exposes one shared home built at
 * class load.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Component_Endpoint;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.ysc.customdb.YFS_Component_EndpointImpl;

/**
 * The home of YFS_COMPONENT_ENDPOINT.
 */
public class YFS_Component_EndpointDBHome extends YFCEntityDBHome<YFS_Component_Endpoint, YFS_Component_Endpoint> {

	private static final YFS_Component_EndpointDBHome _instance = new YFS_Component_EndpointDBHome();

	protected YFS_Component_EndpointDBHome() {
		// Passes the customdb implementation class, not the YFS_Component_Endpoint type named in
		// the generic parameters.
		super("YFS_COMPONENT_ENDPOINT", YFS_Component_EndpointImpl.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Component_EndpointDBHome getInstance() {
		return _instance;
	}
}
