package com.pelmevel.yfs.common;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSEnvironment;

/**
 * Finds the user exit implemented for a key: the class named by the setting of that key
 * (for example yfs.ue.massageApiOutputBeforeReturning.class), or by the same key prefixed with
 * the enterprise code when one is set for it.
 */
public class YFSUserExitHelper {

	/**
	 * A new instance of the user exit class set for the key, or null when none is set.
	 */
	public static Object getUserExit(YFSEnvironment env, String enterpriseCode, String key) {
		String className = null;
		if (!YFCObject.isVoid(enterpriseCode)) {
			// The enterprise's own setting is looked up first, under the key prefixed with
			// "<enterpriseCode>.".
			className = YFSSystem.getProperty(enterpriseCode + "." + key);
		}
		// Falls back to the plain key also when the enterprise setting exists but is void.
		if (YFCObject.isVoid(className)) {
			className = YFSSystem.getProperty(key);
		}
		if (YFCObject.isVoid(className)) {
			return null;
		}
		try {
			// Surrounding spaces in the setting are tolerated. The class needs an accessible
			// no-argument constructor, and every call makes a new instance. Failures raise
			// YFS10310.
			return Class.forName(className.trim()).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			YFCException ex = new YFCException(e, "YFS10310", "Cannot create the user exit " + className);
			ex.setAttribute("UserExit", key);
			throw ex;
		}
	}
}
