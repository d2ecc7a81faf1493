/*
 * Entity for YPM_PRICELIST_HDR rows, whose class name spells HDR out as Header; its one method
 * returns the header DB home.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YPM_Pricelist_HeaderDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YPM_PRICELIST_HDR.
 */
public class YPM_Pricelist_Header extends YFCEntity<YPM_Pricelist_Header> {

	public YFCEntityDBHome<YPM_Pricelist_Header, ?> getDBHomeInstance() {
		return YPM_Pricelist_HeaderDBHome.getInstance();
	}
}
