package com.pelmevel.shared.ysc.changedata;

import com.pelmevel.shared.ycp.YFSContext;

import java.util.HashMap;
import java.util.Map;

/**
 * The change project and change request a context works in, kept as its user objects
 * ChangeProjectKey and ChangeRequestKey.
 */
public class YSCContextUtils {

	private static final String CHANGE_PROJECT_KEY = "ChangeProjectKey";
	private static final String CHANGE_REQUEST_KEY = "ChangeRequestKey";

	/** The change project key of the context, or null. */
	public static String getChangeProjectKey(YFSContext ctx) {
		return (String) ctx.getUserObject(CHANGE_PROJECT_KEY);
	}

	/** The change request key of the context, or null. */
	public static String getChangeRequestKey(YFSContext ctx) {
		return (String) ctx.getUserObject(CHANGE_REQUEST_KEY);
	}

	/**
	 * Sets the change project and change request keys on the context; returns the former ones
	 * (keys ChangeProjectKey and ChangeRequestKey) to set back later.
	 */
	public static Map<String, String> setAppContextKeysOnContext(YFSContext ctx, String sChangeProjectKey, String sChangeRequestKey) {
		// A key that was not set before is stored as null in the returned map.
		Map<String, String> old = new HashMap<String, String>();
		old.put(CHANGE_PROJECT_KEY, getChangeProjectKey(ctx));
		old.put(CHANGE_REQUEST_KEY, getChangeRequestKey(ctx));
		// The new keys are set only after the old ones are recorded, so the returned map holds the
		// earlier values.
		ctx.setUserObject(CHANGE_PROJECT_KEY, sChangeProjectKey);
		ctx.setUserObject(CHANGE_REQUEST_KEY, sChangeRequestKey);
		return old;
	}
}
