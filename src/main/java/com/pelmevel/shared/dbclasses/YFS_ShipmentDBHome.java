/*
 * Connects the YFS_SHIPMENT table with the YFS_Shipment class and keeps one eagerly created home
 * for callers.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_SHIPMENT.
 */
public class YFS_ShipmentDBHome extends YFCEntityDBHome<YFS_Shipment, YFS_Shipment> {

	/**
	 * Created at class initialization, before getInstance can first run.
	 */
	private static final YFS_ShipmentDBHome _instance = new YFS_ShipmentDBHome();

	protected YFS_ShipmentDBHome() {
		super("YFS_SHIPMENT", YFS_Shipment.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_ShipmentDBHome getInstance() {
		return _instance;
	}
}
