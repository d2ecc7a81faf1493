/*
 * Reads seeded rows back through the entity classes and checks what they derive: organization
 * seller and routing flags, an inbox row's bill-to customer, a user's override permission, the
 * audit detail of a new note, and the parent and child links of data security groups. One
 * class-level setup seeds rows whose keys point at each other. Every test opens its own
 * YCPContext, gets its entity through a DBHome singleton or the factory, asserts, and closes the
 * context.
 */
package com.pelmevel.ysc.customutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.shared.dbclasses.YFS_Data_Security_GroupDBHome;
import com.pelmevel.shared.dbclasses.YFS_InboxDBHome;
import com.pelmevel.shared.dbclasses.YFS_NotesDBHome;
import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbi.YFS_Data_Security_Group;
import com.pelmevel.shared.dbi.YFS_Notes;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

class YSCCustomDBUtilTest {

	@BeforeAll
	static void data() throws Exception {
		TestDB.init();
		// Links the tests rely on: FU_ORG1 names FU_MASTER as customer master, where customer C1
		// is filed; inbox FU_IN1 points at order FU_OH1 of FU_ORG1; FU_T2 has parent FU_T1; FU_UP1
		// reaches resource YFSSYS00004O09 through group FU_GRP1, while FU_UP2 is in no group.
		TestDB.sql("INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE, IS_SELLER, CUSTOMER_MASTER_ORG_CODE) VALUES ('FU_ORG1', 'FU_ORG1', 'Y', 'FU_MASTER')",
				"INSERT INTO YFS_OUTBOUND_CONSTRAINTS (OUTBOUND_CONSTRAINTS_KEY, ORGANIZATION_CODE, IS_ROUTING_GUIDE_MAINTAINED) VALUES ('FU_OC1', 'FU_ORG1', '02')",
				"INSERT INTO YFS_DATA_SECURITY_GROUP (DATA_SECURITY_GROUP_KEY, DATA_SECURITY_GROUP_ID) VALUES ('FU_T1', 'FU_T1')",
				"INSERT INTO YFS_DATA_SECURITY_GROUP (DATA_SECURITY_GROUP_KEY, DATA_SECURITY_GROUP_ID, PARENT_DSG_KEY) VALUES ('FU_T2', 'FU_T2', 'FU_T1')",
				"INSERT INTO YFS_ORDER_HEADER (ORDER_HEADER_KEY, ENTERPRISE_KEY, BILL_TO_ID) VALUES ('FU_OH1', 'FU_ORG1', 'C1')",
				"INSERT INTO YFS_CUSTOMER (CUSTOMER_KEY, CUSTOMER_ID, ORGANIZATION_CODE) VALUES ('FU_C1', 'C1', 'FU_MASTER')",
				"INSERT INTO YFS_INBOX (INBOX_KEY, ORDER_HEADER_KEY, BILL_TO_ID) VALUES ('FU_IN1', 'FU_OH1', 'C1')",
				"INSERT INTO YFS_USER (USER_KEY, LOGINID) VALUES ('FU_UP1', 'FU_UP1')",
				"INSERT INTO YFS_USER (USER_KEY, LOGINID) VALUES ('FU_UP2', 'FU_UP2')",
				"INSERT INTO YFS_USER_GROUP_LIST (USER_GROUP_LIST_KEY, USER_KEY, USERGROUP_KEY) VALUES ('FU_UGL1', 'FU_UP1', 'FU_GRP1')",
				"INSERT INTO YFS_RESOURCE (RESOURCE_KEY, RESOURCE_ID) VALUES ('YFSSYS00004O09', 'YFSSYS00004O09')",
				"INSERT INTO YFS_RESOURCE_PERMISSION (RESOURCE_PERMISSION_KEY, USERGROUP_KEY, RESOURCE_KEY) VALUES ('FU_RP1', 'FU_GRP1', 'YFSSYS00004O09')");
	}

	@Test
	void organizationFlagsAndRouting() {
		YCPContext ctx = new YCPContext("test", "test");
		YFS_Organization org = YCPFactory.getInstance().getOrganization(ctx, "FU_ORG1");
		assertTrue(org.isSeller());
		// Only an outbound constraints row is seeded, with IS_ROUTING_GUIDE_MAINTAINED '02', so
		// outbound is expected dynamic and not guide-maintained, and INBOUND, with no row, not
		// dynamic.
		assertTrue(org.isRoutingDynamic("OUTBOUND"));
		assertFalse(org.isRoutingGuideMaintained("OUTBOUND"));
		assertFalse(org.isRoutingDynamic("INBOUND"));
		ctx.close();
	}

	@Test
	void inboxBillToCustomer() {
		YCPContext ctx = new YCPContext("test", "test");
		// The only customer with id C1 is FU_C1, filed under FU_MASTER, the code FU_ORG1 names as
		// its customer master, not under FU_ORG1 itself.
		assertEquals("FU_C1", YFS_InboxDBHome.getInstance().selectWithPK(ctx, "FU_IN1").getBillToCustomer(ctx).getCustomer_Key());
		ctx.close();
	}

	@Test
	void userOverridePermission() {
		YCPContext ctx = new YCPContext("test", "test");
		// The users differ only in FU_UP1's group list row; the permission is held by group
		// FU_GRP1, not by the user.
		assertTrue(YFS_UserDBHome.getInstance().selectWithPK(ctx, "FU_UP1").hasOverridePermissions(ctx));
		assertFalse(YFS_UserDBHome.getInstance().selectWithPK(ctx, "FU_UP2").hasOverridePermissions(ctx));
		ctx.close();
	}

	@Test
	void newNoteAuditDetail() {
		YCPContext ctx = new YCPContext("test", "test");
		YFS_Notes note = YFS_NotesDBHome.getInstance().newEntityInstance(ctx);
		// Built in memory from attributes only and never saved, so the audit below is expected to
		// record a Create.
		note.readXML(YFCDocument.getDocumentFor("<Note TableKey=\"FU_OH1\" TableName=\"YFS_ORDER_HEADER\" NoteText=\"call before delivery\"/>").getDocumentElement());
		YFCElement audit = YFCDocument.createDocument("OrderAudit").getDocumentElement();
		note.getAuditXML(audit, "Note", false);
		YFCElement detail = audit.getChildElement("OrderAuditDetail");
		assertEquals("Create", detail.getAttribute("Action"));
		boolean found = false;
		// OR-ing into found makes the result independent of attribute order: it passes if any
		// Attribute carries both the NoteText name and the new text.
		for (YFCElement a : detail.getChildElement("Attributes").getChildren("Attribute")) {
			found |= "NoteText".equals(a.getAttribute("Name")) && "call before delivery".equals(a.getAttribute("NewValue"));
		}
		assertTrue(found);
		ctx.close();
	}

	@Test
	void teamHierarchy() {
		YCPContext ctx = new YCPContext("test", "test");
		YFS_Data_Security_Group t1 = YFS_Data_Security_GroupDBHome.getInstance().selectWithPK(ctx, "FU_T1");
		// FU_T2 is the only group seeded with PARENT_DSG_KEY FU_T1, hence exactly one child; the
		// raw list is cast element by element.
		List children = t1.getChildTeamList();
		assertEquals(1, children.size());
		YFS_Data_Security_Group t2 = (YFS_Data_Security_Group) children.get(0);
		assertEquals("FU_T2", t2.getData_Security_Group_Id());
		// No group names FU_T2 as parent, so it is a leaf, while FU_T1 is not.
		assertTrue(t2.isLeaf());
		assertFalse(t1.isLeaf());
		assertEquals("FU_T1", ((YFS_Data_Security_Group) t2.getParentTeamList().get(0)).getData_Security_Group_Id());
		ctx.close();
	}
}
