/*
 * Ties YFS_TRANSFORMATION_HEADER_LOCALE to the YFS_Transformation_Header_Locale class and hands
 * out a single shared home through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Transformation_Header_Locale;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_TRANSFORMATION_HEADER_LOCALE.
 */
public class YFS_Transformation_Header_LocaleDBHome extends YFCEntityDBHome<YFS_Transformation_Header_Locale, YFS_Transformation_Header_Locale> {

	/**
	 * Built when the class initializes, so every getInstance call returns this object.
	 */
	private static final YFS_Transformation_Header_LocaleDBHome _instance = new YFS_Transformation_Header_LocaleDBHome();

	protected YFS_Transformation_Header_LocaleDBHome() {
		super("YFS_TRANSFORMATION_HEADER_LOCALE", YFS_Transformation_Header_Locale.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Transformation_Header_LocaleDBHome getInstance() {
		return _instance;
	}
}
