package com.pelmevel.ycp.ui.backend;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Handlers of master-data names that are not plain entity lists (registered by the module
 * initializers). Each is asked in turn until one claims the name.
 */
public class YCPGenericMasterDataExtensions {

	/**
	 * A handler of master-data names.
	 */
	public interface Extension {

		/**
		 * Appends the master data of the name to eRoot and returns true, or returns false when
		 * the name is not its own.
		 */
		boolean handleTableName(YFSContext ctx, String orgCode, String sName, String xmlName, String sCallingOrgCode, YFCElement eRoot);
	}

	/**
	 * Copy-on-write lets handlers be registered while a request is iterating over them, without
	 * locking the loop.
	 */
	private static final List<Extension> extensions = new CopyOnWriteArrayList<Extension>();

	/**
	 * Registers a handler.
	 */
	public static void addExtension(Extension extension) {
		// Handlers are asked in registration order, so one added earlier takes a name before any
		// later one.
		extensions.add(extension);
	}

	/**
	 * Asks the handlers in registration order; true when one handled the name.
	 */
	public static boolean handleTableName(YFSContext ctx, String orgCode, String sName, String xmlName, String sCallingOrgCode, YFCElement eRoot) {
		for (Extension extension : extensions) {
			// The first handler that returns true ends the search; later handlers are not asked.
			if (extension.handleTableName(ctx, orgCode, sName, xmlName, sCallingOrgCode, eRoot)) {
				return true;
			}
		}
		return false;
	}
}
