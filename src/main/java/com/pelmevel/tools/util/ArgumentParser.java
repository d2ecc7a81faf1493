package com.pelmevel.tools.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads command-line options of the form -Name value. An option followed by another option or
 * by nothing gets the value "Y".
 */
public class ArgumentParser {

	private final Map<String, String> options = new LinkedHashMap<String, String>();

	/**
	 * Parses the arguments.
	 */
	public ArgumentParser(String[] args) {
		// Null args give no options. Words that do not follow an option are skipped.
		for (int i = 0; args != null && i < args.length; i++) {
			String a = args[i];
			if (a.startsWith("-") && a.length() > 1) {
				String name = a.substring(1);
				// A value starting with a dash is read as the next option: -Count -5 gives Count=Y
				// and 5=Y.
				if (i + 1 < args.length && !args[i + 1].startsWith("-")) {
					options.put(name, args[++i]);
				} else {
					options.put(name, "Y");
				}
			}
		}
	}

	/**
	 * The options, name (without the dash) to value.
	 */
	public Map<String, String> getOptions() {
		return options;
	}
}
