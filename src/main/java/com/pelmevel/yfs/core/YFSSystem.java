package com.pelmevel.yfs.core;

import com.pelmevel.yfc.util.YFCException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The system settings, read from yfs.properties on the classpath. A system property of the same
 * key wins; ${key} in a value is replaced by that key's value.
 */
public class YFSSystem {

	private static final Pattern VAR = Pattern.compile("\\$\\{([^}]+)\\}");
	private static Properties props;

	/**
	 * Reads a properties file from the classpath; an absent file gives no properties.
	 */
	public static Properties loadProperties(String resource) {
		Properties p = new Properties();
		try (InputStream in = YFSSystem.class.getClassLoader().getResourceAsStream(resource)) {
			if (in != null) {
				p.load(in);
			}
		} catch (IOException e) {
			throw new YFCException(e);
		}
		return p;
	}

	private static synchronized Properties getProperties() {
		if (props == null) {
			props = loadProperties("yfs.properties");
		}
		return props;
	}

	/**
	 * The value of a setting, or null.
	 */
	public static String getProperty(String key) {
		return resolve(key, getProperties());
	}

	/**
	 * The value of a setting, or the default.
	 */
	public static String getProperty(String key, String defaultValue) {
		String v = getProperty(key);
		return v == null ? defaultValue : v;
	}

	/**
	 * The value of a key: the system property, else the one in the given properties, with
	 * ${key} references resolved.
	 */
	public static String resolve(String key, Properties p) {
		String v = System.getProperty(key);
		if (v == null) {
			v = p.getProperty(key);
		}
		if (v == null || v.indexOf("${") < 0) {
			return v;
		}
		Matcher m = VAR.matcher(v);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String r = getProperty(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(r == null ? "" : r));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
