package com.pelmevel.shared.inv;

import com.pelmevel.shared.dbclasses.YFS_Global_Serial_NumDBHome;
import com.pelmevel.shared.ycp.bct.YCPBarcodeTranslator;
import com.pelmevel.shared.ycp.bct.YCPTableBarcodeTranslator;
import com.pelmevel.yfc.util.YFCException;

/**
 * Gives the inventory module's services. Its barcode translator for the serial sources (SerialNo,
 * SerialTranslator, DummySerialTranslator) reads the barcode as a serial number of
 * YFS_GLOBAL_SERIAL_NUM at the ContextualInfo organization's node.
 */
public class INVFactory {

	/**
	 * Built when the class loads, so getInstance never returns null.
	 */
	private static final INVFactory INSTANCE = new INVFactory();

	/**
	 * One translator, built with the factory, is shared by all three serial sources.
	 */
	private final YCPBarcodeTranslator serialTranslator = new YCPTableBarcodeTranslator(
			YFS_Global_Serial_NumDBHome.getInstance(), "SERIAL_NO", "SHIP_NODE", "OrganizationCode",
			"SerialContextualInfo", "GlobalSerialKey", "SerialNo", "ShipNode", "InventoryItemKey");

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
		// Keyed by the cache class name, so every caller in the same transaction shares one cache.
		INVTransactionCache cache = (INVTransactionCache) ctx.getTxnObject(INVTransactionCache.class.getName());
		if (cache == null) {
			cache = new INVTransactionCache();
			// Stored before it is returned, so later calls in this transaction get this same
			// instance.
			ctx.setTxnObject(INVTransactionCache.class.getName(), cache);
		}
		return cache;
	}

	/**
	 * The translator of an inventory barcode source. A source without a translator raises
	 * YCP0048.
	 */
	public YCPBarcodeTranslator getTranslator(String barcodeTranslationSource) {
		if ("SerialNo".equals(barcodeTranslationSource) || "SerialTranslator".equals(barcodeTranslationSource)
				|| "DummySerialTranslator".equals(barcodeTranslationSource)) {
			return serialTranslator;
		}
		// A null source also lands here, because equals is called on the literals.
		throw new YFCException("YCP0048", "No barcode translator for " + barcodeTranslationSource);
	}
}
