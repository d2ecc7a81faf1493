package com.pelmevel.shared.ycp.task;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the classes that an application or an activity group plugs into task handling. The
 * setting <code>ycp.task.application.proxy.&lt;ApplicationId&gt;</code> names the application
 * proxy (a void id is WMS), <code>ycp.task.activitygroup.proxy.&lt;ActivityGroupId&gt;</code> the activity-group
 * proxy and <code>ycp.task.systemexit.&lt;ActivityGroupId&gt;</code> the system exit; the
 * settings <code>ycp.task.activitygroup.proxy.default</code> and
 * <code>ycp.task.systemexit.default</code> serve groups without their own. Each lookup returns
 * null when nothing is set. One instance of each class serves all callers.
 */
public class YCPTaskInterfaceHandler {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPTaskInterfaceHandler.class);
	/**
	 * Keyed by class name, not by setting key. Settings that name the same class share one
	 * instance, so these classes must keep no per-group state. Entries are never removed.
	 */
	private static final Map<String, Object> INSTANCES = new ConcurrentHashMap<String, Object>();

	/**
	 * The proxy of the application, or null.
	 */
	public YCPApplicationProxyInterface getApplicationProxyClass(String applicationId) {
		// A void application id means WMS, the default of the task APIs.
		String id = YFCObject.isVoid(applicationId) ? "WMS" : applicationId;
		// A configured class that does not implement the interface fails here with
		// ClassCastException, and its instance stays cached.
		return (YCPApplicationProxyInterface) lookup("ycp.task.application.proxy." + id, null);
	}

	/**
	 * The proxy of the activity group, or null.
	 */
	public YCPActivityGroupProxyInterface getActivityGroupProxyClass(String activityGroupId) {
		return (YCPActivityGroupProxyInterface) lookup("ycp.task.activitygroup.proxy." + activityGroupId,
				"ycp.task.activitygroup.proxy.default");
	}

	/**
	 * The system exit of the activity group, or null.
	 */
	public YCPTaskSystemExitInterface getSystemExitClass(String activityGroupId) {
		return (YCPTaskSystemExitInterface) lookup("ycp.task.systemexit." + activityGroupId, "ycp.task.systemexit.default");
	}

	private Object lookup(String key, String defaultKey) {
		String className = YFSSystem.getProperty(key);
		// Only a void own setting falls back to the default key; application proxies pass no
		// default key.
		if (YFCObject.isVoid(className) && defaultKey != null) {
			className = YFSSystem.getProperty(defaultKey);
		}
		if (YFCObject.isVoid(className)) {
			if (cat.isDebugEnabled()) {
				cat.debug("No class set for " + key);
			}
			return null;
		}
		// Trimmed so that values differing only in surrounding blanks map to one class and one
		// instance.
		final String name = className.trim();
		// ConcurrentHashMap runs the creation at most once per name, even when first calls happen
		// concurrently. A creation that throws stores nothing, so the next call tries again.
		return INSTANCES.computeIfAbsent(name, n -> {
			try {
				// The class needs a no-argument constructor that can be invoked from here. Any
				// reflective failure is rethrown as a YFCException carrying ClassName.
				return Class.forName(n).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				YFCException ex = new YFCException(e);
				ex.setAttribute("ClassName", n);
				throw ex;
			}
		});
	}
}
