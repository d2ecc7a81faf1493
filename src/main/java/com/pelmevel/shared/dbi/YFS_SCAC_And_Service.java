/*
 * Binds the YFS_SCAC_AND_SERVICE row type to its DB home singleton; no column accessors are
 * declared.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_SCAC_And_ServiceDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_SCAC_AND_SERVICE.
 */
public class YFS_SCAC_And_Service extends YFCEntity<YFS_SCAC_And_Service> {

	public YFCEntityDBHome<YFS_SCAC_And_Service, ?> getDBHomeInstance() {
		return YFS_SCAC_And_ServiceDBHome.getInstance();
	}
}
