/*
 * Registers YFS_SHIPMENT_CONTAINER with the YFS_Shipment_Container entity class and hands out one
 * shared home object through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Shipment_Container;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_SHIPMENT_CONTAINER.
 */
public class YFS_Shipment_ContainerDBHome extends YFCEntityDBHome<YFS_Shipment_Container, YFS_Shipment_Container> {

	private static final YFS_Shipment_ContainerDBHome _instance = new YFS_Shipment_ContainerDBHome();

	protected YFS_Shipment_ContainerDBHome() {
		// The same class serves as both generic parameters and as the row class passed here.
		super("YFS_SHIPMENT_CONTAINER", YFS_Shipment_Container.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Shipment_ContainerDBHome getInstance() {
		return _instance;
	}
}
