/*
 * Ties YFS_CUSTOMER_SLOT_PREFERENCE rows to their DB home. Column access is left entirely to the
 * inherited YFCEntity methods.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Customer_Slot_PreferenceDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_CUSTOMER_SLOT_PREFERENCE.
 */
public class YFS_Customer_Slot_Preference extends YFCEntity<YFS_Customer_Slot_Preference> {

	public YFCEntityDBHome<YFS_Customer_Slot_Preference, ?> getDBHomeInstance() {
		return YFS_Customer_Slot_PreferenceDBHome.getInstance();
	}
}
