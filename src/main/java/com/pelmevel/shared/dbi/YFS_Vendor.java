/*
 * Maps YFS_VENDOR rows to an entity type whose only added method returns the vendor DB home.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_VendorDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_VENDOR.
 */
public class YFS_Vendor extends YFCEntity<YFS_Vendor> {

	public YFCEntityDBHome<YFS_Vendor, ?> getDBHomeInstance() {
		return YFS_VendorDBHome.getInstance();
	}
}
