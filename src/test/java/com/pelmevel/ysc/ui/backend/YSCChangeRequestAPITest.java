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
		TestDB.init();
		TestDB.sql("INSERT INTO YFS_CHANGE_REQUEST (CHANGE_REQUEST_KEY, CHANGE_REQUEST_ID, ORGANIZATION_CODE, STATUS) VALUES ('FCHGUICR1', 'CR1', 'FCHGUIORG', '1000')");
		YCPContext ctx = new YCPContext("test", "test");
		try {
			YSCChangeRequestAPI api = new YSCChangeRequestAPI();
			api.setContext(ctx);
			YFCDocument out = api.manageChangeProject(YFCDocument.parse(
					"<ChangeProject ChangeProjectID='FCHGUIP1' OrganizationCode='FCHGUIORG' CallingOrganizationCode='FCHGUIORG' Status='1000'/>"));
			assertEquals(TestDB.column(ctx, "SELECT CHANGE_PROJECT_KEY FROM YFS_CHANGE_PROJECT WHERE CHANGE_PROJECT_ID = 'FCHGUIP1'"),
					List.of(YSCContextUtils.getChangeProjectKey(ctx)));
			YFCElement list = out.getDocumentElement();
			assertEquals("FCHGUIORG", list.getAttribute("CallingOrganizationCode"));
			assertEquals("FCHGUICR1", list.getChildElement("ChangeRequest").getAttribute("ChangeRequestKey"));
		} finally {
			ctx.rollback();
			ctx.close();
		}
	}
}
