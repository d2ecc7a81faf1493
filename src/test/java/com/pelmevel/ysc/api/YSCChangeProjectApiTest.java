/*
 * Tests change project, change request, change request user and base config task list APIs. Unlike
 * the other API tests, it calls them through the local API of YIFClientFactory. The input string
 * becomes a W3C Document and the output Document is wrapped back into a YFCElement. Before each
 * test the schema is set up, and after each test the per-test context is rolled back and closed.
 */
package com.pelmevel.ysc.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import java.util.List;

/**
 * Change project list, change request users and lists, by API name (manageChangeProject is in
 * YFS_Change_ProjectImplTest).
 */
class YSCChangeProjectApiTest {

	YCPContext ctx;

	@BeforeEach
	void open() {
		TestDB.init();
		ctx = new YCPContext("test", "test");
	}

	@AfterEach
	void close() throws Exception {
		ctx.rollback();
		ctx.close();
	}

	/**
	 * Parses the XML string into a Document and invokes the named API with the shared context.
	 */
	Document invoke(String name, String xml) throws Exception {
		return YIFClientFactory.getInstance().getLocalApi().invoke(ctx, name, YFCDocument.getDocumentFor(xml).getDocument());
	}

	/**
	 * Returns the root element of the output so tests can read its attributes and children.
	 */
	YFCElement api(String name, String xml) throws Exception {
		return YFCDocument.getDocumentFor(invoke(name, xml)).getDocumentElement();
	}

	@Test
	void changeProjectsOfAnOrganizationAreListed() throws Exception {
		api("manageChangeProject", "<ChangeProject ChangeProjectID='HEP1' OrganizationCode='HECPE1' Status='1000'/>");
		api("manageChangeProject", "<ChangeProject ChangeProjectID='HEP2' OrganizationCode='HECPE1' Status='1000'/>");
		YFCElement list = api("getChangeProjectList", "<ChangeProject OrganizationCode='HECPE1'/>");
		// Both projects of HECPE1 are listed, HEP1 first.
		assertEquals(List.of("HEP1", "HEP2"), YSCTransformationUploadApiTest.values(list, "ChangeProjectID"));
	}

	@Test
	void aUserIsAddedToAChangeRequestAndListed() throws Exception {
		// The request and the user are inserted with plain SQL on the test's own connection, so
		// the APIs in the same transaction can see them.
		try (java.sql.Statement st = ctx.getConnection().createStatement()) {
			st.execute("INSERT INTO YFS_CHANGE_REQUEST (CHANGE_REQUEST_KEY, CHANGE_PROJECT_KEY, CHANGE_REQUEST_ID, ORGANIZATION_CODE, STATUS) VALUES ('HECR1', 'HECP1', 'CR1', 'HECPE1', '1000')");
			st.execute("INSERT INTO YFS_USER (USER_KEY, LOGINID) VALUES ('HEU1', 'HEU1')");
		}
		assertEquals(List.of("HECR1"), YSCTransformationUploadApiTest.values(api("getChangeRequestList", "<ChangeRequest OrganizationCode='HECPE1'/>"), "ChangeRequestKey"));
		// The input gives only the request key and the user. The stored row's CHANGE_PROJECT_KEY
		// is checked next.
		api("manageChangeRequestUser", "<ChangeRequestUser ChangeRequestKey='HECR1' UserID='HEU1'/>");
		// The user row takes the change project of its request.
		assertEquals(List.of("HECP1"), TestDB.column(ctx, "SELECT CHANGE_PROJECT_KEY FROM YFS_CHANGE_REQUEST_USER WHERE USER_ID = 'HEU1'"));
		YFCElement users = api("getChangeRequestUserList", "<ChangeRequestUser ChangeRequestKey='HECR1'/>");
		assertEquals(List.of("HEU1"), YSCTransformationUploadApiTest.values(users, "UserID"));
		// A TaskId that matches nothing still returns a BaseConfigTaskList root instead of raising
		// an error.
		assertEquals("BaseConfigTaskList", api("getBaseConfigTaskList", "<BaseConfigTask TaskId='HENONE'/>").getNodeName());
	}
}
