package com.pelmevel.ycp.em.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The task status moves allowed: 1100 open, 1200 suggested/accepted, 1300 in progress, 2000
 * completed, 9000 cancelled. Completed and cancelled tasks move no more; a new task (no status)
 * may take any status.
 */
public class YCPTaskStatusTransition {

	private static final Map<String, Set<String>> ALLOWED = new HashMap<String, Set<String>>();

	static {
		allow("1100", "1200", "1300", "2000", "9000");
		allow("1200", "1100", "1200", "1300", "2000", "9000");
		allow("1300", "1100", "1300", "2000", "9000");
		// The empty sets mean a completed or cancelled task can make no move, not even to its own
		// status.
		allow("2000");
		allow("9000");
	}

	private static void allow(String from, String... to) {
		Set<String> s = new HashSet<String>();
		for (String t : to) {
			s.add(t);
		}
		ALLOWED.put(from, s);
	}

	/**
	 * True when a task in status sFrom may be moved to sTo.
	 */
	public static boolean isStatusTransitionAllowed(String sFrom, String sTo) {
		// A null or blank status is a new task.
		if (sFrom == null || sFrom.trim().length() == 0) {
			return true;
		}
		// Both codes are trimmed, so padded values match. An unknown from-status or a null target
		// is refused.
		Set<String> s = ALLOWED.get(sFrom.trim());
		return s != null && sTo != null && s.contains(sTo.trim());
	}
}
