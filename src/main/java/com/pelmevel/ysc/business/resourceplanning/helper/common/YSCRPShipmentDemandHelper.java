package com.pelmevel.ysc.business.resourceplanning.helper.common;

import com.pelmevel.shared.dbclasses.YFS_ShipmentDBHome;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The demand helper of shipments (entity name "Shipment"): demands are YFS_SHIPMENT rows.
 */
public class YSCRPShipmentDemandHelper extends YSCRPAbstractDemandHelper {

	/**
	 * Every shipment row the input selects is demand; no status condition is added here.
	 */
	protected YFCEntityDBHome getDBHome() {
		return YFS_ShipmentDBHome.getInstance();
	}
}
