package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Order_Kit_LineDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

import java.util.Set;

/**
 * A row of YFS_ORDER_KIT_LINE.
 */
public class YFS_Order_Kit_Line extends YFCEntity<YFS_Order_Kit_Line> {

	/**
	 * Ties this row type to the YFS_ORDER_KIT_LINE home.
	 */
	public YFCEntityDBHome<YFS_Order_Kit_Line, ?> getDBHomeInstance() {
		return YFS_Order_Kit_LineDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Order_Kit_Line newInstance(YFCDBContext ctx) {
		return YFS_Order_Kit_LineDBHome.getInstance().newEntityInstance(ctx);
	}

	/**
	 * The XML names of the table's extended columns (EXTN_...); empty when it has none.
	 */
	public static Set getXMLExtendedAttributeNames() {
		// Built with no context, unlike newInstance, so this entity serves only to read the column
		// names.
		return YFS_Order_Kit_LineDBHome.getInstance().newEntity().getXMLAttributes("Extn");
	}
}
