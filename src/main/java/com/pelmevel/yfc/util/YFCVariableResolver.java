package com.pelmevel.yfc.util;

import com.pelmevel.yfs.core.YFSSystem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves ${name} references in configured strings (such as directories) to the value of the
 * setting of that name (a system property, else yfs.properties), else the environment variable.
 * A reference with no value is left as it is.
 */
public class YFCVariableResolver {

	private static final Pattern VAR = Pattern.compile("\\$\\{([^}]+)\\}");

	/**
	 * The string with its references resolved; null stays null.
	 */
	public static String getResolvedString(String value) {
		// Without "${" there is nothing to resolve, so the value is returned as is, and null stays
		// null.
		if (value == null || value.indexOf("${") < 0) {
			return value;
		}
		Matcher m = VAR.matcher(value);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String name = m.group(1);
			// A setting of the name wins over the environment. The environment is asked only when
			// no setting has the name.
			String r = YFSSystem.getProperty(name);
			if (r == null) {
				r = System.getenv(name);
			}
			// quoteReplacement keeps $ and \ in a value literal. A name with no value puts the
			// reference back unchanged, so "${X}/in" stays "${X}/in".
			m.appendReplacement(sb, Matcher.quoteReplacement(r == null ? m.group() : r));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
