package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Person_Info_HDBHome;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_PERSON_INFO_H: a person info kept in the history table.
 */
public class YFS_Person_Info_H extends YFS_Person_Info {

	/**
	 * Only the home changes; every column and method comes from YFS_Person_Info.
	 */
	public YFCEntityDBHome<YFS_Person_Info, ?> getDBHomeInstance() {
		return YFS_Person_Info_HDBHome.getInstance();
	}
}
