package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_ShipmentDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_SHIPMENT.
 */
public class YFS_Shipment extends YFCEntity<YFS_Shipment> {

	public YFCEntityDBHome<YFS_Shipment, ?> getDBHomeInstance() {
		return YFS_ShipmentDBHome.getInstance();
	}
}
