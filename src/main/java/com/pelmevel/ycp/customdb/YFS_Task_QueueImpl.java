package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Task_Queue;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The task queue bean: the record a task works on is found, from the queue's data type (a key
 * name) and data key, by the selector registered for that key name.
 */
public class YFS_Task_QueueImpl extends YFS_Task_Queue {

	/**
	 * Both maps are keyed by key name, not table code. Registering the same key name again
	 * replaces its selector and its table code.
	 */
	private static final Map<String, DBObjectSelector> selectors = new ConcurrentHashMap<String, DBObjectSelector>();
	private static final Map<String, String> tableCodes = new ConcurrentHashMap<String, String>();

	/**
	 * Reads the record of a data key.
	 */
	public interface DBObjectSelector {

		/** The record of the key, or null. */
		YFCEntity select(YFSContext ctx, String dataKey);
	}

	/**
	 * Registers the selector of the records of a table, whose keys are named keyName.
	 */
	public static void registerSelector(String tableCode, String keyName, DBObjectSelector selector) {
		selectors.put(keyName, selector);
		tableCodes.put(keyName, tableCode);
	}

	/**
	 * The table code of the records whose keys are named keyName, or null.
	 */
	public static String getTableCode(String keyName) {
		return tableCodes.get(keyName);
	}

	/**
	 * The record the task works on; null when no selector is registered for its data type.
	 */
	public YFCEntity getDataObject() {
		// DATA_TYPE must hold the key name given at registration. E.g. registerSelector("T1",
		// "K1", s) is found for DATA_TYPE K1.
		DBObjectSelector s = selectors.get(getXMLValue("DATA_TYPE"));
		// The selector reads with this row's own DB context.
		return s == null ? null : s.select((YFSContext) getDBContext(), getXMLValue("DATA_KEY"));
	}
}
