package com.ibm.sterling;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localized texts: a key of a resource bundle on the classpath (bundle resources/afc is
 * resources/afc.properties), in the default locale.
 */
public class G11N {

	/**
	 * The text of the key in the bundle; the key itself when either is missing.
	 */
	public static String getString(String bundle, String key) {
		try {
			// Bundle names are looked up with dots, as class names are, so resources/afc becomes
			// resources.afc before the lookup.
			return ResourceBundle.getBundle(bundle.replace('/', '.')).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
