package com.pelmevel.ssi;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.util.YFSInitializer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.ServerSocket;

/** B-17: the Jest client cannot reach its host and the fail behaviour stops the start. */
class SSIClientStartTest {

	@BeforeAll
	static void settings() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		System.setProperty("yfs.ssi.enabled", "Y");
		System.setProperty("yfs.elasticsearch.client.initial.hosts", "127.0.0.1:" + port);
		System.setProperty("yfs.validation.fail.behavior", "fail");
	}

	@Test
	void badHostFailsTheStart() {
		YFCException e = assertThrows(YFCException.class, YFSInitializer::initialize);
		// YFCException(Throwable, String) keeps the code as the description, so it is read from the message
		assertTrue(e.getMessage().startsWith("SSI921_0021"), e.toString());
		assertTrue(e.getCause().getMessage().contains("Service Unavailable"), e.getCause().toString());
	}
}
