package com.pelmevel.ysc.ep;

import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * Tells whether a document type is a template document: the base document types, four digits
 * such as 0001, are the templates that custom document types (0001.ex) are made from.
 */
public class YSCDocumentParamsEPImpl implements YCPExtension {

	/**
	 * Sets IsTemplateDocument (Y/N) on the DocumentParams element given, from its DocumentType.
	 */
	public void contribute(YFSContext ctx, String extensionPoint, Object context) {
		YFCElement docParams = (YFCElement) context;
		String docType = docParams.getAttribute("DocumentType");
		// matches needs the whole string to fit: 0001 gives Y, while 0001.ex, 001 and a null type
		// give N.
		docParams.setAttribute("IsTemplateDocument", docType != null && docType.matches("\\d{4}") ? "Y" : "N");
	}
}
