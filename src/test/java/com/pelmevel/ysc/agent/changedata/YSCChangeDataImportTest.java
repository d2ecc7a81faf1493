/*
 * Runs the change data import agent through YCPRunAgent against a temporary import directory per
 * test. Each test checks database rows, the files left behind and the events raised. A test writes
 * its input (a DELTA or FULL zip, or a change project XML), and run inserts a criteria row
 * pointing ImportDir at that directory before starting the agent. The class setup points
 * ON_SUCCESS, ON_FAILURE and ON_COMPLETE at the GcdTestImportEvent service. Events records each
 * call together with the directory listing at that moment, so the assertions show when files are
 * renamed to .done or left in place.
 */
package com.pelmevel.ysc.agent.changedata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.testutil.MainRun;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.agent.server.YCPRunAgent;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The change data import agent run through YCPRunAgent on import directories it is given: a
 * DELTA zip, a zip with a bad row, and change project files.
 */
class YSCChangeDataImportTest {

	/** The CHANGE_DATA_IMPORT subscriber: each event as EventId|Status|files of the import directory then. */
	public static class Events {
		/**
		 * Static so the test can read what the event calls left. run clears it before each agent
		 * run.
		 */
		static final List<String> events = new ArrayList<String>();
		/**
		 * The import directory of the current run. run sets it, and every event lists it.
		 */
		static File dir;

		public Document event(YFSEnvironment env, Document in) {
			String status = YFCDocument.getDocumentFor(in).getDocumentElement().getAttribute("Status");
			// Sorted because File.list promises no order. The listing is taken at event time, so
			// it shows the names files had then.
			String[] files = dir.list();
			Arrays.sort(files);
			// Each entry is the root element name, Status and the comma-joined files, for example
			// Commit|SUCCESS|001_YFS_REGION.xml.done,EndOfZip_001_YFS_REGION.xml.
			events.add(YFCDocument.getDocumentFor(in).getDocumentElement().getNodeName() + "|" + status + "|" + String.join(",", files));
			// Hands the input back unchanged as the service output.
			return in;
		}
	}

	/**
	 * The three event keys, the two changeImport counts and the overrides cache test mode. start
	 * sets all of them and end clears all of them, so every test runs with the same values.
	 */
	private static final String[] PROPS = { "yfs.event.CHANGE_DATA_IMPORT.ON_SUCCESS", "yfs.event.CHANGE_DATA_IMPORT.ON_FAILURE",
			"yfs.event.CHANGE_DATA_IMPORT.ON_COMPLETE", "yfs.changeImport.sleepCount", "yfs.changeImport.maxRetryCount",
			"yfs.overrides.cache.testmode" };

	@BeforeAll
	static void start() throws Exception {
		TestDB.init();
		for (String p : PROPS) {
			// Keys starting yfs.event get the service name, the testmode key gets Y, and the
			// remaining two (sleepCount, maxRetryCount) get 2.
			System.setProperty(p, p.startsWith("yfs.event") ? "GcdTestImportEvent" : p.endsWith("testmode") ? "Y" : "2");
		}
		// Attributes GCD_A1 and GCD_A2, both described as old. The two change project tests each
		// update their own one, so neither depends on the other running first.
		TestDB.sql("INSERT INTO YFS_ATTRIBUTE (ATTRIBUTE_KEY, ATTRIBUTE_ID, SHORT_DESCRIPTION) VALUES ('GCD_A1', 'GCDA1', 'old')",
				"INSERT INTO YFS_ATTRIBUTE (ATTRIBUTE_KEY, ATTRIBUTE_ID, SHORT_DESCRIPTION) VALUES ('GCD_A2', 'GCDA2', 'old')");
	}

	@AfterAll
	static void end() {
		for (String p : PROPS) {
			System.clearProperty(p);
		}
	}

	/**
	 * Every test passes its own criteriaId, because the criteria rows inserted here are never
	 * deleted.
	 */
	private static void run(File dir, String criteriaId) throws Exception {
		Events.dir = dir;
		// Clearing first makes the list hold only this run's events.
		Events.events.clear();
		TestDB.sql("INSERT INTO YFS_AGENT_CRITERIA (AGENT_CRITERIA_KEY, CRITERIA_ID, CRITERIA_PARAMETERS) VALUES ('" + criteriaId + "', '"
				+ criteriaId + "', '<Criteria ImportDir=\"" + dir.getAbsolutePath() + "\"/>')");
		// YCPRunAgent runs the named agent class with the criteria just inserted.
		YCPRunAgent.run(new String[] { "-criteriaId", criteriaId, "-className", YSCChangeDataImport.class.getName() });
	}

	private static void zip(File dir, String zipName, String entryName, String xml) throws Exception {
		// try-with-resources closes the stream, which writes the zip's central directory; an
		// unclosed zip would not be readable.
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(new File(dir, zipName)))) {
			// One entry per zip. The events show the entry name, not the zip name.
			zos.putNextEntry(new ZipEntry(entryName));
			zos.write(xml.getBytes(StandardCharsets.UTF_8));
			zos.closeEntry();
		}
	}

	private static String delta(String region) {
		// Wraps the given region XML in a DELTA export for GCD_ORG, with one INSERT operation on
		// YFS_REGION.
		return "<DBExport><DataSyncInfo SyncType=\"DELTA\" OrganizationCode=\"GCD_ORG\"><Operation Action=\"INSERT\"><EntityList>"
				+ "<Entity Name=\"YFS_REGION\">" + region + "</Entity></EntityList></Operation></DataSyncInfo></DBExport>";
	}

	private static String full(String tableGroup, String queryString, String entity) {
		// A FULL export also carries a Query element. Its TableGroup and QueryString select which
		// existing rows the loaded ones replace.
		return "<DBExport><DataSyncInfo SyncType=\"FULL\" OrganizationCode=\"GCD_ORG\"><Query TableGroup=\"" + tableGroup + "\" QueryString=\"" + queryString
				+ "\"/><Operation Action=\"INSERT\"><EntityList>" + entity + "</EntityList></Operation></DataSyncInfo></DBExport>";
	}

	private static String changeProject(String attributeKey) {
		// Change project GCD_CP1, with request GCD_CR1, sets the ShortDescription of the given
		// attribute to imported.
		return "<ChangeDataExport><ChangeProject ChangeProjectKey=\"GCD_CP1\" TableType=\"CONFIGURATION\"><ChangeRequestList>"
				+ "<ChangeRequest ChangeRequestKey=\"GCD_CR1\"><OperationList><Operation Action=\"UPDATE\"><EntityList><Entity Name=\"YFS_ATTRIBUTE\">"
				+ "<Attribute AttributeKey=\"" + attributeKey + "\" ShortDescription=\"imported\"/></Entity></EntityList></Operation>"
				+ "</OperationList></ChangeRequest></ChangeRequestList></ChangeProject></ChangeDataExport>";
	}

	/** A DELTA zip inserting one region; the xml is .done when ON_SUCCESS is raised. */
	@Test
	void deltaZipInsertsTheRegion(@TempDir File dir) throws Exception {
		// The zip name carries a sequence part (_1.1). Per the expected events, the entry is
		// extracted, renamed to .done, and an EndOfZip marker for it is written beside it.
		zip(dir, "DELTAGCDPROF_1.1.zip", "001_YFS_REGION.xml", delta("<Region RegionKey=\"GCD_R1\" RegionName=\"GCD region\"/>"));
		run(dir, "GCD_DELTA");
		assertEquals(List.of("GCD region"), TestDB.column("SELECT REGION_NAME FROM YFS_REGION WHERE REGION_KEY = 'GCD_R1'"));
		// Two events arrive in order. First comes Commit, with the file already .done. Then comes
		// DataSyncInfo, by which time the directory is empty.
		assertEquals(List.of("Commit|SUCCESS|001_YFS_REGION.xml.done,EndOfZip_001_YFS_REGION.xml", "DataSyncInfo|SUCCESS|"), Events.events);
	}

	/** A zip whose name carries no sequence number closes its own EndOfZip and is imported. */
	@Test
	void zipWithoutSequenceNumberIsImported(@TempDir File dir) throws Exception {
		// DELTAGCDNOSEQ.zip has no _n.n part; only the inserted row is checked.
		zip(dir, "DELTAGCDNOSEQ.zip", "003_YFS_REGION.xml", delta("<Region RegionKey=\"GCD_R3\" RegionName=\"GCD region 3\"/>"));
		run(dir, "GCD_NOSEQ");
		assertEquals(List.of("GCD region 3"), TestDB.column("SELECT REGION_NAME FROM YFS_REGION WHERE REGION_KEY = 'GCD_R3'"));
	}

	/** A row the table cannot take fails its file (ON_FAILURE) and the run (ON_COMPLETE FAILURE); nothing is inserted. */
	@Test
	void badRowRaisesOnFailure(@TempDir File dir) throws Exception {
		zip(dir, "DELTAGCDBAD_1.1.zip", "002_YFS_REGION.xml", delta("<Region RegionKey=\"GCD_R2\" RegionName=\"GCD\" RegionLevelName=\""
				+ "X".repeat(60) + "\"/>"));
		run(dir, "GCD_BAD");
		assertEquals(List.of(), TestDB.column("SELECT REGION_KEY FROM YFS_REGION WHERE REGION_KEY = 'GCD_R2'"));
		// On failure the xml keeps its name and gets no .done. Both events report FAILURE and see
		// the same two files.
		assertEquals(List.of("Commit|FAILURE|002_YFS_REGION.xml,EndOfZip_002_YFS_REGION.xml", "DataSyncInfo|FAILURE|002_YFS_REGION.xml,EndOfZip_002_YFS_REGION.xml"),
				Events.events);
	}

	/**
	 * FULL zips of the shipped table groups HubTablegroup (regions, narrowed by the query) and
	 * Configuration (region schemas of the organization): rows are loaded, older ones purged.
	 */
	@Test
	void fullZipsPurgeTheStaleRowsOfTheirTableGroup(@TempDir File dir) throws Exception {
		// Seeds one region and one region schema with an old MODIFYTS, each inside the scope of
		// its export. Both must be gone afterwards.
		TestDB.sql("INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE, PRIMARY_ENTERPRISE_KEY) VALUES ('GCD_ORG', 'GCD_ORG', 'GCD_ORG')",
				"INSERT INTO YFS_REGION (REGION_KEY, REGION_NAME, MODIFYTS) VALUES ('GCD_F0', 'GCD full', TIMESTAMP('2020-01-01 00:00:00'))",
				"INSERT INTO YFS_REGION_SCHEMA (REGION_SCHEMA_KEY, ORGANIZATION_CODE, MODIFYTS) VALUES ('GCD_S0', 'GCD_ORG', TIMESTAMP('2020-01-01 00:00:00'))");
		// The QueryString is a WHERE clause that limits the purge to regions named GCD full, so
		// regions inserted by other tests stay.
		zip(dir, "FULLGCDHUB_1.0.zip", "003_YFS_REGION.xml", full("HubTablegroup", " WHERE REGION_NAME = 'GCD full'",
				"<Entity Name=\"YFS_REGION\"><Region RegionKey=\"GCD_F1\" RegionName=\"GCD full\"/><Region RegionKey=\"GCD_F2\" RegionName=\"GCD full\"/></Entity>"));
		// For the Configuration group the QueryString is just the organization code.
		zip(dir, "FULLGCDCFG_1.0.zip", "004_YFS_REGION_SCHEMA.xml", full("Configuration", "GCD_ORG",
				"<Entity Name=\"YFS_REGION_SCHEMA\"><RegionSchema RegionSchemaKey=\"GCD_S1\" OrganizationCode=\"GCD_ORG\"/><RegionSchema RegionSchemaKey=\"GCD_S2\" OrganizationCode=\"GCD_ORG\"/></Entity>"));
		run(dir, "GCD_FULL");
		// GCD_F0 is gone; only the two regions from the zip carry that name now.
		assertEquals(List.of("GCD_F1", "GCD_F2"), TestDB.column("SELECT REGION_KEY FROM YFS_REGION WHERE REGION_NAME = 'GCD full' ORDER BY 1"));
		assertEquals(List.of("GCD_S1", "GCD_S2"), TestDB.column("SELECT REGION_SCHEMA_KEY FROM YFS_REGION_SCHEMA WHERE ORGANIZATION_CODE = 'GCD_ORG' ORDER BY 1"));
	}

	/** A change project file updating attribute A1 updates it and ends .done. */
	@Test
	void changeProjectFileUpdatesTheAttribute(@TempDir File dir) throws Exception {
		// A change project is a bare XML file in the directory, not a zip entry.
		Files.writeString(new File(dir, "CP_GCD1.xml").toPath(), changeProject("GCD_A1"));
		run(dir, "GCD_CP");
		assertEquals(List.of("imported"), TestDB.column("SELECT SHORT_DESCRIPTION FROM YFS_ATTRIBUTE WHERE ATTRIBUTE_KEY = 'GCD_A1'"));
		// A successful import leaves the file as CP_GCD1.xml.done.
		assertTrue(new File(dir, "CP_GCD1.xml.done").exists());
	}

	/**
	 * With conflicts eaten, an attribute held by another change project's unexported change is
	 * recorded, its file restored, and the run ends with YSC91A_0007 naming the entity and request.
	 */
	@Test
	void conflictEndsTheRunWithYSC91A_0007(@TempDir File dir) throws Exception {
		Files.writeString(new File(dir, "CP_GCD2.xml").toPath(), changeProject("GCD_A2"));
		// The rule row turns on change project management. The entity change row holds an
		// unexported UPDATE of GCD_A2 under project GCD_OTHER and request GCD_OCR, which the
		// imported update then conflicts with.
		TestDB.sql("INSERT INTO YFS_RULES (RULES_KEY, ORGANIZATION_CODE, RULE_SET_FIELD_NAME, RULE_SET_VALUE) VALUES ('GCD_RULE1', 'DEFAULT', 'CHANGE_PROJECT_MANAGEMENT_ENABLED', 'Y')",
				"INSERT INTO YFS_ENTITY_CHANGE (ENTITY_CHANGE_KEY, CHANGE_PROJECT_KEY, CHANGE_REQUEST_KEY, LOCKING_ENTITY, LOCKING_ENTITY_KEY, ENTITY, ENTITY_KEY, DB_OPERATION, EXPORTED, SYNC_EXPORTED, TABLE_TYPE, ORGANIZATION_CODE)"
						+ " VALUES ('GCD_EC1', 'GCD_OTHER', 'GCD_OCR', 'YFS_ATTRIBUTE', 'GCD_A2', 'YFS_ATTRIBUTE', 'GCD_A2', 'UPDATE', 'N', 'N', 'CONFIGURATION', 'DEFAULT')");
		// Both flags apply during this run only. The finally block clears them and deletes the
		// seeded rows, so later tests see no conflict setup.
		System.setProperty("yfs.changeImport.eatCPConflicts", "Y");
		System.setProperty("yfs.changeImport.maintainEntityChanges", "Y");
		try {
			YFCException ex = assertThrows(YFCException.class, () -> run(dir, "GCD_CONF"));
			assertEquals("YSC91A_0007", ex.getErrorCode());
			// FailedXMLFiles is markup text. The test looks for the TableName, PrimaryKey and
			// ConflictingChangeRequestKey attributes as substrings instead of parsing it.
			String failed = ex.getAttribute("FailedXMLFiles");
			assertTrue(failed.contains("TableName=\"YFS_ATTRIBUTE\"") && failed.contains("PrimaryKey=\"GCD_A2\"")
					&& failed.contains("ConflictingChangeRequestKey=\"GCD_OCR\""), failed);
			// The file keeps its original name, so a later run can import it again.
			assertTrue(new File(dir, "CP_GCD2.xml").exists());
		} finally {
			System.clearProperty("yfs.changeImport.eatCPConflicts");
			System.clearProperty("yfs.changeImport.maintainEntityChanges");
			TestDB.sql("DELETE FROM YFS_RULES WHERE RULES_KEY = 'GCD_RULE1'", "DELETE FROM YFS_ENTITY_CHANGE WHERE ENTITY_KEY = 'GCD_A2'");
		}
	}

	/** The main logs its three compareTo results (debug level). */
	@Test
	void mainLogsThreeCompareToResults(@TempDir File dir) throws Exception {
		File config = new File(dir, "log4j.properties");
		// Sends all logging at DEBUG to the console as the logger's last name part and the
		// message. Each logged value therefore reads as a line such as YSCChangeDataImport 2.
		Files.writeString(config.toPath(), "log4j.rootLogger=DEBUG, out\nlog4j.appender.out=org.apache.log4j.ConsoleAppender\n"
				+ "log4j.appender.out.layout=org.apache.log4j.PatternLayout\nlog4j.appender.out.layout.ConversionPattern=%c{1} %m%n\n");
		// MainRun gets the directory, the log4j.configuration setting and the class, and returns
		// the exit code and captured output.
		MainRun r = MainRun.run(dir, Map.of("log4j.configuration", config.toURI().toString()), YSCChangeDataImport.class);
		assertEquals(0, r.exitCode);
		// The three values must appear as consecutive lines in the order 2, -1, 2.
		assertTrue(r.output.contains("YSCChangeDataImport 2\nYSCChangeDataImport -1\nYSCChangeDataImport 2\n"), r.output);
	}
}
