/*
 * Ties YFS_ANSWER_OPTION rows to their home singleton and adds no typed column accessors beyond
 * the inherited ones.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Answer_OptionDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_ANSWER_OPTION.
 */
public class YFS_Answer_Option extends YFCEntity<YFS_Answer_Option> {

	public YFCEntityDBHome<YFS_Answer_Option, ?> getDBHomeInstance() {
		return YFS_Answer_OptionDBHome.getInstance();
	}
}
