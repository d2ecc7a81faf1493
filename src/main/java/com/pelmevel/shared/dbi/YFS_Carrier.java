/*
 * Entity for one row of YFS_CARRIER, with only the home link.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_CarrierDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_CARRIER.
 */
public class YFS_Carrier extends YFCEntity<YFS_Carrier> {

	public YFCEntityDBHome<YFS_Carrier, ?> getDBHomeInstance() {
		return YFS_CarrierDBHome.getInstance();
	}
}
