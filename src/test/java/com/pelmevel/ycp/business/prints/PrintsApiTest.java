/*
 * Seeds two devices of node HA_N1 and a print document HA_PACK whose default format is HA_LF0. It
 * also seeds a second format HA_LF1, plus label preferences of HA_PACK for nodes HA_N1 and HA_N2.
 * The tests then call the device, label and print-document APIs by name through TestDB.api, each
 * in its own context that is rolled back and closed afterwards.
 */
package com.pelmevel.ycp.business.prints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The device, label and print document APIs by name. */
class PrintsApiTest {

	/**
	 * This context is replaced before every test, so no test sees another test's writes.
	 */
	YCPContext ctx;

	@BeforeAll
	static void start() throws Exception {
		TestDB.init();
		TestDB.sql("INSERT INTO YFS_DEVICE (DEVICE_KEY, ORGANIZATION_CODE, DEVICE_TYPE, DEVICE_ID) VALUES ('HAD1', 'HA_N1', 'PRINTER', 'HA_PRN1')",
				"INSERT INTO YFS_DEVICE (DEVICE_KEY, ORGANIZATION_CODE, DEVICE_TYPE, DEVICE_ID) VALUES ('HAD2', 'HA_N1', 'SCALE', 'HA_SCL1')",
				"INSERT INTO YFS_PRINT_DOCUMENT (PRINT_DOCUMENT_ID, DEFAULT_LABEL_FORMAT_ID) VALUES ('HA_PACK', 'HA_LF0')",
				"INSERT INTO YFS_LABEL_FORMAT (LABEL_FORMAT_ID, LABEL_FORMAT_FILE) VALUES ('HA_LF0', 'default.lwl')",
				"INSERT INTO YFS_LABEL_FORMAT (LABEL_FORMAT_ID, LABEL_FORMAT_FILE) VALUES ('HA_LF1', 'n1.lwl')",
				"INSERT INTO YFS_LABEL_PREFERENCE (LABEL_PREFERENCE_KEY, PRINT_DOCUMENT_ID, LABEL_FORMAT_ID, NODE) VALUES ('HALP1', 'HA_PACK', 'HA_LF1', 'HA_N1')",
				"INSERT INTO YFS_LABEL_PREFERENCE (LABEL_PREFERENCE_KEY, PRINT_DOCUMENT_ID, LABEL_FORMAT_ID, NODE) VALUES ('HALP2', 'HA_PACK', 'HA_LF0', 'HA_N2')");
	}

	@BeforeEach
	void open() {
		ctx = new YCPContext("test", "test");
	}

	@AfterEach
	void close() throws Exception {
		ctx.rollback();
		ctx.close();
	}

	YFCElement api(String name, String xml) throws Exception {
		// The result is treated as the root of the API's output, and getLabelFormat can return
		// null through it.
		return TestDB.api(ctx, name, xml);
	}

	/** The values of an attribute of the children, in order. */
	static List<String> values(YFCElement list, String attr) {
		// Keeps the children's order, unlike the sorting helper of the productivity tests.
		List<String> l = new ArrayList<String>();
		for (YFCElement c : list.getChildren()) {
			l.add(c.getAttribute(attr));
		}
		return l;
	}

	@Test
	void deviceListHasTheDevicesOfTheOrganization() throws Exception {
		YFCElement out = api("getDeviceList", "<Device OrganizationCode=\"HA_N1\"/>");
		assertEquals("DeviceList", out.getTagName());
		// The list is sorted first because the order the API returns is not asserted.
		assertEquals(List.of("HAD1", "HAD2"), values(out, "DeviceKey").stream().sorted().toList());
	}

	@Test
	void labelFormatAndPrinterOfAPrintDocument() throws Exception {
		// HA_N1's own preference, HA_LF1 with file n1.lwl, is expected to win over the document's
		// default HA_LF0.
		YFCElement format = api("getLabelFormat", "<PrintDocument PrintDocumentId=\"HA_PACK\"><LabelPreference Node=\"HA_N1\"/></PrintDocument>");
		assertEquals("HA_LF1 n1.lwl", format.getAttribute("LabelFormatId") + " " + format.getAttribute("LabelFormatFile"));
		// An unknown print document yields null rather than an error.
		assertNull(api("getLabelFormat", "<PrintDocument PrintDocumentId=\"HA_NONE\"/>"));
		// The printer is found by its device id within the organization, and an unknown id fails
		// with YCP0191.
		YFCElement printer = api("getPrinter", "<PrintDocument OrganizationCode=\"HA_N1\" PrinterId=\"HA_PRN1\"/>");
		assertEquals("HAD1", printer.getAttribute("DeviceKey"));
		YFCException e = assertThrows(YFCException.class, () -> api("getPrinter", "<PrintDocument OrganizationCode=\"HA_N1\" PrinterId=\"HA_NONE\"/>"));
		assertEquals("YCP0191", e.getErrorCode());
	}

	@Test
	void labelPreferenceListHasThePreferencesOfTheDocument() throws Exception {
		YFCElement out = api("getLabelPreferenceList", "<LabelPreference PrintDocumentId=\"HA_PACK\"/>");
		assertEquals(List.of("HALP1", "HALP2"), values(out, "LabelPreferenceKey").stream().sorted().toList());
	}

	@Test
	void manageLabelPreferenceCreatesAndWrapsErrors() throws Exception {
		// No key is given, so the key created for the new preference is read from the reply and
		// used to find the stored row.
		YFCElement out = api("manageLabelPreference", "<LabelPreference PrintDocumentId=\"HA_SHIP\" LabelFormatId=\"HA_LF1\" Node=\"HA_N1\"/>");
		assertEquals("[HA_LF1]", TestDB.column(ctx, "SELECT LABEL_FORMAT_ID FROM YFS_LABEL_PREFERENCE WHERE PRINT_DOCUMENT_ID = 'HA_SHIP' AND LABEL_PREFERENCE_KEY = '"
				+ out.getAttribute("LabelPreferenceKey") + "'").toString());
		// Deleting a preference key that does not exist is expected to fail with YFC0006.
		YFCException e = assertThrows(YFCException.class, () -> api("manageLabelPreference", "<LabelPreference LabelPreferenceKey=\"HA_NONE\" Operation=\"Delete\"/>"));
		assertEquals("YFC0006", e.getErrorCode());
	}

	@Test
	void printDocumentListHasTheDocument() throws Exception {
		YFCElement out = api("getPrintDocumentList", "<PrintDocument PrintDocumentId=\"HA_PACK\"/>");
		// HA_PACK is listed once, with its default label format.
		assertEquals(List.of("HA_LF0"), values(out, "DefaultLabelFormatId"));
	}
}
