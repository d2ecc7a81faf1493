/*
 * Binds YPM_PRICELIST_LINE rows to their DB home and adds no column getters to the inherited
 * entity.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YPM_Pricelist_LineDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YPM_PRICELIST_LINE.
 */
public class YPM_Pricelist_Line extends YFCEntity<YPM_Pricelist_Line> {

	public YFCEntityDBHome<YPM_Pricelist_Line, ?> getDBHomeInstance() {
		return YPM_Pricelist_LineDBHome.getInstance();
	}
}
