/*
 * Exercises the translateBarCode API end to end. A class-wide setup seeds one organization's
 * barcode translation rows, plus the item, alias, serial, container and work order rows those rows
 * resolve to. Each test sends a BarCode document through the local API and reads back its
 * Translations element. Every test gets a fresh context that is rolled back and closed afterwards,
 * while the seeded rows stay for all tests. ExternalTranslator is a service body that echoes what
 * it receives, so a test can see which data and flow key reached it.
 */
package com.pelmevel.ycp.business.barcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/** The translateBarCode API over configured translation sources. */
class YCPTranslateBarCodeTest {

	/** An external translator flow: one Translation echoing the data it was given. */
	public static class ExternalTranslator {
		/**
		 * Builds a fixed one-record reply and sets its Data attribute to the incoming BarCodeData,
		 * a slash, and the FlowKey of the input's BarCodeTranslation child. For example, data C9
		 * arriving under flow key BCF1 yields Data "C9/BCF1", which is the value the
		 * external-source test asserts. The input is expected to carry that BarCodeTranslation
		 * child.
		 */
		public Document translate(YFSEnvironment env, Document doc) {
			YFCElement in = YFCDocument.getDocumentFor(doc).getDocumentElement();
			YFCDocument out = YFCDocument.getDocumentFor("<BarCode><Translations TotalNumberOfRecords=\"1\"><Translation/></Translations></BarCode>");
			out.getDocumentElement().getChildElement("Translations").getChildElement("Translation")
					.setAttribute("Data", in.getAttribute("BarCodeData") + "/" + in.getChildElement("BarCodeTranslation").getAttribute("FlowKey"));
			return out.getDocument();
		}
	}

	/**
	 * Opened before each test and rolled back after it, so whatever the API writes during one test
	 * is gone by the next.
	 */
	YCPContext ctx;

	@BeforeAll
	static void start() throws Exception {
		// Runs once for the whole class, so the inserted rows are shared by every test and are not
		// undone by the per-test rollback.
		TestDB.init();
		TestDB.sql("INSERT INTO YFS_ITEM (ITEM_KEY, ITEM_ID, ORGANIZATION_CODE, UNIT_OF_MEASURE) VALUES ('BCI1', 'BC-I1', 'BCE1', 'EACH')",
				"INSERT INTO YFS_BARCODE_TRANSLATION (BARCODE_TRANSLATION_KEY, ORGANIZATION_CODE, BARCODE_TYPE, BARCODE_TRANSLATION_SOURCE, TRANSLATION_SEQUENCE, VARIABLE_LENGTH_FLAG) VALUES ('BCT1', 'BCE1', 'Item', 'ItemID', 1, 'Y')",
				// The external source comes first: its flow key names a YFS_FLOW row, whose flow name is the service.
				"INSERT INTO YFS_BARCODE_TRANSLATION (BARCODE_TRANSLATION_KEY, ORGANIZATION_CODE, BARCODE_TYPE, BARCODE_TRANSLATION_SOURCE, TRANSLATION_SEQUENCE, VARIABLE_LENGTH_FLAG, FLOW_KEY) VALUES ('BCT2', 'BCE1', 'Case', 'ExternalSource', 1, 'Y', 'BCF1')",
				"INSERT INTO YFS_FLOW (FLOW_KEY, FLOW_NAME) VALUES ('BCF1', 'BarCodeTestExternalTranslator')",
				"INSERT INTO YFS_BARCODE_TRANSLATION (BARCODE_TRANSLATION_KEY, ORGANIZATION_CODE, BARCODE_TYPE, BARCODE_TRANSLATION_SOURCE, TRANSLATION_SEQUENCE, VARIABLE_LENGTH_FLAG) VALUES ('BCT3', 'BCE1', 'Pallet', 'ExternalSource', 1, 'Y')",
				// A flow key that names neither a flow nor a service: the failing call is reported as YCP0173.
				"INSERT INTO YFS_BARCODE_TRANSLATION (BARCODE_TRANSLATION_KEY, ORGANIZATION_CODE, BARCODE_TYPE, BARCODE_TRANSLATION_SOURCE, TRANSLATION_SEQUENCE, VARIABLE_LENGTH_FLAG, FLOW_KEY) VALUES ('BCT4', 'BCE1', 'Tote', 'ExternalSource', 1, 'Y', 'BCNOFLOW')",
				// One type whose sources are of four modules (inventory, catalog, shipping, work orders), tried in this order.
				"INSERT INTO YFS_BARCODE_TRANSLATION (BARCODE_TRANSLATION_KEY, ORGANIZATION_CODE, BARCODE_TYPE, BARCODE_TRANSLATION_SOURCE, TRANSLATION_SEQUENCE, VARIABLE_LENGTH_FLAG, ALIAS_NAME) VALUES "
						+ "('BCT5', 'BCE1', 'Scan', 'SerialNo', 1, 'Y', NULL), ('BCT6', 'BCE1', 'Scan', 'ItemAlias', 2, 'Y', 'UPC'), "
						+ "('BCT7', 'BCE1', 'Scan', 'CartonNo', 3, 'Y', NULL), ('BCT8', 'BCE1', 'Scan', 'WorkOrder', 4, 'Y', NULL)",
				"INSERT INTO YFS_GLOBAL_SERIAL_NUM (GLOBAL_SERIAL_KEY, SERIAL_NO, SHIP_NODE, INVENTORY_ITEM_KEY) VALUES ('BCS1', 'SN-1', 'BCE1', 'BCII1')",
				"INSERT INTO YFS_ITEM_ALIAS (ITEM_ALIAS_KEY, ITEM_KEY, ALIAS_NAME, ALIAS_VALUE) VALUES ('BCA1', 'BCI1', 'UPC', 'UPC-1')",
				"INSERT INTO YFS_SHIPMENT_CONTAINER (SHIPMENT_CONTAINER_KEY, SHIPMENT_KEY, CONTAINER_NO, ENTERPRISE_CODE) VALUES ('BCC1', 'BCSH1', 'CT-1', 'BCE1')",
				"INSERT INTO YFS_WORK_ORDER (WORK_ORDER_KEY, WORK_ORDER_NO, NODE_KEY, ENTERPRISE_CODE) VALUES ('BCW1', 'WO-1', 'BCE1', 'BCE1')");
	}

	@BeforeEach
	void open() {
		ctx = new YCPContext("test", "test");
	}

	/**
	 * Rolling back before closing undoes anything the API wrote within the test.
	 */
	@AfterEach
	void close() throws Exception {
		ctx.rollback();
		ctx.close();
	}

	/**
	 * The organization is always BCE1, matching every seeded translation row. A null type leaves
	 * the BarCodeType attribute out entirely, which the missing-type case relies on. For example,
	 * ("Item", "BC-I1") sends <BarCode BarCodeType="Item" BarCodeData="BC-I1"> with a
	 * ContextualInfo child.
	 */
	YFCElement translate(String type, String data) throws Exception {
		String xml = "<BarCode " + (type == null ? "" : "BarCodeType=\"" + type + "\" ") + "BarCodeData=\"" + data
				+ "\"><ContextualInfo OrganizationCode=\"BCE1\"/></BarCode>";
		Document out = YIFClientFactory.getInstance().getLocalApi().invoke(ctx, "translateBarCode", YFCDocument.getDocumentFor(xml).getDocument());
		return YFCDocument.getDocumentFor(out).getDocumentElement();
	}

	@Test
	void itemIDSourceTranslatesToTheItem() throws Exception {
		// Type Item has the single source ItemID, so one record is expected and the reported
		// source names it.
		YFCElement translations = translate("Item", "BC-I1").getChildElement("Translations");
		assertEquals("1", translations.getAttribute("TotalNumberOfRecords"));
		assertEquals("ItemID", translations.getAttribute("BarCodeTranslationSource"));
		YFCElement item = translations.getChildElement("Translation").getChildElement("ItemContextualInfo");
		assertEquals("BC-I1 BCE1 EACH", item.getAttribute("ItemID") + " " + item.getAttribute("OrganizationCode") + " " + item.getAttribute("UnitOfMeasure"));
		// An unknown item is no translation.
		assertEquals("0", translate("Item", "BC-NONE").getChildElement("Translations").getAttribute("TotalNumberOfRecords"));
		// A request with no BarCodeType attribute is expected to fail with YCP0186 rather than
		// return zero records.
		YFCException e = assertThrows(YFCException.class, () -> translate(null, "BC-I1"));
		assertEquals("YCP0186", e.getErrorCode());
	}

	@Test
	void sourcesOfOtherModulesTranslateTheirNumbers() throws Exception {
		// data, the source that translates it, the translation's element, its attribute and value
		String[][] cases = { { "SN-1", "SerialNo", "SerialContextualInfo", "SerialNo", "SN-1" },
				{ "UPC-1", "ItemAlias", "ItemContextualInfo", "ItemID", "BC-I1" },
				{ "CT-1", "CartonNo", "ContainerContextualInfo", "ContainerNo", "CT-1" },
				{ "WO-1", "WorkOrder", "WorkOrderContextualInfo", "WorkOrderNo", "WO-1" } };
		// Type Scan has four sources with sequences 1 to 4, and each datum exists in only one of
		// their tables, so the reported source shows which one matched. For example, UPC-1 is no
		// serial number but is alias UPC of item BCI1, so it comes back from ItemAlias with ItemID
		// BC-I1.
		for (String[] c : cases) {
			YFCElement translations = translate("Scan", c[0]).getChildElement("Translations");
			assertEquals("1 " + c[1], translations.getAttribute("TotalNumberOfRecords") + " " + translations.getAttribute("BarCodeTranslationSource"));
			assertEquals(c[4], translations.getChildElement("Translation").getChildElement(c[2]).getAttribute(c[3]));
		}
	}

	@Test
	void externalSourceRunsTheFlowOfItsFlowKey() throws Exception {
		// Case's only source is external, with flow key BCF1, whose YFS_FLOW row names the service
		// that should run.
		YFCElement out = translate("Case", "C9");
		YFCElement translations = out.getChildElement("Translations");
		assertEquals("ExternalSource", translations.getAttribute("BarCodeTranslationSource"));
		assertEquals("C9/BCF1", translations.getChildElement("Translation").getAttribute("Data"));
		// The response root is expected to keep the request's type and data.
		assertEquals("Case C9", out.getAttribute("BarCodeType") + " " + out.getAttribute("BarCodeData"));
		// Pallet's external row has no flow key, and Tote's flow key BCNOFLOW has no flow row;
		// both are expected to fail with YCP0173.
		for (String type : new String[] { "Pallet", "Tote" }) {
			YFCException e = assertThrows(YFCException.class, () -> translate(type, "P9"));
			assertEquals("YCP0173", e.getErrorCode(), type);
		}
	}
}
