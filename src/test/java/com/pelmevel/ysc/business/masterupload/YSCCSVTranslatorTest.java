/*
 * Stores one CSV upload record and calls transformCSVRecord with its job and record keys and job
 * type ITEM. The record is read from YFS_UPLOAD_JOB_RECORD and becomes an Item element with an
 * ItemUOMList. The test also checks that a record key with no stored row is refused with a
 * YFCException.
 */
package com.pelmevel.ysc.business.masterupload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import org.junit.jupiter.api.Test;

/**
 * A stored CSV upload record becomes XML through the flat-file schema of its job type.
 */
class YSCCSVTranslatorTest {

	@Test
	void transformsRecord() throws Exception {
		TestDB.init();
		// Fields after the item fields come in ",UOM" groups: EACH with quantity 1, then CASE with
		// "*".
		TestDB.sql("INSERT INTO YFS_UPLOAD_JOB_RECORD (JOB_RECORD_KEY, JOB_KEY, RECORD_DATA) VALUES ('CSVR1', 'CSVJ1', 'I1,Item One,,UOM,EACH,1,UOM,CASE,*')");
		YCPContext ctx = new YCPContext("test", "test");
		try {
			YFCElement item = YFCDocument.getDocumentFor(YIFClientFactory.getInstance().getLocalApi().invoke(ctx, "transformCSVRecord",
					YFCDocument.parse("<UploadJobRecord JobKey=\"CSVJ1\" JobRecordKey=\"CSVR1\" JobType=\"ITEM\" OrganizationCode=\"CSVORG\"/>").getDocument()))
					.getDocumentElement();
			assertEquals("Item", item.getTagName());
			// OrganizationCode comes from the input element, CSVORG, since the record data does
			// not carry it.
			assertEquals("I1|Item One|CSVORG", item.getAttribute("ItemID") + "|" + item.getAttribute("ShortDescription") + "|" + item.getAttribute("OrganizationCode"));
			// Each ",UOM" starts a child record; "*" sets the field empty.
			StringBuilder uoms = new StringBuilder();
			for (YFCElement u : item.getChildElement("ItemUOMList").getChildren("ItemUOM")) {
				uoms.append(u.getAttribute("UnitOfMeasure")).append('=').append(u.getAttribute("Quantity")).append(';');
			}
			// CASE ends with an empty Quantity because its field was "*".
			assertEquals("EACH=1;CASE=;", uoms.toString());
			// A record key with no stored record is rejected.
			assertThrows(YFCException.class, () -> YIFClientFactory.getInstance().getLocalApi().invoke(ctx, "transformCSVRecord",
					YFCDocument.parse("<UploadJobRecord JobRecordKey=\"CSVNONE\" JobType=\"ITEM\" OrganizationCode=\"CSVORG\"/>").getDocument()));
		} finally {
			ctx.rollback();
			ctx.close();
		}
	}
}
