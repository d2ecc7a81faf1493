/*
 * Keeps one YFCEntityDBHome for YFS_Validation_Domain, built with the name
 * "YFS_VALIDATION_DOMAIN", and hands it out through getInstance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Validation_Domain;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_VALIDATION_DOMAIN.
 */
public class YFS_Validation_DomainDBHome extends YFCEntityDBHome<YFS_Validation_Domain, YFS_Validation_Domain> {

	/**
	 * Class initialization creates this object once, and each getInstance call returns it.
	 */
	private static final YFS_Validation_DomainDBHome _instance = new YFS_Validation_DomainDBHome();

	protected YFS_Validation_DomainDBHome() {
		super("YFS_VALIDATION_DOMAIN", YFS_Validation_Domain.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Validation_DomainDBHome getInstance() {
		return _instance;
	}
}
