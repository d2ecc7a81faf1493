/*
 * Entity for one row of YFS_CARRIER_SERVICE_OVERRIDE, declaring only the link to its home class.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Carrier_Service_OverrideDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_CARRIER_SERVICE_OVERRIDE.
 */
public class YFS_Carrier_Service_Override extends YFCEntity<YFS_Carrier_Service_Override> {

	public YFCEntityDBHome<YFS_Carrier_Service_Override, ?> getDBHomeInstance() {
		return YFS_Carrier_Service_OverrideDBHome.getInstance();
	}
}
