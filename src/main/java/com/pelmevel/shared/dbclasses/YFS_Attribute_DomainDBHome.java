/*
 * Shared home for YFS_ATTRIBUTE_DOMAIN, created once when the class initializes.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Attribute_Domain;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.ysc.customdb.YFS_Attribute_DomainImpl;

/**
 * The home of YFS_ATTRIBUTE_DOMAIN.
 */
public class YFS_Attribute_DomainDBHome extends YFCEntityDBHome<YFS_Attribute_Domain, YFS_Attribute_Domain> {

	private static final YFS_Attribute_DomainDBHome _instance = new YFS_Attribute_DomainDBHome();

	protected YFS_Attribute_DomainDBHome() {
		// The entity class given is the customdb implementation rather than the
		// YFS_Attribute_Domain type in the generics.
		super("YFS_ATTRIBUTE_DOMAIN", YFS_Attribute_DomainImpl.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Attribute_DomainDBHome getInstance() {
		return _instance;
	}
}
