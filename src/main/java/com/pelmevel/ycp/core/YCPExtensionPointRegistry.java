package com.pelmevel.ycp.core;

import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The extension points and the extensions registered at them. Invoking a point calls its
 * extensions in the order they were registered; a point nobody registered does nothing. Filters
 * can switch extensions off while they are in place.
 */
public class YCPExtensionPointRegistry {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPExtensionPointRegistry.class);
	private static final YCPExtensionPointRegistry INSTANCE = new YCPExtensionPointRegistry();

	/**
	 * Per-point lists are copy-on-write, so invoking while another thread registers walks a
	 * snapshot. The filters map relies on its own lock instead.
	 */
	private final Map<String, List<YCPExtension>> extensions = new ConcurrentHashMap<String, List<YCPExtension>>();
	/**
	 * Filters are consulted in insertion order, and putting a filter under an existing ID replaces
	 * the old one.
	 */
	private final Map<String, EPFilter> filters = new LinkedHashMap<String, EPFilter>();

	/**
	 * Tells whether an extension may run at a point while the filter is in place.
	 */
	public abstract static class EPFilter {
		/**
		 * True when the extension may run.
		 */
		public abstract boolean isExtensionEnabled(String extensionPoint, YCPExtension extension);
	}

	/**
	 * The single registry.
	 */
	public static YCPExtensionPointRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * Registers an extension at a point.
	 */
	public void registerExtension(String extensionPoint, YCPExtension extension) {
		// computeIfAbsent creates each list once even under concurrent registration. Registering
		// the same extension twice makes it run twice.
		extensions.computeIfAbsent(extensionPoint, k -> new CopyOnWriteArrayList<YCPExtension>()).add(extension);
	}

	/**
	 * The extensions registered at a point.
	 */
	public List<YCPExtension> getExtensions(String extensionPoint) {
		List<YCPExtension> l = extensions.get(extensionPoint);
		// For an unknown point a new empty list is returned, and adding to it registers nothing.
		// For a known point the live list is returned.
		return l == null ? new ArrayList<YCPExtension>() : l;
	}

	/**
	 * Tells whether any extension is registered at the point.
	 */
	public boolean hasExtensions(String extensionPoint) {
		return !getExtensions(extensionPoint).isEmpty();
	}

	/**
	 * Calls the extensions of a point that every filter in place allows.
	 */
	public void invokeExtensions(YFSContext ctx, String extensionPoint, Object context) {
		List<YCPExtension> l = extensions.get(extensionPoint);
		if (l == null) {
			return;
		}
		List<EPFilter> active;
		synchronized (filters) {
			// The filters are copied once under the lock, so filters added or removed while
			// extensions run take effect at the next invoke.
			active = new ArrayList<EPFilter>(filters.values());
		}
		for (YCPExtension ext : l) {
			boolean enabled = true;
			for (EPFilter f : active) {
				// &= does not stop early, so every filter is asked even after one refuses; with no
				// filters, every extension runs.
				enabled &= f.isExtensionEnabled(extensionPoint, ext);
			}
			if (enabled) {
				if (cat.isVerboseEnabled()) {
					cat.verbose("Invoking " + ext.getClass().getName() + " at " + extensionPoint);
				}
				ext.contribute(ctx, extensionPoint, context);
			}
		}
	}

	/**
	 * Puts a filter in place under an ID.
	 */
	public void addExtensionFilter(String id, EPFilter filter) {
		synchronized (filters) {
			filters.put(id, filter);
		}
	}

	/**
	 * Takes the filter with the ID away.
	 */
	public void removeExtensionFilter(String id) {
		synchronized (filters) {
			filters.remove(id);
		}
	}
}
