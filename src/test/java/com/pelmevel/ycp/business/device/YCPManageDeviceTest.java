/*
 * Drives manageDevice through the local API on a single device, P1 of organization DVN1. After
 * each action it reads back the device's DEVICE_PARAMS_XML column. The PRINTER sub type Z1 is
 * seeded once for the class, and any device row a test creates is rolled back afterwards.
 */
package com.pelmevel.ycp.business.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The manageDevice API, called by name. */
class YCPManageDeviceTest {

	YCPContext ctx;

	@BeforeAll
	static void start() throws Exception {
		TestDB.init();
		TestDB.sql("INSERT INTO YFS_DEVICE_SUB_TYPE (DEVICE_SUB_TYPE_KEY, ORGANIZATION_CODE, DEVICE_TYPE, DEVICE_SUB_TYPE) VALUES ('DVST1', 'DVN1', 'PRINTER', 'Z1')");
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

	/**
	 * Wraps one Device in a Devices root with the given action and sub type. The attributes string
	 * is raw XML placed inside Device, and an empty string sends none.
	 */
	void manage(String action, String subType, String attributes) throws Exception {
		YIFClientFactory.getInstance().getLocalApi().invoke(ctx, "manageDevice", YFCDocument.getDocumentFor("<Devices><Device Action=\"" + action
				+ "\" OrganizationCode=\"DVN1\" DeviceType=\"PRINTER\" DeviceSubType=\"" + subType + "\" DeviceId=\"P1\">" + attributes + "</Device></Devices>").getDocument());
	}

	String params() throws Exception {
		// Joins the column of every matching row with "|", so no row at all yields an empty
		// string, which is how deletion is detected.
		return String.join("|", TestDB.column(ctx, "SELECT DEVICE_PARAMS_XML FROM YFS_DEVICE WHERE ORGANIZATION_CODE = 'DVN1' AND DEVICE_ID = 'P1'"));
	}

	@Test
	void createModifyDelete() throws Exception {
		manage("CREATE", "Z1", "<Attributes><Attribute Name=\"DropDirectory\" Value=\"drop\"/></Attributes>");
		assertTrue(params().contains("Name=\"DropDirectory\""), params());
		// The input gave only Name, yet the stored XML is expected to carry DisplayName with the
		// same value.
		assertTrue(params().contains("DisplayName=\"DropDirectory\""), params());
		manage("MODIFY", "Z1", "<Attributes><Attribute Name=\"PrinterAlias\" Value=\"A1\"/></Attributes>");
		// MODIFY is expected to replace the whole attribute set, so the earlier "drop" value must
		// disappear.
		assertTrue(params().contains("Value=\"A1\"") && !params().contains("drop"), params());
		manage("DELETE", "Z1", "");
		// An empty string means DELETE left no YFS_DEVICE row for P1.
		assertEquals("", params());
	}

	@Test
	void errors() {
		// MODIFY of a device that does not exist, and CREATE with an undefined sub type.
		assertEquals("YCP0045", assertThrows(YFCException.class, () -> manage("MODIFY", "Z1", "")).getErrorCode());
		// A missing device and an undefined sub type share the error code YCP0045.
		assertEquals("YCP0045", assertThrows(YFCException.class, () -> manage("CREATE", "Z9", "")).getErrorCode());
	}
}
