package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Tax_BreakupDBHome;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

import java.util.Set;

/**
 * A row of YFS_TAX_BREAKUP.
 */
public class YFS_Tax_Breakup extends YFCEntity<YFS_Tax_Breakup> {

	public YFCEntityDBHome<YFS_Tax_Breakup, ?> getDBHomeInstance() {
		return YFS_Tax_BreakupDBHome.getInstance();
	}

	/**
	 * A new row in the context.
	 */
	public static YFS_Tax_Breakup newInstance(YFCDBContext ctx) {
		return YFS_Tax_BreakupDBHome.getInstance().newEntityInstance(ctx);
	}

	/**
	 * The XML names of the table's extended columns (EXTN_...); empty when it has none.
	 */
	public static Set getXMLExtendedAttributeNames() {
		// An entity made without a context is used only to read its attribute names; the "Extn"
		// prefix selects the extended ones.
		return YFS_Tax_BreakupDBHome.getInstance().newEntity().getXMLAttributes("Extn");
	}
}
