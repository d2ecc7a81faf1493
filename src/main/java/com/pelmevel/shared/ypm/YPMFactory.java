package com.pelmevel.shared.ypm;

import com.pelmevel.shared.ycp.YFSContext;

/**
 * Gives the pricing module's objects.
 */
public class YPMFactory {

	private static final YPMFactory INSTANCE = new YPMFactory();

	/**
	 * The single instance.
	 */
	public static YPMFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * The pricing cache of the context's current transaction, made on first use; the context
	 * drops it when the transaction ends.
	 */
	public YPMTransactionCache getCache(YFSContext ctx) {
		YPMTransactionCache cache = (YPMTransactionCache) ctx.getTxnObject(YPMTransactionCache.class.getName());
		// The first request in a transaction stores a new cache under the class name. Later
		// requests get the same object, so flags set in it hold for the whole transaction.
		if (cache == null) {
			cache = new YPMTransactionCache();
			ctx.setTxnObject(YPMTransactionCache.class.getName(), cache);
		}
		return cache;
	}
}
