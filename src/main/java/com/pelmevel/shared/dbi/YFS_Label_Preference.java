/*
 * Represents one YFS_LABEL_PREFERENCE row: it names its DBHome and reads LABEL_FORMAT_ID, the same
 * column name that YFS_Label_Format reads, as a String.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Label_PreferenceDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_LABEL_PREFERENCE.
 */
public class YFS_Label_Preference extends YFCEntity<YFS_Label_Preference> {

	public YFCEntityDBHome<YFS_Label_Preference, ?> getDBHomeInstance() {
		return YFS_Label_PreferenceDBHome.getInstance();
	}

	/** LABEL_FORMAT_ID. */
	public String getLabel_Format_Id() {
		return getString("LABEL_FORMAT_ID");
	}
}
