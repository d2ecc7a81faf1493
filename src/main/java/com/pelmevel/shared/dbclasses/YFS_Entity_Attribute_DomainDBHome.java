/*
 * Pairs the YFS_ENTITY_ATTRIBUTE_DOMAIN table with its entity class via the base home and exposes
 * one eagerly built home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Entity_Attribute_Domain;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_ENTITY_ATTRIBUTE_DOMAIN.
 */
public class YFS_Entity_Attribute_DomainDBHome extends YFCEntityDBHome<YFS_Entity_Attribute_Domain, YFS_Entity_Attribute_Domain> {

	/**
	 * Set during class initialization, so it exists before any getInstance call returns.
	 */
	private static final YFS_Entity_Attribute_DomainDBHome _instance = new YFS_Entity_Attribute_DomainDBHome();

	protected YFS_Entity_Attribute_DomainDBHome() {
		super("YFS_ENTITY_ATTRIBUTE_DOMAIN", YFS_Entity_Attribute_Domain.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Entity_Attribute_DomainDBHome getInstance() {
		return _instance;
	}
}
