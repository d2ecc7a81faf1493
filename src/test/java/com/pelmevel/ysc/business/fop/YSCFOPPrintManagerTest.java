/*
 * Calls the generatePDFPrint service with an XSL-FO stylesheet and an input XML, then reads the
 * PDF bytes the service left on the context. The check is only that the output starts with the PDF
 * header and is longer than 500 bytes.
 */
package com.pelmevel.ysc.business.fop;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The PDF print service renders the input XML through its stylesheet into a PDF.
 */
class YSCFOPPrintManagerTest {

	@Test
	void rendersPdfIntoUserObject() throws Exception {
		TestDB.init();
		// The stylesheet builds one page with a single block holding the d element's Text
		// attribute.
		String xsl = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" xmlns:fo=\"http://www.w3.org/1999/XSL/Format\">"
				+ "<xsl:template match=\"/\"><fo:root><fo:layout-master-set><fo:simple-page-master master-name=\"p\"><fo:region-body/></fo:simple-page-master></fo:layout-master-set>"
				+ "<fo:page-sequence master-reference=\"p\"><fo:flow flow-name=\"xsl-region-body\"><fo:block><xsl:value-of select=\"d/@Text\"/></fo:block></fo:flow></fo:page-sequence></fo:root></xsl:template></xsl:stylesheet>";
		// The service input holds the stylesheet under InputXSL and the data under InputXML.
		YFCDocument in = YFCDocument.parse("<X><InputXSL>" + xsl + "</InputXSL><InputXML><d Text=\"Hello\"/></InputXML></X>");
		YCPContext ctx = new YCPContext("test", "test");
		try {
			YIFClientFactory.getInstance().getLocalApi().invoke(ctx, "generatePDFPrint", in.getDocument());
			// The service leaves its result on the context as a ByteArrayOutputStream under the
			// user object name "Yantra_PDFFile", not in the returned document.
			byte[] pdf = ((ByteArrayOutputStream) ctx.getUserObject("Yantra_PDFFile")).toByteArray();
			// ISO-8859-1 turns each byte into one char, so the first five bytes compare directly
			// with "%PDF".
			assertTrue(new String(pdf, 0, 5, StandardCharsets.ISO_8859_1).startsWith("%PDF"));
			assertTrue(pdf.length > 500);
		} finally {
			ctx.rollback();
			ctx.close();
		}
	}
}
