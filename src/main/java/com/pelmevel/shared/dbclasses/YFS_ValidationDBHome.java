/*
 * Supplies the single YFCEntityDBHome for YFS_Validation, built with the name "YFS_VALIDATION" and
 * returned by getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Validation;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_VALIDATION.
 */
public class YFS_ValidationDBHome extends YFCEntityDBHome<YFS_Validation, YFS_Validation> {

	/**
	 * Created once when the class is initialized and shared by every caller.
	 */
	private static final YFS_ValidationDBHome _instance = new YFS_ValidationDBHome();

	protected YFS_ValidationDBHome() {
		super("YFS_VALIDATION", YFS_Validation.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_ValidationDBHome getInstance() {
		return _instance;
	}
}
