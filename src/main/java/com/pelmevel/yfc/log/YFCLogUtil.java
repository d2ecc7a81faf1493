package com.pelmevel.yfc.log;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCNode;

import org.w3c.dom.Document;

/**
 * Log helpers for code that has no category at hand.
 */
public class YFCLogUtil {

	/**
	 * One category for the root package, so the levels configured for com.pelmevel decide these
	 * checks.
	 */
	private static final YFCLogCategory cat = YFCLogCategory.instance("com.pelmevel");

	/**
	 * Tells whether DEBUG messages are written.
	 */
	public static boolean isDebugEnabled() {
		return cat.isDebugEnabled();
	}

	/**
	 * Tells whether VERBOSE messages are written.
	 */
	public static boolean isVerboseEnabled() {
		return cat.isVerboseEnabled();
	}

	/**
	 * Tells whether timers are written.
	 */
	public static boolean isTimerEnabled() {
		return cat.isVerboseEnabled();
	}

	/**
	 * A value as log text: XML as its serialised form.
	 */
	public static String toString(Object o) {
		// A Document is wrapped to serialise it. null gives "null".
		if (o instanceof YFCNode) {
			return ((YFCNode) o).toString();
		}
		if (o instanceof Document) {
			return new YFCDocument((Document) o).getString();
		}
		return String.valueOf(o);
	}
}
