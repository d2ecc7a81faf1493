/*
 * Entity for one row of YFS_CHARGE_NAME that reads the charge name column through the inherited
 * string getter.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Charge_NameDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_CHARGE_NAME.
 */
public class YFS_Charge_Name extends YFCEntity<YFS_Charge_Name> {

	public YFCEntityDBHome<YFS_Charge_Name, ?> getDBHomeInstance() {
		return YFS_Charge_NameDBHome.getInstance();
	}

	/** CHARGE_NAME. */
	public String getCharge_Name() {
		return getString("CHARGE_NAME");
	}
}
