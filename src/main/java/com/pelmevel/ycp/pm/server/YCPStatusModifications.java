package com.pelmevel.ycp.pm.server;

import com.pelmevel.yfc.dom.YFCElement;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Status modification hooks: extenders narrowing status lists and giving the allow-value
 * field of a status modification.
 */
public class YCPStatusModifications {

	/**
	 * Copy-on-write: calls walk a snapshot, so registering needs no lock.
	 */
	private static final List<StatModExtender> extenders = new CopyOnWriteArrayList<StatModExtender>();

	/**
	 * A module's part in status modifications.
	 */
	public interface StatModExtender {

		/** Appends conditions (each starting with " AND ") to a status list query of the process type. */
		void appendWCForgetStatusList(String sBaseProcessType, StringBuffer sWhereClause);

		/** The allow-value field for the input, or null when the extender has none. */
		String getAllowValueField(YFCElement rootElem, YFCElement target);
	}

	/**
	 * Registers an extender.
	 */
	public static void addExtender(StatModExtender extender) {
		extenders.add(extender);
	}

	/**
	 * Lets every extender append its conditions for the process type.
	 */
	public static void appendWCForgetStatusList(String sBaseProcessType, StringBuffer sWhereClause) {
		for (StatModExtender e : extenders) {
			// All extenders append to the same buffer, in registration order.
			e.appendWCForgetStatusList(sBaseProcessType, sWhereClause);
		}
	}

	/**
	 * The first allow-value field an extender gives, or null.
	 */
	public static String getAllowValueField(YFCElement rootElem, YFCElement target) {
		for (StatModExtender e : extenders) {
			// The first non-null answer wins and later extenders are not asked. When several
			// answer, registration order decides.
			String s = e.getAllowValueField(rootElem, target);
			if (s != null) {
				return s;
			}
		}
		return null;
	}
}
