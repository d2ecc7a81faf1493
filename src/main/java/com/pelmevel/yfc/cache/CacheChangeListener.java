package com.pelmevel.yfc.cache;

import java.util.EventListener;

/**
 * Told when the rows of a table whose DB home it is registered with change, so that what it
 * keeps from that table can be dropped.
 */
public interface CacheChangeListener extends EventListener {

	/**
	 * Called by the DB home after a row of its table was inserted, updated or deleted.
	 */
	void cacheChanged(CacheChangeEvent oEvent);
}
