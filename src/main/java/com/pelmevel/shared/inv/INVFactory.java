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
	 * The translator of an inventory barcode source. A source without a translator raises
	 * YCP0048.
	 */
	public YCPBarcodeTranslator getTranslator(String barcodeTranslationSource) {
		throw new YFCException("YCP0048", "No barcode translator for " + barcodeTranslationSource);
	}
}
