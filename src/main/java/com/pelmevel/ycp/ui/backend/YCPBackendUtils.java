package com.pelmevel.ycp.ui.backend;

import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the UI backend knows of the installation: the tables whose extended columns screens
 * show, the applications by short code, and the modules of each application.
 */
public class YCPBackendUtils {

	/**
	 * ConcurrentHashMap rejects null keys and values, so a null name or home throws
	 * NullPointerException.
	 */
	private static final Map<String, YFCEntityDBHome<?, ?>> homes = new ConcurrentHashMap<String, YFCEntityDBHome<?, ?>>();
	private static final Map<String, Set> extendedNames = new ConcurrentHashMap<String, Set>();
	private static final Map<String, String> apps = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> modules = new ConcurrentHashMap<String, String>();

	/**
	 * Registers a table under a name with its DB home and the XML names of its extended columns
	 * (null for none).
	 */
	public static void registerExtendedTable(String name, YFCEntityDBHome<?, ?> home, Set extendedAttributeNames) {
		// Registering a name again replaces its home and its extended names.
		homes.put(name, home);
		// A null set cannot be stored in the map, so "none" is kept as no entry, and the getter
		// then returns null.
		if (extendedAttributeNames != null) {
			// The set is stored as given, so later changes to it by the caller show through the
			// getter.
			extendedNames.put(name, extendedAttributeNames);
		} else {
			extendedNames.remove(name);
		}
	}

	/** The DB home registered under the name, or null. */
	public static YFCEntityDBHome<?, ?> getExtendedTableHome(String name) {
		return homes.get(name);
	}

	/** The XML names of the extended columns of the table registered under the name, or null. */
	public static Set getExtendedAttributeNames(String name) {
		return extendedNames.get(name);
	}

	/**
	 * Registers an application name under its short code.
	 */
	public static void registerApp(String code, String appName) {
		apps.put(code, appName);
	}

	/** The application name of a short code, or null. */
	public static String getAppName(String code) {
		return apps.get(code);
	}

	/**
	 * Registers a module of the application of the short code.
	 */
	public static void registerModule(String appCode, String moduleCode, String moduleName) {
		// The key joins both codes with a slash, for example app "A" and module "B" give "A/B";
		// the getter must build the same key.
		modules.put(appCode + "/" + moduleCode, moduleName);
	}

	/** The name of a module of an application, or null. */
	public static String getModuleName(String appCode, String moduleCode) {
		return modules.get(appCode + "/" + moduleCode);
	}
}
