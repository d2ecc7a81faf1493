/*
 * Entity for one row of YFS_CARRIER_ADAPTER_IMPL; it adds nothing beyond the required home link.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Carrier_Adapter_ImplDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_CARRIER_ADAPTER_IMPL.
 */
public class YFS_Carrier_Adapter_Impl extends YFCEntity<YFS_Carrier_Adapter_Impl> {

	public YFCEntityDBHome<YFS_Carrier_Adapter_Impl, ?> getDBHomeInstance() {
		return YFS_Carrier_Adapter_ImplDBHome.getInstance();
	}
}
