/*
 * Creates a task type through the createTaskType entity API with an extension point that rewrites
 * the input before the bean reads it, then checks the result in three ways. The bean is read back
 * to check the standard rate and UOM derived from the seeded productivity type. The same values
 * are read through the getTaskTypeDetails API called by name. The XML is checked for the node
 * resolved from the organization's ship node. The finally block rolls back and closes the context.
 */
package com.pelmevel.ysc.customdb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.shared.dbclasses.YFS_Task_TypeDBHome;
import com.pelmevel.shared.dbi.YFS_Task_Type;
import com.pelmevel.shared.ysc.struct.YSCInputElementValidationStruct;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import org.junit.jupiter.api.Test;


class YFS_Task_TypeImplTest {

	@Test
	void standardRateFromProductivityAndNodeFromOrganization() throws Exception {
		TestDB.init();
		// The extension overwrites TaskTypeName on the input element, so the value given in the
		// input no longer matters.
		YCPExtensionPointRegistry.getInstance().registerExtension("com.pelmevel.ysc.ep.beforeReadXmlTaskTypeImplEP",
				(c, ep, o) -> ((YSCInputElementValidationStruct) o).getInpElem().setAttribute("TaskTypeName", "FBEAN from EP"));
		// Productivity type FBEANPT allows 30 minutes per unit and 10 per case; FBEANN1 is the
		// organization's ship node.
		TestDB.sql("INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE) VALUES ('FBEANORG', 'FBEANORG')",
				"INSERT INTO YFS_SHIP_NODE (SHIPNODE_KEY, SHIP_NODE, NODE_ORG_CODE) VALUES ('FBEANN1', 'FBEANN1', 'FBEANORG')",
				"INSERT INTO YFS_PRODUCTIVITY_TYPE (PRODUCTIVITY_TYPE_KEY, ORGANIZATION_CODE, PRODUCTIVITY_TYPE, ALLOWED_MINS_PER_UNIT, ALLOWED_MINS_PER_CASE) "
						+ "VALUES ('FBEANPT', 'FBEANORG', 'FBEANPT', 30, 10)");
		YCPContext ctx = new YCPContext("test", "test");
		try {
			YFCDocument out = YCPEntityApi.getInstance().invoke(ctx, "createTaskType", YFCDocument.parse(
					"<TaskType TaskTypeKey='FBEANTT' TaskType='FBEANPICK' OrganizationCode='FBEANORG' ProductivityType='FBEANPT'/>"));
			assertEquals("FBEAN from EP", out.getDocumentElement().getAttribute("TaskTypeName"));
			YFS_Task_Type tt = YFS_Task_TypeDBHome.getInstance().selectWithPK(ctx, "FBEANTT");
			// The test expects rate 2 with UOM "01" from productivity type FBEANPT, since the
			// input gives no rate.
			assertEquals(2, tt.getStandard_Rate());
			assertEquals("01", tt.getStandard_Rate_Uom());
			// the API by name writes the rate and UOM as the bean computes them
			YFCElement details = YFCDocument.getDocumentFor(YIFClientFactory.getInstance().getLocalApi().invoke(ctx, "getTaskTypeDetails",
					YFCDocument.parse("<TaskType TaskTypeKey='FBEANTT'/>").getDocument())).getDocumentElement();
			assertEquals("2 01", details.getAttribute("StandardRate") + " " + details.getAttribute("StandardRateUom"));
			// Node is not part of the input; the template's Node is expected to resolve to FBEANN1
			// through organization FBEANORG.
			assertEquals("FBEANN1", tt.getXML(YFCDocument.createDocument("T"), YFCDocument.parse("<TaskType Node=''/>").getDocumentElement(), "TaskType").getAttribute("Node"));
		} finally {
			ctx.rollback();
			ctx.close();
		}
	}
}
