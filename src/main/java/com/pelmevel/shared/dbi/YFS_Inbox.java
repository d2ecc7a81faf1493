package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_InboxDBHome;
import com.pelmevel.shared.dbclasses.YFS_Order_HeaderDBHome;
import com.pelmevel.shared.dbext.YSCInboxCustomDBUtil;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.ysc.customutil.YSCInboxCustomDBUtilImpl;

/**
 * A row of YFS_INBOX.
 */
public class YFS_Inbox extends YFCEntity<YFS_Inbox> {

	public YFCEntityDBHome<YFS_Inbox, ?> getDBHomeInstance() {
		return YFS_InboxDBHome.getInstance();
	}

	/** The table's code, as entities name their table. */
	public static String getTableCode() {
		// Static, so callers can name the table without holding a row.
		return "YFS_INBOX";
	}

	/** ORDER_HEADER_KEY. */
	public String getOrder_Header_Key() {
		return getString("ORDER_HEADER_KEY");
	}

	/** ENTERPRISE_KEY. */
	public String getEnterprise_Key() {
		return getString("ENTERPRISE_KEY");
	}

	/** BILL_TO_ID. */
	public String getBill_To_Id() {
		return getString("BILL_TO_ID");
	}

	/** The custom methods' implementation. */
	private static final YSCInboxCustomDBUtil customUtil = new YSCInboxCustomDBUtilImpl();

	/** The order of ORDER_HEADER_KEY. */
	public YFS_Order_Header getOrderHeader() {
		// Queries on every call in this row's context; the order is not kept in a field.
		return YFS_Order_HeaderDBHome.getInstance().selectWithPK(getDBContext(), getOrder_Header_Key());
	}

	/** The bill-to customer of the inbox, null when none. */
	public YFS_Customer getBillToCustomer(YFSContext ctx) {
		// Uses the context passed in, not this row's own.
		return customUtil.getBillToCustomer(this, ctx);
	}

	/** SUPPLIER_KEY. */
	public String getSupplier_Key() {
		return getString("SUPPLIER_KEY");
	}

	/** ORDER_NO. */
	public String getOrder_No() {
		return getString("ORDER_NO");
	}

	/** ITEM_ID. */
	public String getItem_Id() {
		return getString("ITEM_ID");
	}

	/** TEAM_CODE. */
	public String getTeam_Code() {
		return getString("TEAM_CODE");
	}
}
