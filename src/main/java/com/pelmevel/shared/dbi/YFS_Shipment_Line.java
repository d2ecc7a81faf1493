/*
 * Wraps one YFS_SHIPMENT_LINE row as a resource-planning request line, reading each value from its
 * named column through the inherited YFCEntity getters. YFS_Shipment.getRequestLines lists these
 * rows by SHIPMENT_KEY, ordered by SHIPMENT_LINE_NO.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Shipment_LineDBHome;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPRequestLine;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_SHIPMENT_LINE.
 */
public class YFS_Shipment_Line extends YFCEntity<YFS_Shipment_Line> implements YSCRPRequestLine {

	public YFCEntityDBHome<YFS_Shipment_Line, ?> getDBHomeInstance() {
		return YFS_Shipment_LineDBHome.getInstance();
	}

	/** SHIPMENT_KEY. */
	public String getShipment_Key() {
		return getString("SHIPMENT_KEY");
	}

	/** ITEM_ID. */
	public String getItem_Id() {
		return getString("ITEM_ID");
	}

	/** UOM. */
	public String getUom() {
		return getString("UOM");
	}

	/** PRODUCT_CLASS. */
	public String getProduct_Class() {
		return getString("PRODUCT_CLASS");
	}

	/** QUANTITY. */
	public double getQuantity() {
		// The quantity comes back as a double, so a fractional value such as 2.5 keeps its
		// fraction.
		return getDouble("QUANTITY");
	}
}
