/*
 * Binds the YFS_QUESTION row type to its DB home singleton and adds no column accessors.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_QuestionDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_QUESTION.
 */
public class YFS_Question extends YFCEntity<YFS_Question> {

	public YFCEntityDBHome<YFS_Question, ?> getDBHomeInstance() {
		return YFS_QuestionDBHome.getInstance();
	}
}
