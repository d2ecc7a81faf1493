/*
 * One shared home for YFS_BARCODE_TRANSLATION, pairing it with the YFS_BarCode_Translation entity
 * class.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_BarCode_Translation;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_BARCODE_TRANSLATION.
 */
public class YFS_BarCode_TranslationDBHome extends YFCEntityDBHome<YFS_BarCode_Translation, YFS_BarCode_Translation> {

	/**
	 * Built once when the class initializes; getInstance returns it to every caller.
	 */
	private static final YFS_BarCode_TranslationDBHome _instance = new YFS_BarCode_TranslationDBHome();

	protected YFS_BarCode_TranslationDBHome() {
		super("YFS_BARCODE_TRANSLATION", YFS_BarCode_Translation.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_BarCode_TranslationDBHome getInstance() {
		return _instance;
	}
}
