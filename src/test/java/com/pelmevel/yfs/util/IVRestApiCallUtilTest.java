/*
 * Drives IVRestApiCallUtil.callRestApi in two ways. Through IVTestRestService, Recorder captures
 * the InventoryVisibilityAPI element the util builds: the URL joins the base, the second
 * constructor argument and the path, and the method, JSON content type and body travel as
 * attributes and an Input child. Through IVTestHttpService, a JDK HttpServer on a free local port
 * receives the real request. Its reply comes back as a Status attribute and Output text.
 */
package com.pelmevel.yfs.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfs.japi.YFSEnvironment;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The REST call is handed to the named service as an InventoryVisibilityAPI document. */
class IVRestApiCallUtilTest {

	/** Stands for the HTTP service: keeps its input, answers Done. */
	public static class Recorder {
		/**
		 * Static so that the test can read it after callRestApi returns. Every call overwrites it,
		 * and nothing resets it between tests.
		 */
		static YFCElement input;

		public Document record(YFSEnvironment env, Document doc) {
			input = YFCDocument.getDocumentFor(doc).getDocumentElement();
			return YFCDocument.createDocument("Done").getDocument();
		}
	}

	@Test
	void callRestApiPassesUrlMethodAndBody() {
		TestDB.init();
		YCPContext ctx = new YCPContext("test", "test");
		try {
			Document out = new IVRestApiCallUtil("http://h", "T").callRestApi(ctx, "IVTestRestService", "POST", "/v1/supplies", "{\"a\":1}");
			assertEquals("Done", out.getDocumentElement().getTagName());
			assertEquals("InventoryVisibilityAPI", Recorder.input.getTagName());
			assertEquals("http://h/T/v1/supplies", Recorder.input.getAttribute("URL"));
			assertEquals("POST", Recorder.input.getAttribute("HTTPMethod"));
			assertEquals("application/json", Recorder.input.getAttribute("Content-Type"));
			assertEquals("{\"a\":1}", Recorder.input.getChildElement("Input").getDOMElement().getTextContent());
		} finally {
			ctx.close();
		}
	}

	@Test
	void httpServiceMakesTheCall() throws Exception {
		TestDB.init();
		StringBuilder seen = new StringBuilder();
		// Port 0 lets the system pick a free port, which getAddress reads back to build the base
		// URL. A backlog of 0 means the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			// Method, URI, Content-Type header and body go into one line, so a single assertion
			// checks the whole request.
			seen.append(x.getRequestMethod() + " " + x.getRequestURI() + " " + x.getRequestHeaders().getFirst("Content-Type") + " "
					+ new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] answer = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
			// The status is 201 and the length is the exact body length. The assertion below
			// checks that this status and body reach the returned document.
			x.sendResponseHeaders(201, answer.length);
			x.getResponseBody().write(answer);
			x.close();
		});
		server.start();
		YCPContext ctx = new YCPContext("test", "test");
		try {
			Document out = new IVRestApiCallUtil("http://127.0.0.1:" + server.getAddress().getPort(), "T")
					.callRestApi(ctx, "IVTestHttpService", "POST", "/v1/supplies", "{\"a\":1}");
			assertEquals("POST /T/v1/supplies application/json {\"a\":1}", seen.toString());
			YFCElement root = YFCDocument.getDocumentFor(out).getDocumentElement();
			assertEquals("201 {\"ok\":true}", root.getAttribute("Status") + " " + root.getChildElement("Output").getDOMElement().getTextContent());
		} finally {
			ctx.close();
			// stop(0) shuts the server without waiting for open exchanges. It runs after the
			// context is closed, whether the test passed or failed.
			server.stop(0);
		}
	}
}
