package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Order_HeaderDBHome;
import com.pelmevel.shared.dbclasses.YFS_Order_LineDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

import java.util.Set;

/**
 * A row of YFS_ORDER_LINE.
 */
public class YFS_Order_Line extends YFCEntity<YFS_Order_Line> {

	/**
	 * Ties this row type to the YFS_ORDER_LINE home.
	 */
	public YFCEntityDBHome<YFS_Order_Line, ?> getDBHomeInstance() {
		return YFS_Order_LineDBHome.getInstance();
	}

	/** LINE_TYPE. */
	public String getLine_Type() {
		return getString("LINE_TYPE");
	}

	/**
	 * The order the line belongs to, or null.
	 */
	public YFS_Order_Header getOrder() {
		// Each call queries the header home again with this line's ORDER_HEADER_KEY, so keep the
		// result rather than calling this in a loop.
		return YFS_Order_HeaderDBHome.getInstance().selectWithPK(getDBContext(), getString("ORDER_HEADER_KEY"));
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Order_Line newInstance(YFCDBContext ctx) {
		return YFS_Order_LineDBHome.getInstance().newEntityInstance(ctx);
	}

	/**
	 * The XML names of the table's extended columns (EXTN_...); empty when it has none.
	 */
	public static Set getXMLExtendedAttributeNames() {
		// Built with no context, unlike newInstance, so this entity serves only to read the column
		// names.
		return YFS_Order_LineDBHome.getInstance().newEntity().getXMLAttributes("Extn");
	}
}
