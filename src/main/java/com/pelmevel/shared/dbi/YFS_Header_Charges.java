package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Header_ChargesDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

import java.util.Set;

/**
 * A row of YFS_HEADER_CHARGES.
 */
public class YFS_Header_Charges extends YFCEntity<YFS_Header_Charges> {

	public YFCEntityDBHome<YFS_Header_Charges, ?> getDBHomeInstance() {
		return YFS_Header_ChargesDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Header_Charges newInstance(YFCDBContext ctx) {
		return YFS_Header_ChargesDBHome.getInstance().newEntityInstance(ctx);
	}

	/**
	 * The XML names of the table's extended columns (EXTN_...); empty when it has none.
	 */
	public static Set getXMLExtendedAttributeNames() {
		// A new entity is made only to read the table's attribute names. The Extn prefix keeps
		// just the extended ones.
		return YFS_Header_ChargesDBHome.getInstance().newEntity().getXMLAttributes("Extn");
	}
}
