/*
 * Binds the table name YFS_ANSWER_OPTION to the entity class YFS_Answer_Option in a single home,
 * which getInstance hands out.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Answer_Option;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ANSWER_OPTION.
 */
public class YFS_Answer_OptionDBHome extends YFCEntityDBHome<YFS_Answer_Option, YFS_Answer_Option> {

	private static final YFS_Answer_OptionDBHome _instance = new YFS_Answer_OptionDBHome();

	protected YFS_Answer_OptionDBHome() {
		super("YFS_ANSWER_OPTION", YFS_Answer_Option.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Answer_OptionDBHome getInstance() {
		// Every call returns this same object, made once at class initialization.
		return _instance;
	}
}
