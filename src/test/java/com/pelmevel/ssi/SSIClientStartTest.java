/*
 * Checks that platform start aborts with error code SSI921_0021 under three conditions: search
 * indexing is on, the Elasticsearch client's configured host has no listener, and the validation
 * fail behaviour is fail. It checks this once in this JVM through YFSInitializer.initialize and
 * once in a child JVM running YCPRunApi. The @BeforeAll sets JVM-wide system properties. The first
 * test reads them directly, and the second copies them into the child's command line.
 */
package com.pelmevel.ssi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.testutil.MainRun;
import com.pelmevel.ycp.core.YCPRunApi;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.util.YFSInitializer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;

/** The Jest client cannot reach its host and the fail behaviour stops the start. */
class SSIClientStartTest {

	@BeforeAll
	static void settings() throws Exception {
		int port;
		// Binding port 0 gets a free port, and closing the socket at once leaves that port with
		// nothing listening when the client later tries it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// These are system properties of the whole test JVM, so they stay set after this class
		// ends, and the second test reads the host back from them.
		System.setProperty("yfs.ssi.enabled", "Y");
		System.setProperty("yfs.elasticsearch.client.initial.hosts", "127.0.0.1:" + port);
		System.setProperty("yfs.validation.fail.behavior", "fail");
	}

	@Test
	void badHostFailsTheStart() {
		// With the fail behaviour set to fail, the start is expected to throw instead of
		// continuing.
		YFCException e = assertThrows(YFCException.class, YFSInitializer::initialize);
		// YFCException(Throwable, String) keeps the code as the description, so it is read from the message
		assertTrue(e.getMessage().startsWith("SSI921_0021"), e.toString());
		// The cause is expected to hold the client's own Service Unavailable text for the
		// unreachable host.
		assertTrue(e.getCause().getMessage().contains("Service Unavailable"), e.getCause().toString());
	}

	/** YCPRunApi prints the failed start and its process ends with code 1. */
	@Test
	void failedStartEndsYCPRunApi(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("in.xml"), "<Region/>");
		// The child gets its own Derby database in the temp folder, created on first connection by
		// create=true, plus the same host and switches as this JVM.
		Map<String, String> props = Map.of("yfs.db.url", "jdbc:derby:" + dir.resolve("db") + ";create=true", "yfs.ssi.enabled", "Y",
				"yfs.elasticsearch.client.initial.hosts", System.getProperty("yfs.elasticsearch.client.initial.hosts"),
				"yfs.validation.fail.behavior", "fail");
		// The preemptive timeout fails the test after 120 s instead of letting a hung start block
		// the build.
		MainRun r = assertTimeoutPreemptively(Duration.ofSeconds(120),
				() -> MainRun.run(dir.toFile(), props, YCPRunApi.class, "getRegionList", "in.xml"));
		// Passing the child's output as the message shows its log whenever either check fails.
		assertEquals(1, r.exitCode, r.output);
		assertTrue(r.output.contains("SSI921_0021"), r.output);
	}
}
