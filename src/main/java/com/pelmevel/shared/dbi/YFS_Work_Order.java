/*
 * Wraps a YFS_WORK_ORDER row: each getter reads one column as text by its column name through the
 * inherited getString, and the two static helpers reach the table code and new rows through the
 * same work-order DB home.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Work_OrderDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_WORK_ORDER.
 */
public class YFS_Work_Order extends YFCEntity<YFS_Work_Order> {

	/**
	 * Supplies the DB home of this entity type; getTableCode and newInstance below ask the same
	 * home.
	 */
	public YFCEntityDBHome<YFS_Work_Order, ?> getDBHomeInstance() {
		return YFS_Work_OrderDBHome.getInstance();
	}

	/** WORK_ORDER_KEY. */
	public String getWork_Order_Key() {
		return getString("WORK_ORDER_KEY");
	}

	/** WORK_ORDER_NO. */
	public String getWork_Order_No() {
		return getString("WORK_ORDER_NO");
	}

	/** NODE_KEY. */
	public String getNode_Key() {
		return getString("NODE_KEY");
	}

	/** ENTERPRISE_CODE. */
	public String getEnterprise_Code() {
		return getString("ENTERPRISE_CODE");
	}

	/** ITEM_ID. */
	public String getItem_ID() {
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

	/** SHIPMENT_KEY. */
	public String getShipment_Key() {
		return getString("SHIPMENT_KEY");
	}

	/** LPN_NO. */
	public String getLPN_No() {
		// The column is LPN_NO, and the getter keeps the upper-case LPN in its name.
		return getString("LPN_NO");
	}

	/**
	 * The table code of YFS_WORK_ORDER.
	 */
	public static String getTableCode() {
		// Static, so a caller can get the code without holding a row.
		return YFS_Work_OrderDBHome.getInstance().getTableCode();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Work_Order newInstance(YFCDBContext ctx) {
		// The row comes from the home's newEntityInstance in the given context rather than from a
		// constructor of this class.
		return YFS_Work_OrderDBHome.getInstance().newEntityInstance(ctx);
	}
}
