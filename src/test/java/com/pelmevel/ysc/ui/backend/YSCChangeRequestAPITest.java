/*
 * Drives the change request API against the test database through a YCPContext, seeding rows by
 * SQL first. One test creates a change project and checks two things: the project's key becomes
 * the context's current project, and the answer lists the organization's requests. The other test
 * ties a change request to the context's user and reads it back through the list and details
 * calls. Each test rolls back and closes its context in finally, whether or not an assertion
 * fails.
 */
package com.pelmevel.ysc.ui.backend;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.shared.ysc.changedata.YSCContextUtils;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import org.junit.jupiter.api.Test;

import java.util.List;

class YSCChangeRequestAPITest {

	@Test
	void manageChangeProjectMakesTheProjectCurrentAndListsTheRequests() throws Exception {
		// The seeded request in status 1000 for FCHGUIORG is what the project call is expected to
		// list.
		TestDB.init();
		TestDB.sql("INSERT INTO YFS_CHANGE_REQUEST (CHANGE_REQUEST_KEY, CHANGE_REQUEST_ID, ORGANIZATION_CODE, STATUS) VALUES ('FCHGUICR1', 'CR1', 'FCHGUIORG', '1000')");
		YCPContext ctx = new YCPContext("test", "test");
		try {
			YSCChangeRequestAPI api = new YSCChangeRequestAPI();
			// The context is set before any call; the API works through it, and the assertions
			// below read the same context.
			api.setContext(ctx);
			YFCDocument out = api.manageChangeProject(YFCDocument.parse(
					"<ChangeProject ChangeProjectID='FCHGUIP1' OrganizationCode='FCHGUIORG' CallingOrganizationCode='FCHGUIORG' Status='1000'/>"));
			// The query finds exactly one project key, and it must equal the key held in the
			// context. So the call both inserts the project row and records it as current.
			assertEquals(TestDB.column(ctx, "SELECT CHANGE_PROJECT_KEY FROM YFS_CHANGE_PROJECT WHERE CHANGE_PROJECT_ID = 'FCHGUIP1'"),
					List.of(YSCContextUtils.getChangeProjectKey(ctx)));
			YFCElement list = out.getDocumentElement();
			// The answer is the request list for the calling organization, and its first
			// ChangeRequest child is the seeded FCHGUICR1.
			assertEquals("FCHGUIORG", list.getAttribute("CallingOrganizationCode"));
			assertEquals("FCHGUICR1", list.getChildElement("ChangeRequest").getAttribute("ChangeRequestKey"));
		} finally {
			// Undoes what the API wrote through this context before the context is closed.
			ctx.rollback();
			ctx.close();
		}
	}

	/** The user's change request: chosen, listed, and read back with and without the list call. */
	@Test
	void changeRequestOfTheUser() throws Exception {
		TestDB.init();
		// Seeds request CR2 for FCHGUORG2 and a user with login id test, the id later expected in
		// USER_ID.
		TestDB.sql("INSERT INTO YFS_CHANGE_REQUEST (CHANGE_REQUEST_KEY, CHANGE_REQUEST_ID, ORGANIZATION_CODE, STATUS) VALUES ('FCHGUCR2', 'CR2', 'FCHGUORG2', '1000')",
				"INSERT INTO YFS_USER (USER_KEY, LOGINID) VALUES ('FCHGUU1', 'test')");
		YCPContext ctx = new YCPContext("test", "test");
		try {
			YSCChangeRequestAPI api = new YSCChangeRequestAPI();
			api.setContext(ctx);
			// Before the user has a change request, the details are an empty ChangeRequest.
			assertEquals("<ChangeRequest/>", api.getChangeRequestDetails(YFCDocument.parse("<ChangeRequestUser/>")).toString().trim());
			// The request is tied to the context's user, not the one sent, and listed for the organization.
			YFCElement list = api.manageChangeRequestUser(YFCDocument.parse(
					"<ChangeRequestUser ChangeProjectKey='FCHGUP2' ChangeRequestKey='FCHGUCR2' UserID='other' CallingOrganizationCode='FCHGUORG2'/>")).getDocumentElement();
			assertEquals(List.of("test FCHGUCR2"), TestDB.column(ctx, "SELECT USER_ID || ' ' || CHANGE_REQUEST_KEY FROM YFS_CHANGE_REQUEST_USER"));
			// The manage call also leaves the sent project and request keys in the context.
			assertEquals(List.of("FCHGUP2", "FCHGUCR2"), List.of(YSCContextUtils.getChangeProjectKey(ctx), YSCContextUtils.getChangeRequestKey(ctx)));
			// The manage call's own answer and a separate list call for FCHGUORG2 both hold only
			// FCHGUCR2.
			assertEquals(List.of("FCHGUCR2"), keys(list));
			assertEquals(List.of("FCHGUCR2"), keys(api.getChangeRequestList(YFCDocument.parse("<ChangeRequest CallingOrganizationCode='FCHGUORG2'/>")).getDocumentElement()));
			// Both details calls get an empty ChangeRequestUser input. The CR2 they return
			// therefore comes from the state the manage call left behind.
			assertEquals("CR2", api.getChangeRequestDetails(YFCDocument.parse("<ChangeRequestUser/>")).getDocumentElement().getAttribute("ChangeRequestID"));
			assertEquals("CR2", api.getChangeRequestDetailsFromContext(YFCDocument.parse("<ChangeRequestUser/>")).getDocumentElement().getAttribute("ChangeRequestID"));
		} finally {
			ctx.rollback();
			ctx.close();
		}
	}

	/**
	 * Collects the ChangeRequestKey of each ChangeRequest child in document order, so a list
	 * answer compares as a plain string list.
	 */
	private static List<String> keys(YFCElement list) {
		List<String> keys = new java.util.ArrayList<String>();
		for (YFCElement cr : list.getChildren("ChangeRequest")) {
			keys.add(cr.getAttribute("ChangeRequestKey"));
		}
		return keys;
	}
}
