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

	/** RELEASE_NO. */
	public String getRelease_No() {
		return getString("RELEASE_NO");
	}

	/** ORDER_NO. */
	public String getOrder_No() {
		return getString("ORDER_NO");
	}

	/** ORDER_HEADER_KEY. */
	public String getOrder_Header_Key() {
		return getString("ORDER_HEADER_KEY");
	}

	/** ORDER_RELEASE_KEY. */
	public String getOrder_Release_Key() {
		return getString("ORDER_RELEASE_KEY");
	}

	/** SCAC. */
	public String getScac() {
		return getString("SCAC");
	}

	/** BOL_NO. */
	public String getBol_No() {
		return getString("BOL_NO");
	}

	/** TRAILER_NO. */
	public String getTrailer_No() {
		return getString("TRAILER_NO");
	}

	/** MANIFEST_NO. */
	public String getManifest_No() {
		return getString("MANIFEST_NO");
	}

	/** SHIPMENT_NO. */
	public String getShipment_No() {
		return getString("SHIPMENT_NO");
	}

	/** SHIPMENT_KEY. */
	public String getShipment_Key() {
		return getString("SHIPMENT_KEY");
	}
}
