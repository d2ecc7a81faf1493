/*
 * Entity for one row of YFS_CARRIER_SERVICE that reads its key and its service code through
 * inherited string getters.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Carrier_ServiceDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_CARRIER_SERVICE.
 */
public class YFS_Carrier_Service extends YFCEntity<YFS_Carrier_Service> {

	public YFCEntityDBHome<YFS_Carrier_Service, ?> getDBHomeInstance() {
		return YFS_Carrier_ServiceDBHome.getInstance();
	}

	/** CARRIER_SERVICE_KEY. */
	public String getCarrier_Service_Key() {
		// This is the key column of the row, as opposed to the code below.
		return getString("CARRIER_SERVICE_KEY");
	}

	/** CARRIER_SERVICE_CODE. */
	public String getCarrier_Service_Code() {
		return getString("CARRIER_SERVICE_CODE");
	}
}
