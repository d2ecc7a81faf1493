package com.sterlingcommerce.woodstock.util.frame;

import com.pelmevel.yfs.core.YFSSystem;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Named property files: getProperties(name) reads name.properties from the classpath; the
 * database pools' settings are in jdbc.properties. A system property of the same key wins.
 */
public class Manager {

	/**
	 * Each file is loaded once per name and kept for the life of the process. Edits made to a file
	 * after its first load are not seen.
	 */
	private static final Map<String, Properties> FILES = new ConcurrentHashMap<String, Properties>();

	/**
	 * The properties of name.properties, resolved.
	 */
	public static Properties getProperties(String name) {
		// The cached raw properties are never handed out. Each call builds a fresh copy, so a
		// caller may change the result without touching the cache.
		Properties raw = FILES.computeIfAbsent(name, n -> YFSSystem.loadProperties(n + ".properties"));
		Properties p = new Properties();
		for (String key : raw.stringPropertyNames()) {
			// Each key is resolved the same way as in getProperty(name, key), so the copy gives
			// the same value that call would give.
			p.setProperty(key, YFSSystem.resolve(key, raw));
		}
		return p;
	}

	/**
	 * A key of name.properties.
	 */
	public static String getProperty(String name, String key) {
		return YFSSystem.resolve(key, FILES.computeIfAbsent(name, n -> YFSSystem.loadProperties(n + ".properties")));
	}

	/**
	 * A key of name.properties, or the default when it is not set.
	 */
	public static String getStringProperty(String name, String key, String defaultValue) {
		String v = getProperty(name, key);
		return v == null ? defaultValue : v;
	}

	/**
	 * A system setting (yfs.properties).
	 */
	public static String getProperty(String key) {
		return YFSSystem.getProperty(key);
	}

	/**
	 * A database pool setting, such as DEFAULT.url (jdbc.properties).
	 */
	public static String getDBProperty(String key) {
		return getProperty("jdbc", key);
	}

	/**
	 * All database pool settings.
	 */
	public static DBProps getDBProperties() {
		// The result is a copy, so changes to it are not seen by later calls.
		return new DBProps(getProperties("jdbc"));
	}
}
