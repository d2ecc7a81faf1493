package com.pelmevel.shared.inv;

import com.pelmevel.shared.ycp.bct.YCPBarcodeTranslator;
import com.pelmevel.yfc.util.YFCException;

/**
 * Gives the inventory module's services. The serial number barcode sources need the serial
 * tables, which this installation does not hold, so no serial translator is available.
 */
public class INVFactory {

	private static final INVFactory INSTANCE = new INVFactory();

	/**
	 * The single instance.
	 */
	public static INVFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * The inventory cache of the context's current transaction, made on first use; the context
	 * drops it when the transaction ends.
	 */
	public static INVTransactionCache getCache(com.pelmevel.shared.ycp.YFSContext ctx) {
		INVTransactionCache cache = (INVTransactionCache) ctx.getTxnObject(INVTransactionCache.class.getName());
		if (cache == null) {
			cache = new INVTransactionCache();
			ctx.setTxnObject(INVTransactionCache.class.getName(), cache);
		}
		return cache;
	}

	/**
	 * The translator of an inventory barcode source. A source without a translator raises
	 * YCP0048.
	 */
	public YCPBarcodeTranslator getTranslator(String barcodeTranslationSource) {
		throw new YFCException("YCP0048", "No barcode translator for " + barcodeTranslationSource);
	}
}
