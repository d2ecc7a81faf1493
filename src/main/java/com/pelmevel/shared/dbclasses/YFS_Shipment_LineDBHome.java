/*
 * Pairs the YFS_SHIPMENT_LINE table with the YFS_Shipment_Line class and exposes one shared home
 * via getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_SHIPMENT_LINE.
 */
public class YFS_Shipment_LineDBHome extends YFCEntityDBHome<YFS_Shipment_Line, YFS_Shipment_Line> {

	private static final YFS_Shipment_LineDBHome _instance = new YFS_Shipment_LineDBHome();

	protected YFS_Shipment_LineDBHome() {
		super("YFS_SHIPMENT_LINE", YFS_Shipment_Line.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Shipment_LineDBHome getInstance() {
		// Returns the eagerly built object; no lazy creation or locking takes place.
		return _instance;
	}
}
