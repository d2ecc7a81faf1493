package com.pelmevel.shared.ycp.bct;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;

/**
 * Translates scanned barcode data into the objects it stands for. The input is a BarCode
 * element (BarCodeData, BarCodeType, MaxTranslations, the BarCodeTranslation source record and
 * ContextualInfo); the output is a BarCode element holding a Translations element with
 * TotalNumberOfRecords and one Translation child per match.
 */
public interface YCPBarcodeTranslator {

	/**
	 * Translates the barcode of the input document.
	 */
	YFCDocument translateBarcode(YFSContext oEnv, YFCDocument inDoc);
}
