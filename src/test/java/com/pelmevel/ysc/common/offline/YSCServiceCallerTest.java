/*
 * Exercises the service caller in three ways. createAsyncRequest turns a list of API elements into
 * chained asynchronous request rows without running anything. registerDelayedServiceCall makes
 * callService store a request row instead of running the service. callApi runs a service at once
 * and carries its exception data back to the caller. Services supplies one recording method and
 * one failing method, and every test rolls back its context.
 */
package com.pelmevel.ysc.common.offline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import java.util.ArrayList;
import java.util.List;

/**
 * createAsyncRequest (as the API class calls it) and callApi / callService; every transaction is
 * rolled back, so no request is left for the agent.
 */
class YSCServiceCallerTest {

	/** The services the caller runs. */
	public static class Services {
		/**
		 * Holds the root element name of each input passed to record. The list is shared across
		 * tests and cleared in the finally block of the test that runs services.
		 */
		static final List<String> inputs = new ArrayList<String>();

		public Document record(YFSEnvironment env, Document in) {
			inputs.add(YFCDocument.getDocumentFor(in).getDocumentElement().getNodeName());
			return in;
		}

		/**
		 * Throws an exception carrying a code, a description and an OrderNo attribute, so the test
		 * can check that all three reach the caller.
		 */
		public Document fail(YFSEnvironment env, Document in) {
			YFSException e = new YFSException("ASYNCERR1", "Cannot do it");
			e.setAttribute("OrderNo", "O1");
			throw e;
		}
	}

	/**
	 * Builds one pipe-joined string per request row for the AsyncCaller services, in creation
	 * order. Each string holds the service, predecessor, flow flag, request number and the first
	 * 100 characters of the message.
	 */
	private static final String ROWS = "SELECT SERVICE_NAME || '|' || PREDESSOR_SERVICE_NAME || '|' || IS_FLOW || '|' || TRANSACTION_REQUEST_NO"
			+ " || '|' || CAST(MESSAGE AS VARCHAR(100)) FROM YFS_ASYNCRONOUS_REQUEST WHERE SERVICE_NAME LIKE 'AsyncCaller%' ORDER BY CREATETS, SERVICE_NAME";

	@BeforeAll
	static void start() {
		TestDB.init();
	}

	@Test
	void createAsyncRequestStoresChainedRequests() throws Exception {
		YCPContext ctx = new YCPContext("ASYNCU1", "test");
		try {
			YSCServiceCaller.getInstance(ctx).createAsyncRequest(ctx, YFCDocument.getDocumentFor("<X>"
					+ "<API Name=\"AsyncCallerTestRecorder\" IsService=\"Y\"><Input><A/></Input></API>"
					+ "<API Name=\"AsyncCallerTestFailing\"><Input><B/></Input></API></X>"));

			List<String> rows = TestDB.column(ctx, ROWS).stream().map(String::trim).toList();
			// Reads the request number from the first row; the expected list requires the second
			// row to carry the same number.
			String no = rows.get(0).split("\\|")[3];
			// The first row has no predecessor and IS_FLOW Y from its IsService attribute. The
			// second row names the first as its predecessor and has N, because its element has no
			// IsService.
			assertEquals(List.of("AsyncCallerTestRecorder||Y|" + no + "|<A/>", "AsyncCallerTestFailing|AsyncCallerTestRecorder|N|" + no + "|<B/>"),
					rows);
			// Storing the requests ran neither service.
			assertTrue(Services.inputs.isEmpty());

			// An API element without an Input is refused with YCP0042.
			YFCException e = assertThrows(YFCException.class, () -> YSCServiceCaller.getInstance(ctx).createAsyncRequest(ctx,
					YFCDocument.getDocumentFor("<X><API Name=\"AsyncCallerTestRecorder\"/></X>")));
			assertEquals("YCP0042", e.getErrorCode());
		} finally {
			ctx.rollback();
			ctx.close();
		}
	}

	@Test
	void callServiceStoresDelayedCallsAndRunsOthers() throws Exception {
		YCPContext ctx = new YCPContext("ASYNCU1", "test");
		try {
			YSCServiceCaller caller = YSCServiceCaller.getInstance(ctx);
			caller.registerDelayedServiceCall("AsyncCallerTestRecorder", "");
			// With the service registered as delayed, this call writes one request row and does
			// not run the recorder.
			caller.callService(ctx, "AsyncCallerTestRecorder", true, YFCDocument.getDocumentFor("<C/>"));
			assertEquals(1, TestDB.column(ctx, ROWS).size());
			assertTrue(Services.inputs.isEmpty());

			// In the next transaction the caller is a new one with nothing registered.
			ctx.rollback();
			YSCServiceCaller.getInstance(ctx).callApi(ctx, "AsyncCallerTestRecorder", YFCDocument.getDocumentFor("<D/>"));
			assertEquals(List.of("D"), Services.inputs);
			// Called directly, the service records D and leaves no request row behind.
			assertEquals(0, TestDB.column(ctx, ROWS).size());

			YFCException e = assertThrows(YFCException.class,
					() -> YSCServiceCaller.getInstance(ctx).callApi(ctx, "AsyncCallerTestFailing", YFCDocument.getDocumentFor("<E/>")));
			// The YFSException's code, description and OrderNo attribute all arrive as a
			// YFCException.
			assertEquals("ASYNCERR1", e.getErrorCode());
			assertEquals("Cannot do it", e.getErrorDescription());
			assertEquals("O1", e.getAttribute("OrderNo"));
		} finally {
			Services.inputs.clear();
			ctx.rollback();
			ctx.close();
		}
	}
}
