package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Order_Line_ScheduleDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

import java.util.Set;

/**
 * A row of YFS_ORDER_LINE_SCHEDULE.
 */
public class YFS_Order_Line_Schedule extends YFCEntity<YFS_Order_Line_Schedule> {

	/**
	 * Ties this row type to the YFS_ORDER_LINE_SCHEDULE home.
	 */
	public YFCEntityDBHome<YFS_Order_Line_Schedule, ?> getDBHomeInstance() {
		return YFS_Order_Line_ScheduleDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Order_Line_Schedule newInstance(YFCDBContext ctx) {
		return YFS_Order_Line_ScheduleDBHome.getInstance().newEntityInstance(ctx);
	}

	/**
	 * The XML names of the table's extended columns (EXTN_...); empty when it has none.
	 */
	public static Set getXMLExtendedAttributeNames() {
		// Built with no context, unlike newInstance, so this entity serves only to read the column
		// names.
		return YFS_Order_Line_ScheduleDBHome.getInstance().newEntity().getXMLAttributes("Extn");
	}
}
