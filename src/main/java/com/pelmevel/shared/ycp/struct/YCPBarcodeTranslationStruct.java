package com.pelmevel.shared.ycp.struct;

import com.pelmevel.shared.dbi.YFS_BarCode_Translation;
import com.pelmevel.yfc.dom.YFCDocument;

/**
 * What the before-barcode-translation extension point is handed: the translation source and
 * the input document. An extension that translates the barcode itself marks the request WMS
 * specific and leaves its result here.
 */
public class YCPBarcodeTranslationStruct {

	/**
	 * The setters store the references they are given, without copies, so changes made through the
	 * entity or the document reach the caller's objects.
	 */
	private YFS_BarCode_Translation barcodeTranslation;
	private YFCDocument document;
	/**
	 * False by default, so a struct no extension touched reports that the translation was not
	 * taken over.
	 */
	private boolean wmsSpecific;
	/**
	 * Null until an extension sets it; it only carries a result when getWMSSpecific is true.
	 */
	private YFCDocument barcodeTranslator;

	/**
	 * The translation source being tried.
	 */
	public YFS_BarCode_Translation getBarcodeTranslation() {
		return barcodeTranslation;
	}

	/**
	 * Sets the translation source being tried.
	 */
	public void setBarcodeTranslation(YFS_BarCode_Translation barcodeTranslation) {
		this.barcodeTranslation = barcodeTranslation;
	}

	/**
	 * The translation input document.
	 */
	public YFCDocument getDocument() {
		return document;
	}

	/**
	 * Sets the translation input document.
	 */
	public void setDocument(YFCDocument document) {
		this.document = document;
	}

	/**
	 * Tells whether an extension has taken over the translation.
	 */
	public boolean getWMSSpecific() {
		return wmsSpecific;
	}

	/**
	 * Marks the translation as taken over by an extension.
	 */
	public void setWMSSpecific(boolean wmsSpecific) {
		this.wmsSpecific = wmsSpecific;
	}

	/**
	 * The translation output an extension produced, or null.
	 */
	public YFCDocument getBarcodeTranslator() {
		return barcodeTranslator;
	}

	/**
	 * Sets the translation output produced by an extension.
	 */
	public void setBarcodeTranslator(YFCDocument barcodeTranslator) {
		this.barcodeTranslator = barcodeTranslator;
	}
}
