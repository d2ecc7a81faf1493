/*
 * Runs the SSI agents through YCPRunAgent against the test environment, with two criteria:
 * SSIMASSSYNC indexes unindexed orders in batches of 2, and SSIDELAYED drains shipment rows from
 * YFS_AWAITING_INDEX older than 60 seconds. Each test seeds rows, runs an agent, and checks two
 * places: the documents on the test Elasticsearch server and the rows left in the database.
 * SSITestEnv.get answers are read as starting with the HTTP status. The failing case runs in a
 * separate process, so its exit code can be checked.
 */
package com.pelmevel.ssi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.ssi.agent.SSIDelayedSyncAgent;
import com.pelmevel.ssi.agent.SSIMassSyncAgent;
import com.pelmevel.testutil.MainRun;
import com.pelmevel.testutil.SSITestEnv;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.agent.server.YCPRunAgent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;

class SSIAgentTest {

	@BeforeAll
	static void start() throws Exception {
		SSITestEnv.start(true,
				"INSERT INTO YFS_AGENT_CRITERIA (AGENT_CRITERIA_KEY, CRITERIA_ID, CRITERIA_PARAMETERS) VALUES ('AC1', 'SSIMASSSYNC', "
						+ "'<Criteria IndexName=\"Order\" Mode=\"UNINDEXED\" BatchSize=\"2\" NumBatchesToBuffer=\"5\"/>')",
				"INSERT INTO YFS_AGENT_CRITERIA (AGENT_CRITERIA_KEY, CRITERIA_ID, CRITERIA_PARAMETERS) VALUES ('AC2', 'SSIDELAYED', "
						+ "'<Criteria IndexName=\"Shipment\" OlderThanSeconds=\"60\" BatchSize=\"10\" NumBatchesToBuffer=\"5\"/>')");
	}

	@Test
	void massSyncIndexesUnindexedOrdersInBatches() throws Exception {
		// Three orders with a batch size of 2 mean the agent works through more than one batch (2
		// then 1).
		TestDB.sql("INSERT INTO YFS_ORDER_HEADER (ORDER_HEADER_KEY, ORDER_NO, ENTERPRISE_KEY, MODIFYTS) VALUES ('OH1', 'M1', 'E1', CURRENT_TIMESTAMP)",
				"INSERT INTO YFS_ORDER_HEADER (ORDER_HEADER_KEY, ORDER_NO, ENTERPRISE_KEY, MODIFYTS) VALUES ('OH2', 'M2', 'E1', CURRENT_TIMESTAMP)",
				"INSERT INTO YFS_ORDER_HEADER (ORDER_HEADER_KEY, ORDER_NO, ENTERPRISE_KEY, MODIFYTS) VALUES ('OH3', 'M3', 'E1', CURRENT_TIMESTAMP)");

		YCPRunAgent.run(new String[] { "-criteriaId", "SSIMASSSYNC", "-className", SSIMassSyncAgent.class.getName() });

		for (String key : new String[] { "OH1", "OH2", "OH3" }) {
			assertTrue(SSITestEnv.get("/order/details/" + key).startsWith("200"), key);
		}
		// Every seeded order ends with INDEX_VERSION 3; the CAST makes the values compare as plain
		// integer strings.
		assertEquals(List.of("3", "3", "3"), TestDB.column("SELECT CAST(INDEX_VERSION AS INT) FROM YFS_ORDER_HEADER WHERE ORDER_HEADER_KEY LIKE 'OH%'"));
	}

	/** YCPRunAgent's process ends with a non-zero code when the agent fails (no IndexName). */
	@Test
	void failingAgentEndsTheProcess(@TempDir Path dir) throws Exception {
		// The failing run gets its own database in a temporary folder, with enterprise and
		// organization E1 and criteria that carry no IndexName.
		String db = TestDB.folderDatabase(dir.toFile(), "INSERT INTO YFS_ENTERPRISE (ENTERPRISE_KEY, ENTERPRISECODE) VALUES ('EK1', 'E1')",
				"INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE, PRIMARY_ENTERPRISE_KEY, IS_ENTERPRISE) VALUES ('OK1', 'E1', 'E1', 'Y')",
				"INSERT INTO YFS_AGENT_CRITERIA (AGENT_CRITERIA_KEY, CRITERIA_ID, CRITERIA_PARAMETERS) VALUES ('AC3', 'NOINDEX', "
				+ "'<Criteria Mode=\"UNINDEXED\" BatchSize=\"2\"/>')");
		// The child process is pointed at that database, has SSI enabled, and uses the running
		// test Elasticsearch port.
		Map<String, String> props = Map.of("yfs.db.url", db, "yfs.ssi.enabled", "Y", "yfs.elasticsearch.client.initial.hosts", "127.0.0.1:" + SSITestEnv.es.getPort());
		// A hung child fails the test after 120 seconds instead of blocking the run.
		MainRun r = assertTimeoutPreemptively(Duration.ofSeconds(120),
				() -> MainRun.run(dir.toFile(), props, YCPRunAgent.class, "-criteriaId", "NOINDEX", "-className", SSIMassSyncAgent.class.getName()));
		// The child's output is passed as the failure message, so a wrong exit code or missing
		// YFS10364 shows what the agent printed.
		assertEquals(1, r.exitCode, r.output);
		assertTrue(r.output.contains("YFS10364"), r.output);
	}

	@Test
	void delayedSyncDrainsOldAwaitingRows() throws Exception {
		// A1 and A2 were created 5 minutes ago, which is past the 60 second threshold, and A2
		// marks K2 as a delete. A3 is brand new, so the agent must leave it.
		TestDB.sql("INSERT INTO YFS_SHIPMENT (SHIPMENT_KEY, SHIPMENT_NO, ENTERPRISE_CODE, MODIFYTS) VALUES ('K1', 'D1', 'E1', CURRENT_TIMESTAMP)",
				"INSERT INTO YFS_AWAITING_INDEX (AWAITING_INDEX_KEY, ENTITY_NAME, ENTITY_KEY, CREATETS) VALUES ('A1', 'Shipment', 'K1', {fn TIMESTAMPADD(SQL_TSI_MINUTE, -5, CURRENT_TIMESTAMP)})",
				"INSERT INTO YFS_AWAITING_INDEX (AWAITING_INDEX_KEY, ENTITY_NAME, ENTITY_KEY, IS_DELETE, CREATETS) VALUES ('A2', 'Shipment', 'K2', 'Y', {fn TIMESTAMPADD(SQL_TSI_MINUTE, -5, CURRENT_TIMESTAMP)})",
				"INSERT INTO YFS_AWAITING_INDEX (AWAITING_INDEX_KEY, ENTITY_NAME, ENTITY_KEY, CREATETS) VALUES ('A3', 'Shipment', 'K3', CURRENT_TIMESTAMP)");
		// A K2 document is put into Elasticsearch first, so the delete row has something to
		// remove.
		HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + SSITestEnv.es.getPort() + "/shipment/details/K2"))
				.PUT(HttpRequest.BodyPublishers.ofString("{\"ShipmentNo\":\"D2\"}")).build(), java.net.http.HttpResponse.BodyHandlers.ofString());

		YCPRunAgent.run(new String[] { "-criteriaId", "SSIDELAYED", "-className", SSIDelayedSyncAgent.class.getName() });

		// K1 is indexed with its ShipmentNo D1, K2's document is gone, and only A3, being younger
		// than 60 seconds, stays in the table.
		assertTrue(SSITestEnv.get("/shipment/details/K1").contains("\"D1\""));
		assertTrue(SSITestEnv.get("/shipment/details/K2").startsWith("404"));
		assertEquals(List.of("A3"), TestDB.column("SELECT AWAITING_INDEX_KEY FROM YFS_AWAITING_INDEX"), "only the recent row is left");
	}
}
