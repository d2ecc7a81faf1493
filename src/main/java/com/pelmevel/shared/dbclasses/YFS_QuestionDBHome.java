/*
 * Single home for YFS_QUESTION rows, created at class initialization and returned by getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Question;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_QUESTION.
 */
public class YFS_QuestionDBHome extends YFCEntityDBHome<YFS_Question, YFS_Question> {

	private static final YFS_QuestionDBHome _instance = new YFS_QuestionDBHome();

	protected YFS_QuestionDBHome() {
		// Binds the base to this table name and the YFS_Question row class.
		super("YFS_QUESTION", YFS_Question.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_QuestionDBHome getInstance() {
		return _instance;
	}
}
