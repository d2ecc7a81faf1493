package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Enterprise_Colony_MapDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ENTERPRISE_COLONY_MAP.
 */
public class YFS_Enterprise_Colony_Map extends YFCEntity<YFS_Enterprise_Colony_Map> {

	public YFCEntityDBHome<YFS_Enterprise_Colony_Map, ?> getDBHomeInstance() {
		return YFS_Enterprise_Colony_MapDBHome.getInstance();
	}

	/** COLONY_ID. */
	public String getColony_Id() {
		return getString("COLONY_ID");
	}

	/** ENTERPRISE_CODE. */
	public String getEnterprise_Code() {
		return getString("ENTERPRISE_CODE");
	}
}
