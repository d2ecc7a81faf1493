/*
 * Ties YFS_CUSTOMER_SCH_PREFERENCE rows to their DB home. Column access is left entirely to the
 * inherited YFCEntity methods.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Customer_Sch_PreferenceDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_CUSTOMER_SCH_PREFERENCE.
 */
public class YFS_Customer_Sch_Preference extends YFCEntity<YFS_Customer_Sch_Preference> {

	public YFCEntityDBHome<YFS_Customer_Sch_Preference, ?> getDBHomeInstance() {
		return YFS_Customer_Sch_PreferenceDBHome.getInstance();
	}
}
