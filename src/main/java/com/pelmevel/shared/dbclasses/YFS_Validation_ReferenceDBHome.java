/*
 * Supplies the single YFCEntityDBHome for YFS_Validation_Reference, built with the name
 * "YFS_VALIDATION_REFERENCE" and reached through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Validation_Reference;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_VALIDATION_REFERENCE.
 */
public class YFS_Validation_ReferenceDBHome extends YFCEntityDBHome<YFS_Validation_Reference, YFS_Validation_Reference> {

	/**
	 * Built once during class initialization, so every getInstance call returns this same object.
	 */
	private static final YFS_Validation_ReferenceDBHome _instance = new YFS_Validation_ReferenceDBHome();

	protected YFS_Validation_ReferenceDBHome() {
		super("YFS_VALIDATION_REFERENCE", YFS_Validation_Reference.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Validation_ReferenceDBHome getInstance() {
		return _instance;
	}
}
