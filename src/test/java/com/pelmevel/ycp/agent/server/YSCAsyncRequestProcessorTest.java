/*
 * Runs the asynchronous request processor on rows in the TestDB database and checks what it leaves
 * behind. The first test stores a working and a failing request through YSCServiceCaller, next to
 * two rows already at the error limit. It then runs the full agent through YCPRunAgent and reads
 * the remaining requests, error rows and raised event. The second test calls executeJob on one
 * request from two threads at once to show that it runs once. The Services methods are the service
 * bodies and record into static lists that the tests read.
 */
package com.pelmevel.ycp.agent.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;
import com.pelmevel.ysc.common.offline.YSCServiceCaller;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The asynchronous request agent run through YCPRunAgent on two stored requests: one for a working
 * service, one for a failing one.
 */
class YSCAsyncRequestProcessorTest {

	/** The services the requests name, and the HAS_EXCEPTIONS subscriber. */
	public static class Services {
		/**
		 * Copy-on-write because the two agent threads of the second test may add to it at the same
		 * time; each entry is the running user, a colon and the input Id.
		 */
		static final List<String> runs = new CopyOnWriteArrayList<String>();
		static final List<YFCElement> events = new ArrayList<YFCElement>();

		public Document record(YFSEnvironment env, Document in) throws Exception {
			// The Id attribute of the input root picks the behaviour: "slow" holds the thread for
			// 500 ms, long enough for a second thread started 100 ms later to meet the request
			// while it is still running.
			String id = YFCDocument.getDocumentFor(in).getDocumentElement().getAttribute("Id");
			if ("slow".equals(id)) {
				Thread.sleep(500);
			}
			// The user comes from the environment the service runs in, so the entry shows whose
			// identity was used; both tests expect the creator (ASYNCU2, ASYNCU3) rather than the
			// user of the agent's own context.
			runs.add(((YFSContext) env).getUserID() + ":" + id);
			return in;
		}

		public Document fail(YFSEnvironment env, Document in) {
			throw new YFSException("ASYNCERR2", "Service failed");
		}

		public Document event(YFSEnvironment env, Document in) {
			events.add(YFCDocument.getDocumentFor(in).getDocumentElement());
			return in;
		}
	}

	@Test
	void runsRequestsAsCreatorAndCountsFailures() throws Exception {
		TestDB.init();
		Services.runs.clear();
		TestDB.sql("INSERT INTO YFS_AGENT_CRITERIA (AGENT_CRITERIA_KEY, CRITERIA_ID, CRITERIA_PARAMETERS) VALUES ('ASYNCAC1', 'ASYNCPRC', "
				+ "'<Criteria NumRecordsToBuffer=\"10\" MaxErrorCount=\"3\"/>')");
		// Requests that reached MaxErrorCount are purged once unchanged for LeadDays (30), with their error rows.
		TestDB.sql("INSERT INTO YFS_ASYNCRONOUS_REQUEST (ASYNCRONOUS_REQUEST_KEY, SERVICE_NAME, ERROR_COUNT, PRIORITY, MODIFYTS)"
				+ " VALUES ('ASYNCOLD', 'AsyncAgentTestOld', 3, 0, {fn TIMESTAMPADD(SQL_TSI_DAY, -40, CURRENT_TIMESTAMP)})",
				"INSERT INTO YFS_ASYNC_REQUEST_ERROR (ASYNC_REQUEST_ERROR_KEY, ASYNCRONOUS_REQUEST_KEY, ERROR_COUNT) VALUES ('ASYNCOLDE', 'ASYNCOLD', 3)",
				"INSERT INTO YFS_ASYNCRONOUS_REQUEST (ASYNCRONOUS_REQUEST_KEY, SERVICE_NAME, ERROR_COUNT, PRIORITY, MODIFYTS)"
						+ " VALUES ('ASYNCNEW', 'AsyncAgentTestNew', 3, 0, {fn TIMESTAMPADD(SQL_TSI_DAY, -20, CURRENT_TIMESTAMP)})");
		System.setProperty("yfs.event.ASYNC_REQ_PROCESSOR.HAS_EXCEPTIONS", "AsyncAgentTestEvent");
		YCPContext ctx = new YCPContext("ASYNCU2", "test");
		try {
			// One call carries two API elements; the checks below expect a separate stored request
			// for each, so the recorder can succeed while the failing one stays behind.
			YSCServiceCaller.getInstance(ctx).createAsyncRequest(ctx, YFCDocument.getDocumentFor("<X>"
					+ "<API Name=\"AsyncAgentTestRecorder\" IsService=\"Y\"><Input><A Id=\"1\"/></Input></API>"
					+ "<API Name=\"AsyncAgentTestFailing\" IsService=\"Y\"><Input><B/></Input></API></X>"));
			ctx.commit();
		} finally {
			ctx.close();
		}

		YCPRunAgent.run(new String[] { "-criteriaId", "ASYNCPRC", "-className", YSCAsyncRequestProcessor.class.getName() });

		assertEquals(List.of("ASYNCU2:1"), Services.runs);
		// Expected survivors: the recorder request is gone after it ran, the failing one stays
		// with ERROR_COUNT 1, the 40-day-old row is purged and the 20-day-old one kept; CAST to
		// CHAR(5) pads the count, so "AsyncAgentTestFailing|1" returns with trailing blanks that
		// trim removes.
		assertEquals(List.of("AsyncAgentTestFailing|1", "AsyncAgentTestNew|3"),
				TestDB.column("SELECT SERVICE_NAME || '|' || CAST(ERROR_COUNT AS CHAR(5)) FROM YFS_ASYNCRONOUS_REQUEST WHERE SERVICE_NAME LIKE 'AsyncAgent%' ORDER BY SERVICE_NAME")
						.stream().map(String::trim).toList());
		List<String> errors = TestDB.column("SELECT CAST(E.ERROR_COUNT AS CHAR(5)) || CAST(E.ERROR_MESSAGE AS VARCHAR(2000)) FROM YFS_ASYNC_REQUEST_ERROR E"
				+ " JOIN YFS_ASYNCRONOUS_REQUEST R ON R.ASYNCRONOUS_REQUEST_KEY = E.ASYNCRONOUS_REQUEST_KEY WHERE R.SERVICE_NAME = 'AsyncAgentTestFailing'");
		// The padded count "1    " followed by the message text is what makes startsWith("1")
		// hold, and the message carries the error XML with its ErrorCode attribute.
		assertEquals(1, errors.size());
		assertTrue(errors.get(0).startsWith("1") && errors.get(0).contains("ErrorCode=\"ASYNCERR2\""), errors.get(0));
		assertEquals(List.of(), TestDB.column("SELECT ASYNC_REQUEST_ERROR_KEY FROM YFS_ASYNC_REQUEST_ERROR WHERE ASYNCRONOUS_REQUEST_KEY = 'ASYNCOLD'"));
		assertEquals(1, Services.events.size());
		YFCElement event = Services.events.get(0);
		assertEquals("AsyncAgentTestFailing", event.getAttribute("ServiceName"));
		assertEquals("ASYNCERR2", event.getChildElement("Errors").getChildElement("Error").getAttribute("ErrorCode"));
	}

	@Test
	void twoAgentThreadsRunARequestOnce() throws Exception {
		TestDB.init();
		Services.runs.clear();
		YCPContext ctx = new YCPContext("ASYNCU3", "test");
		try {
			YSCServiceCaller.getInstance(ctx).createAsyncRequest(ctx, YFCDocument.getDocumentFor(
					"<X><API Name=\"AsyncAgentTestRecorder\" IsService=\"Y\"><Input><A Id=\"slow\"/></Input></API></X>"));
			ctx.commit();
		} finally {
			ctx.close();
		}
		String key = TestDB.column("SELECT ASYNCRONOUS_REQUEST_KEY FROM YFS_ASYNCRONOUS_REQUEST WHERE CREATEUSERID = 'ASYNCU3'").get(0).trim();
		// The second thread takes the job while the first is still running the service.
		ExecutorService threads = Executors.newFixedThreadPool(2);
		try {
			Future<?> first = threads.submit(() -> runJob(key));
			// The 100 ms pause orders the submissions so the first job is inside the 500 ms
			// service sleep when the second begins.
			Thread.sleep(100);
			Future<?> second = threads.submit(() -> runJob(key));
			first.get();
			second.get();
		} finally {
			threads.shutdown();
		}

		assertEquals(List.of("ASYNCU3:slow"), Services.runs);
		assertEquals(List.of(), TestDB.column("SELECT ASYNCRONOUS_REQUEST_KEY FROM YFS_ASYNCRONOUS_REQUEST WHERE CREATEUSERID = 'ASYNCU3'"));
	}

	/** One agent thread's job: executeJob in its own context, then commit, as YCPRunAgent does. */
	private static Void runJob(String key) throws Exception {
		YCPContext ctx = new YCPContext("agent", "test");
		try {
			new YSCAsyncRequestProcessor().executeJob(ctx, YFCDocument.getDocumentFor("<AsyncronousRequest AsyncronousRequestKey=\"" + key + "\"/>").getDocument());
			ctx.commit();
		} finally {
			ctx.close();
		}
		// Returning Void makes the submit lambdas Callables, so the checked exceptions of
		// executeJob and commit reach the test through Future.get.
		return null;
	}
}
