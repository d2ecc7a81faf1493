/*
 * Calls the node notification period, asynchronous request and note APIs by name through the local
 * API client and checks their output. TestDB.init runs once for the class, and each test opens and
 * closes its own context. invoke returns the raw output document, which can be null, and call
 * wraps it and returns the root element. children collects one attribute from each direct child of
 * a list's root so that results can be compared as lists.
 */
package com.pelmevel.ysc.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/** Node notification periods, asynchronous requests and notes by API name. */
class YSCNotificationRequestNoteApiTest {

	@BeforeAll
	static void setUp() {
		TestDB.init();
	}

	private static Document invoke(YCPContext ctx, String api, String input) throws Exception {
		// Returns the output unwrapped because createAsyncRequest is expected to return no
		// document, which call could not wrap.
		return YIFClientFactory.getInstance().getLocalApi().invoke(ctx, api, YFCDocument.getDocumentFor(input).getDocument());
	}

	private static YFCElement call(YCPContext ctx, String api, String input) throws Exception {
		return YFCDocument.getDocumentFor(invoke(ctx, api, input)).getDocumentElement();
	}

	/** The attribute of each child element of the root. */
	private static List<String> children(YFCElement root, String attribute) {
		List<String> list = new ArrayList<String>();
		for (YFCElement child : root.getChildren()) {
			list.add(child.getAttribute(attribute));
		}
		return list;
	}

	@Test
	void nodeNotificationPeriodManagedThenReadAndListed() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		String key = call(ctx, "manageNodeNotificationPeriod", "<NodeNotificationPeriod ShipnodeKey=\"HNN1\" OrganizationCode=\"HNN1\""
				+ " EffectiveFromDate=\"2024-01-01\" EffectiveToDate=\"2024-12-31\"/>").getAttribute("NodeNotificationPeriodKey");
		assertEquals("HNN1", call(ctx, "getNodeNotificationPeriodDetails", "<NodeNotificationPeriod NodeNotificationPeriodKey=\"" + key + "\"/>").getAttribute("ShipnodeKey"));
		assertEquals(List.of(key), children(call(ctx, "getNodeNotificationPeriodList", "<NodeNotificationPeriod ShipnodeKey=\"HNN1\"/>"), "NodeNotificationPeriodKey"));
		// Rolling back discards the period so no HNN1 rows remain for other tests.
		ctx.rollback();
		ctx.close();
	}

	@Test
	void asyncRequestsCreatedThenListed() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		// Two requests are queued in one call, and no output document is expected.
		assertNull(invoke(ctx, "createAsyncRequest", "<AsyncRequests><API Name=\"getNoteList\"><Input><Note TableKey=\"HNO1\"/></Input></API>"
				+ "<API Name=\"getParticipantNoteList\"><Input><ParticipantNote/></Input></API></AsyncRequests>"));
		YFCElement list = call(ctx, "getAsyncRequestList", "<AsyncronousRequest/>");
		assertEquals(List.of("getNoteList", "getParticipantNoteList"), children(list, "ServiceName"));
		// Each request names the one before it as predecessor: the first has none, giving an empty
		// value, and the second names getNoteList.
		assertEquals(List.of("", "getNoteList"), children(list, "PredessorServiceName"));
		ctx.rollback();
		ctx.close();
	}

	@Test
	void notesOfARecordAndOfAParticipantListed() throws Exception {
		// Seeded through TestDB.sql rather than the context; the test only closes its context
		// without rolling back.
		TestDB.sql("INSERT INTO YFS_PARTICIPANT_NOTE (PARTICIPANT_NOTE_KEY, ORGANIZATION_CODE, NOTE_TEXT) VALUES ('HNP1', 'HNP', 'one')",
				"INSERT INTO YFS_PARTICIPANT_NOTE (PARTICIPANT_NOTE_KEY, ORGANIZATION_CODE, NOTE_TEXT) VALUES ('HNP2', 'HNP', 'two')",
				"INSERT INTO YFS_PARTICIPANT_NOTE (PARTICIPANT_NOTE_KEY, ORGANIZATION_CODE, NOTE_TEXT) VALUES ('HNP3', 'HNQ', 'other')",
				"INSERT INTO YFS_NOTES (NOTES_KEY, TABLE_KEY, TABLE_NAME, SEQUENCE_NO, NOTE_TEXT) VALUES ('HNT1', 'HNO1', 'YFS_ORDER_HEADER', 1, 'hello')");
		YCPContext ctx = new YCPContext("test", "test");
		// HNP3 belongs to HNQ, so filtering by HNP leaves the two notes one and two.
		assertEquals(List.of("one", "two"), children(call(ctx, "getParticipantNoteList", "<ParticipantNote OrganizationCode=\"HNP\"/>"), "NoteText"));
		// The order header note is found by its table key alone.
		assertEquals(List.of("hello"), children(call(ctx, "getNoteList", "<Note TableKey=\"HNO1\"/>"), "NoteText"));
		ctx.close();
	}
}
