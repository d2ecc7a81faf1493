/*
 * Entity for one row of YFS_COMMON_CODE that reads the code value and its short description by
 * column name.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Common_CodeDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_COMMON_CODE.
 */
public class YFS_Common_Code extends YFCEntity<YFS_Common_Code> {

	public YFCEntityDBHome<YFS_Common_Code, ?> getDBHomeInstance() {
		return YFS_Common_CodeDBHome.getInstance();
	}

	/** CODE_SHORT_DESCRIPTION. */
	public String getCode_Short_Description() {
		// This is the short description that goes with the code value read below.
		return getString("CODE_SHORT_DESCRIPTION");
	}

	/** CODE_VALUE. */
	public String getCode_Value() {
		return getString("CODE_VALUE");
	}
}
