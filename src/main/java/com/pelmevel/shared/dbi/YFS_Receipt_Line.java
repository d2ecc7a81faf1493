/*
 * Wraps a YFS_RECEIPT_LINE row. It reads order, shipment, item, tracking and quantity columns by
 * name, and resolves two parents by primary key: the receipt header and the shipment container.
 * Both lookups skip the select when the stored key is blank and run a fresh query on every call,
 * since nothing is cached.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Receipt_HeaderDBHome;
import com.pelmevel.shared.dbclasses.YFS_Receipt_LineDBHome;
import com.pelmevel.shared.dbclasses.YFS_Shipment_ContainerDBHome;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_RECEIPT_LINE.
 */
public class YFS_Receipt_Line extends YFCEntity<YFS_Receipt_Line> {

	public YFCEntityDBHome<YFS_Receipt_Line, ?> getDBHomeInstance() {
		return YFS_Receipt_LineDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Receipt_Line newInstance(YFCDBContext ctx) {
		return YFS_Receipt_LineDBHome.getInstance().newEntityInstance(ctx);
	}

	/** RELEASE_NO. */
	public String getRelease_No() {
		return getString("RELEASE_NO");
	}

	/** PRIME_LINE_NO. */
	public String getPrime_Line_No() {
		return getString("PRIME_LINE_NO");
	}

	/** SUB_LINE_NO. */
	public String getSub_Line_No() {
		return getString("SUB_LINE_NO");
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

	/** ORDER_LINE_KEY. */
	public String getOrder_Line_Key() {
		return getString("ORDER_LINE_KEY");
	}

	/** SHIPMENT_LINE_KEY. */
	public String getShipment_Line_Key() {
		return getString("SHIPMENT_LINE_KEY");
	}

	/** SHIPMENT_CONTAINER_KEY. */
	public String getShipment_Container_Key() {
		return getString("SHIPMENT_CONTAINER_KEY");
	}

	/** ITEM_ID. */
	public String getItem_Id() {
		return getString("ITEM_ID");
	}

	/** PRODUCT_CLASS. */
	public String getProduct_Class() {
		return getString("PRODUCT_CLASS");
	}

	/** UOM. */
	public String getUom() {
		return getString("UOM");
	}

	/** TAG_NUMBER. */
	public String getTag_Number() {
		return getString("TAG_NUMBER");
	}

	/** SERIAL_NO. */
	public String getSerial_No() {
		return getString("SERIAL_NO");
	}

	/** FIFO_NO. */
	public String getFifo_No() {
		return getString("FIFO_NO");
	}

	/** COUNTRY_OF_ORIGIN. */
	public String getCountry_Of_Origin() {
		return getString("COUNTRY_OF_ORIGIN");
	}

	/** QUANTITY. */
	public double getQuantity() {
		// QUANTITY is read through getDouble, so fractional received quantities come through as a
		// primitive double.
		return getDouble("QUANTITY");
	}

	/** SHIP_BY_DATE. */
	public YTimestamp getShip_By_Date() {
		return getTimestamp("SHIP_BY_DATE");
	}

	/** INSPECTION_DATE. */
	public YTimestamp getInspection_Date() {
		return getTimestamp("INSPECTION_DATE");
	}

	/** The receipt of the line, or null. */
	public YFS_Receipt_Header getReceipt() {
		// RECEIPT_HEADER_KEY has no public getter in this class, so the key is read straight by
		// column name.
		String key = getString("RECEIPT_HEADER_KEY");
		// Null, empty or all-blank keys short-circuit to null without touching the database. For
		// example, a key of three spaces trims to length 0 and returns null. Any other key is
		// passed untrimmed to selectWithPK.
		return key == null || key.trim().length() == 0 ? null : YFS_Receipt_HeaderDBHome.getInstance().selectWithPK(getDBContext(), key);
	}

	/** The container the line was received in, or null. */
	public YFS_Shipment_Container getShipmentContainer() {
		// Uses the public getter rather than the column name, so a change to
		// getShipment_Container_Key also changes what this lookup reads.
		String key = getShipment_Container_Key();
		// Same guard as getReceipt: a key of "   " trims to length 0 and yields null, and any
		// non-blank key triggers a new primary-key select each call.
		return key == null || key.trim().length() == 0 ? null : YFS_Shipment_ContainerDBHome.getInstance().selectWithPK(getDBContext(), key);
	}
}
