/*
 * Tests the manageCarrierServiceOverride API. In-process it creates an override for RTCS1 and
 * echoes the carrier service key on the root and on each row. It rejects a new override that has
 * no date with YFS10364. The second test runs the class's main in a child process against a folder
 * database. That main reads its input file from the working directory, prints the result and
 * leaves no row behind.
 */
package com.pelmevel.ycp.business.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.testutil.MainRun;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

/**
 * Both tests share the database prepared once by TestDB.init.
 */
class YCPCarrierServiceOverrideManagerTest {

	@BeforeAll
	static void start() {
		TestDB.init();
	}

	/** The manageCarrierServiceOverride API, called by name. */
	static YFCDocument manage(YCPContext ctx, String xml) throws Exception {
		// The XML string becomes a DOM document, the local API runs it by name, and the DOM it
		// returns is wrapped back into a YFCDocument.
		return YFCDocument.getDocumentFor(YIFClientFactory.getInstance().getLocalApi().invoke(ctx, "manageCarrierServiceOverride", YFCDocument.getDocumentFor(xml).getDocument()));
	}

	@Test
	void overrideIsCreatedAndEchoed() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		try {
			YFCDocument out = manage(ctx,
					"<CarrierServiceOverrideList CarrierServiceKey=\"RTCS1\"><CarrierServiceOverride OverrideDate=\"2024-12-12\" OverrideCapacity=\"1000\"/></CarrierServiceOverrideList>");
			// Committed before the table is read through TestDB.column, which is given no context
			// here.
			ctx.commit();
			YFCElement root = out.getDocumentElement();
			assertEquals("RTCS1", root.getAttribute("CarrierServiceKey"));
			YFCElement row = root.getChildElement("CarrierServiceOverride");
			assertEquals("RTCS1", row.getAttribute("CarrierServiceKey"));
			assertEquals("1000", row.getAttribute("OverrideCapacity"));
			// The cast makes the compared text exactly 1000, with no fractional digits.
			assertEquals(List.of("1000"), TestDB.column("SELECT CAST(OVERRIDE_CAPACITY AS INTEGER) FROM YFS_CARRIER_SERVICE_OVERRIDE WHERE CARRIER_SERVICE_KEY = 'RTCS1'"));
			// A new override without a date is rejected.
			YFCException ex = assertThrows(YFCException.class, () -> manage(ctx,
					"<CarrierServiceOverrideList CarrierServiceKey=\"RTCS1\"><CarrierServiceOverride OverrideCapacity=\"5\"/></CarrierServiceOverrideList>"));
			// A row with only a capacity counts as a new override, and a new override needs an
			// OverrideDate.
			assertEquals("YFS10364", ex.getErrorCode());
		} finally {
			// The rollback only undoes work done after the commit; the RTCS1 row stays.
			ctx.rollback();
			ctx.close();
		}
	}

	/** The developer main, in its own process, reads c:/testData/manageCarrierServiceOverride.xml under the working directory. */
	@Test
	void developerMainPrintsAndRollsBack(@TempDir Path dir) throws Exception {
		// The main reads this path relative to its working directory, which is set to dir.
		Path in = dir.resolve("c:/testData/manageCarrierServiceOverride.xml");
		Files.createDirectories(in.getParent());
		Files.writeString(in, "<CarrierServiceOverrideList CarrierServiceKey=\"MNCS1\"><CarrierServiceOverride OverrideDate=\"2024-12-13\" OverrideCapacity=\"7\"/></CarrierServiceOverrideList>");
		// The child process reaches this database through the yfs.db.url property.
		String db = TestDB.folderDatabase(dir.toFile());
		MainRun r = MainRun.run(dir.toFile(), Map.of("yfs.db.url", db), YCPCarrierServiceOverrideManager.class);
		// The output is passed as the failure message, so a non-zero exit shows what the main
		// printed.
		assertEquals(0, r.exitCode, r.output);
		assertTrue(r.output.contains("OverrideCapacity=\"7\""), r.output);
		// A count of 0 for MNCS1 on the child's database shows that the main rolled back after
		// printing.
		assertEquals(List.of("0"), TestDB.onDatabase(db, () -> TestDB.column("SELECT COUNT(*) FROM YFS_CARRIER_SERVICE_OVERRIDE WHERE CARRIER_SERVICE_KEY = 'MNCS1'")));
	}
}
