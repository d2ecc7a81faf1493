/*
 * Entity for one row of YFS_CARRIER_SERVICE_DOW, offering no accessors beyond its home.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Carrier_Service_DowDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_CARRIER_SERVICE_DOW.
 */
public class YFS_Carrier_Service_Dow extends YFCEntity<YFS_Carrier_Service_Dow> {

	public YFCEntityDBHome<YFS_Carrier_Service_Dow, ?> getDBHomeInstance() {
		return YFS_Carrier_Service_DowDBHome.getInstance();
	}
}
