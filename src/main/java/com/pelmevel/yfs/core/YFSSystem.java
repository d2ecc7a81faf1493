package com.pelmevel.yfs.core;

import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The system settings, read from yfs.properties on the classpath. A system property of the same
 * key wins; ${key} in a value is replaced by that key's value.
 */
public class YFSSystem {

	private static final Pattern VAR = Pattern.compile("\\$\\{([^}]+)\\}");
	/**
	 * Loaded once on first use, so later edits to the file are not seen. System properties are
	 * read on every call.
	 */
	private static Properties props;

	/**
	 * Reads a properties file from the classpath; an absent file gives no properties.
	 */
	public static Properties loadProperties(String resource) {
		Properties p = new Properties();
		// A missing resource gives a null stream and so an empty Properties. The stream is closed
		// by try-with-resources.
		try (InputStream in = YFSSystem.class.getClassLoader().getResourceAsStream(resource)) {
			if (in != null) {
				p.load(in);
			}
		} catch (IOException e) {
			throw new YFCException(e);
		}
		return p;
	}

	/**
	 * Synchronized, so concurrent first calls load the file only once.
	 */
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
	 * The text of a message key in the context's locale: the setting yfs.string.&lt;key&gt; when one
	 * is given, else the key itself.
	 */
	public static String getString(com.pelmevel.yfs.japi.YFSEnvironment env, String key) {
		// A key without a text setting comes back as the key itself. For example, X gives the
		// value of yfs.string.X, else X.
		return getProperty("yfs.string." + key, key);
	}

	/**
	 * The text of a message key in the locale: the setting yfs.string.&lt;key&gt; when one is
	 * given, else the key itself.
	 */
	public static String getString(com.pelmevel.yfc.util.YFCLocale locale, String key) {
		return getProperty("yfs.string." + key, key);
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
		// A system property of the same key overrides the file, and it is read on every call.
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
			// References resolve through getProperty, so a referenced value can contain references
			// of its own. A reference with no value becomes empty. With base=/opt, "${base}/in"
			// gives /opt/in, and "${none}/in" gives /in.
			String r = getProperty(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(r == null ? "" : r));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * The names of the classpath resources in a folder (folder/file.ext), in name order.
	 */
	public static TreeSet<String> getResourceNames(String folder) {
		// A TreeSet sorts by name and keeps a name found in several classpath roots only once.
		TreeSet<String> names = new TreeSet<String>();
		try {
			Enumeration<URL> roots = YFSSystem.class.getClassLoader().getResources(folder);
			while (roots.hasMoreElements()) {
				URL root = roots.nextElement();
				if ("jar".equals(root.getProtocol())) {
					try (JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile()) {
						for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements();) {
							String n = en.nextElement().getName();
							// Every file entry under the folder in the jar is kept, nested ones
							// included. Entries ending in / are folders and are skipped.
							if (n.startsWith(folder + "/") && !n.endsWith("/")) {
								names.add(n);
							}
						}
					}
				} else {
					// toURI needs a file URL. listFiles is null when the path cannot be listed,
					// which gives no names.
					File[] files = new File(root.toURI()).listFiles();
					for (File f : files == null ? new File[0] : files) {
						if (f.isFile()) {
							names.add(folder + "/" + f.getName());
						}
					}
				}
			}
		} catch (Exception e) {
			throw new YFCException(e);
		}
		return names;
	}
}
