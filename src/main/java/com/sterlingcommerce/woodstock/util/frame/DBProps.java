package com.sterlingcommerce.woodstock.util.frame;

import java.util.Properties;

/**
 * The database pool settings (pool.driver, pool.url, pool.user, pool.password, pool.schema), as
 * read from jdbc.properties or handed in by an installer.
 */
public class DBProps extends Properties {

	/**
	 * Only the entries are copied; the defaults of the given settings are not.
	 */
	public DBProps(Properties settings) {
		putAll(settings);
	}
}
