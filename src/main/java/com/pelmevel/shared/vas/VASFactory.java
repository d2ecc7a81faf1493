package com.pelmevel.shared.vas;

import com.pelmevel.shared.ycp.bct.YCPBarcodeTranslator;
import com.pelmevel.yfc.util.YFCException;

/**
 * Gives the value-added services module's services. The work order barcode sources need the
 * work order tables, which this installation does not hold, so no work order translator is
 * available.
 */
public class VASFactory {

	private static final VASFactory INSTANCE = new VASFactory();

	/**
	 * The single instance.
	 */
	public static VASFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * The translator of a work order barcode source. A source without a translator raises
	 * YCP0048.
	 */
	public YCPBarcodeTranslator getTranslator(String barcodeTranslationSource) {
		throw new YFCException("YCP0048", "No barcode translator for " + barcodeTranslationSource);
	}
}
