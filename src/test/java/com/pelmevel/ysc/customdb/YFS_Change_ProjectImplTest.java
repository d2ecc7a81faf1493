/*
 * Drives one change project through statuses 1000, 1100, 1200 and 1300 by calling
 * manageChangeProject by name through the local API. Each step checks what the status rules do to
 * rows seeded with plain SQL on the context's connection: the change request follows the project's
 * status, approval at 1200 is refused until the project has an entity change, and 1300 deletes
 * only this project's entity locks while keeping its entity changes. The finally block rolls back
 * and closes the context.
 */
package com.pelmevel.ysc.customdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;

import org.junit.jupiter.api.Test;

import java.util.List;

class YFS_Change_ProjectImplTest {

	@Test
	void statusChangesThroughManageChangeProjectRunTheProjectRules() throws Exception {
		TestDB.init();
		YCPContext ctx = new YCPContext("test", "test");
		try {
			String key = manage(ctx, "<ChangeProject ChangeProjectID='FCHGP1' OrganizationCode='FCHGORG' Status='1000'/>")
					.getDocumentElement().getAttribute("ChangeProjectKey");
			try (java.sql.Statement st = ctx.getConnection().createStatement()) {
				// The SQL runs on the context's own connection, so the API calls in this context
				// see these rows.
				st.execute("INSERT INTO YFS_CHANGE_REQUEST (CHANGE_REQUEST_KEY, CHANGE_PROJECT_KEY, CHANGE_REQUEST_ID, STATUS) VALUES ('FCHGCR1', '" + key + "', 'CR1', '1000')");
				// FCHGL3 belongs to another project and must survive the 1300 step.
				st.execute("INSERT INTO YFS_ENTITY_LOCK (ENTITY_LOCK_KEY, CHANGE_PROJECT_KEY) VALUES ('FCHGL1', '" + key + "'), ('FCHGL2', '" + key + "'), ('FCHGL3', 'FCHGOTHER')");
			}
			// This call finds the project by ID and organization instead of by key, and the change
			// request is expected to follow it to 1100.
			manage(ctx, "<ChangeProject ChangeProjectID='FCHGP1' OrganizationCode='FCHGORG' Status='1100'/>");
			assertEquals(List.of("1100"), TestDB.column(ctx, "SELECT STATUS FROM YFS_CHANGE_REQUEST WHERE CHANGE_REQUEST_KEY = 'FCHGCR1'"));

			// No entity change recorded for the project yet: approval is refused.
			YFCException ex = assertThrows(YFCException.class,
					() -> manage(ctx, "<ChangeProject ChangeProjectKey='" + key + "' Status='1200'/>"));
			assertEquals("YSC91A_0011", ex.getErrorCode());
			// The refused call leaves the project at 1100.
			assertEquals(List.of("1100"), TestDB.column(ctx, "SELECT STATUS FROM YFS_CHANGE_PROJECT WHERE CHANGE_PROJECT_KEY = '" + key + "'"));

			try (java.sql.Statement st = ctx.getConnection().createStatement()) {
				st.execute("INSERT INTO YFS_ENTITY_CHANGE (ENTITY_CHANGE_KEY, CHANGE_PROJECT_KEY, ORGANIZATION_CODE) VALUES ('FCHGEC1', '" + key + "', 'FCHGORG')");
			}
			manage(ctx, "<ChangeProject ChangeProjectKey='" + key + "' Status='1200'/>");
			assertEquals(List.of("1200"), TestDB.column(ctx, "SELECT STATUS FROM YFS_CHANGE_REQUEST WHERE CHANGE_REQUEST_KEY = 'FCHGCR1'"));

			manage(ctx, "<ChangeProject ChangeProjectKey='" + key + "' Status='1300'/>");
			// Only the other project's lock remains; FCHGL1 and FCHGL2 are deleted.
			assertEquals(List.of("FCHGL3"), TestDB.column(ctx, "SELECT ENTITY_LOCK_KEY FROM YFS_ENTITY_LOCK WHERE ENTITY_LOCK_KEY LIKE 'FCHG%'"));
			assertEquals(List.of("1300"), TestDB.column(ctx, "SELECT STATUS FROM YFS_CHANGE_REQUEST WHERE CHANGE_REQUEST_KEY = 'FCHGCR1'"));
			assertEquals(List.of("1300"), TestDB.column(ctx, "SELECT STATUS FROM YFS_CHANGE_PROJECT WHERE CHANGE_PROJECT_KEY = '" + key + "'"));
			// Publishing keeps the project's entity changes.
			assertEquals(List.of("FCHGEC1"), TestDB.column(ctx, "SELECT ENTITY_CHANGE_KEY FROM YFS_ENTITY_CHANGE WHERE CHANGE_PROJECT_KEY = '" + key + "'"));
		} finally {
			ctx.rollback();
			ctx.close();
		}
	}

	private static YFCDocument manage(YCPContext ctx, String xml) throws Exception {
		// The local API works on plain DOM documents, so the input is unwrapped and the result is
		// wrapped again as a YFCDocument.
		return YFCDocument.getDocumentFor(YIFClientFactory.getInstance().getLocalApi().invoke(ctx, "manageChangeProject", YFCDocument.parse(xml).getDocument()));
	}
}
