package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Receipt_HeaderDBHome;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_RECEIPT_HEADER.
 */
public class YFS_Receipt_Header extends YFCEntity<YFS_Receipt_Header> {

	public YFCEntityDBHome<YFS_Receipt_Header, ?> getDBHomeInstance() {
		return YFS_Receipt_HeaderDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Receipt_Header newInstance(YFCDBContext ctx) {
		// The home makes the new row in the given context.
		return YFS_Receipt_HeaderDBHome.getInstance().newEntityInstance(ctx);
	}

	/** RECEIPT_HEADER_KEY. */
	public String getReceipt_Header_Key() {
		return getString("RECEIPT_HEADER_KEY");
	}

	/** RECEIPT_NO. */
	public String getReceipt_No() {
		return getString("RECEIPT_NO");
	}

	/** ENTERPRISE_CODE. */
	public String getEnterprise_Code() {
		return getString("ENTERPRISE_CODE");
	}

	/** DOCUMENT_TYPE. */
	public String getDocument_Type() {
		return getString("DOCUMENT_TYPE");
	}

	/** RECEIVINGNODE_KEY. */
	public String getReceivingNode_Key() {
		return getString("RECEIVINGNODE_KEY");
	}

	/**
	 * The receiving node (the ship node whose SHIP_NODE is RECEIVINGNODE_KEY), or null.
	 */
	public YFS_Ship_Node getReceivingNode() {
		// Casts the row's context to YFSContext, so a context of any other class throws
		// ClassCastException. The key is passed on as is, with no check for a blank value.
		return YCPFactory.getInstance().getShipNode((YFSContext) getDBContext(), getReceivingNode_Key());
	}

	/**
	 * The table code of YFS_RECEIPT_HEADER.
	 */
	public static String getTableCode() {
		// The table code comes from the home, not from a fixed string.
		return YFS_Receipt_HeaderDBHome.getInstance().getTableCode();
	}
}
