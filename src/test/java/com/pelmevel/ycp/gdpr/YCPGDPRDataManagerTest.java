/*
 * Drives the GDPR services through executeFlow on the local API over customers, contacts,
 * addresses, person info rows, history rows and orders seeded once into TestDB. Properties set
 * before TestDB.init and YCPGDPRDataManager.initialize switch GDPR handling on and name FirstName
 * and EMailID as the personal attributes. They also route the success and denied delete events to
 * the recorder service. Each test gets its own context, committed after the test, so masking done
 * in one test stays for the next. The tests cover reading, the manage and execute dispatch,
 * masking on delete, restriction and its undo, and the attribute helpers called directly.
 */
package com.pelmevel.ycp.gdpr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.shared.dbclasses.YFS_Person_InfoDBHome;
import com.pelmevel.shared.dbclasses.YFS_Person_Info_HDBHome;
import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class YCPGDPRDataManagerTest {

	/** The service the MANAGE_GDPR_DATA events are raised to (src/test/resources/api/test-gdpr.xml). */
	public static class Recorder {
		/**
		 * Copy-on-write list of each event root; the delete test clears it and counts the success
		 * and denied events.
		 */
		static final List<YFCElement> events = new CopyOnWriteArrayList<YFCElement>();

		public Document record(YFSEnvironment env, Document doc) {
			events.add(YFCDocument.getDocumentFor(doc).getDocumentElement());
			return doc;
		}
	}

	YCPContext ctx;

	@BeforeAll
	static void start() throws Exception {
		System.setProperty("gdpr.enabled", "Y");
		// These two attributes are the ones the tests see masked to X or blanked; others such as
		// PersonInfoKey are left as they are.
		System.setProperty("YFS_PERSON_INFO.personalinfoattributes", "FirstName, EMailID");
		System.setProperty("yfs.event.MANAGE_GDPR_DATA.DELETE_DATA_SUCCESSFUL", "GDPRTestEventRecorder");
		System.setProperty("yfs.event.MANAGE_GDPR_DATA.DELETE_DATA_DENIED", "GDPRTestEventRecorder");
		TestDB.init();
		// Called after the properties are set, as the get test also does after each change to
		// gdpr.enabled.
		YCPGDPRDataManager.initialize();
		// Seed links: GDC1 has contact GDCC1 and address GDP1, which closed order GDO1 bills to;
		// GDC2 has contact GDCC2 and address GDP2; GDP3 and GDP6 also have history rows; open
		// order GDO4 bills to GDP4; GDP5 stands alone.
		TestDB.sql("INSERT INTO YFS_CUSTOMER (CUSTOMER_KEY, CUSTOMER_ID, ORGANIZATION_CODE, CUSTOMER_TYPE) VALUES ('GDC1', 'GDCUST1', 'GDORG', '02'), ('GDC2', 'GDCUST2', 'GDORG', '02')",
				"INSERT INTO YFS_CUSTOMER_CONTACT (CUSTOMER_CONTACT_KEY, CUSTOMER_KEY, CUSTOMER_CONTACT_ID, FIRST_NAME) VALUES ('GDCC1', 'GDC1', 'Ann', 'Ann'), ('GDCC2', 'GDC2', 'Bob', 'Bob')",
				"INSERT INTO YFS_CUSTOMER_ADDITIONAL_ADDRESS (CUSTOMER_ADDITIONAL_ADDRESS_KEY, CUSTOMER_KEY, PERSON_INFO_KEY) VALUES ('GDA1', 'GDC1', 'GDP1'), ('GDA2', 'GDC2', 'GDP2')",
				"INSERT INTO YFS_PERSON_INFO (PERSON_INFO_KEY, FIRST_NAME, EMAILID) VALUES ('GDP1', 'Ann', 'ann@x'), ('GDP2', 'Bob', 'bob@x'), ('GDP3', 'Cy', 'cy@x'), ('GDP4', 'Di', 'di@x'), ('GDP5', 'Ed', 'ed@x'), ('GDP6', 'Flo', 'flo@x')",
				"INSERT INTO YFS_PERSON_INFO_H (PERSON_INFO_KEY, FIRST_NAME, EMAILID) VALUES ('GDP3', 'Cy', 'cy@old'), ('GDP6', 'Flo', 'flo@old')",
				"INSERT INTO YFS_ORDER_HEADER (ORDER_HEADER_KEY, ORDER_NO, BILL_TO_KEY, ORDER_CLOSED) VALUES ('GDO1', 'GDO1', 'GDP1', 'Y'), ('GDO4', 'GDO4', 'GDP4', 'N')");
	}

	@BeforeEach
	void open() {
		ctx = new YCPContext("test", "test");
	}

	@AfterEach
	void close() throws Exception {
		// Committing keeps each test's changes, such as the masking of GDP3 and GDP5, for later
		// tests.
		ctx.commit();
		ctx.close();
	}

	YFCElement run(String service, String xml) throws Exception {
		return YFCDocument.getDocumentFor(YIFClientFactory.getInstance().getLocalApi().executeFlow(ctx, service,
				YFCDocument.getDocumentFor(xml).getDocument())).getDocumentElement();
	}

	@Test
	void getDataGivesCustomerContactPersonInfoAndOrders() throws Exception {
		YFCElement out = run("GDPR_Get_Data", "<GDPRData CustomerKey=\"GDC1\"/>");
		assertEquals("Y", out.getAttribute("PersonalDataExist"));
		YFCElement customer = out.getChildElement("Customer");
		assertEquals("GDCUST1", customer.getAttribute("CustomerID"));
		assertEquals("Ann", customer.getChildElement("CustomerContactList").getChildElement("CustomerContact").getAttribute("FirstName"));
		YFCElement person = customer.getChildElement("CustomerAdditionalAddressList").getChildElement("CustomerAdditionalAddress").getChildElement("PersonInfo");
		assertEquals("ann@x", person.getAttribute("EMailID"));
		// GDC1's order is found through GDP1, its additional address and GDO1's bill-to.
		assertEquals("GDO1", out.getChildElement("OrderList").getChildElement("Order").getAttribute("OrderNo"));

		// With GDPR switched off and the manager re-initialized, the same call is expected to fail
		// with YCP955_001; the finally restores Y so later tests run with GDPR on.
		System.setProperty("gdpr.enabled", "N");
		YCPGDPRDataManager.initialize();
		try {
			YFCException e = assertThrows(YFCException.class, () -> run("GDPR_Get_Data", "<GDPRData CustomerKey=\"GDC1\"/>"));
			assertEquals("YCP955_001", e.getErrorCode());
		} finally {
			System.setProperty("gdpr.enabled", "Y");
			YCPGDPRDataManager.initialize();
		}
	}

	@Test
	void manageDefaultsToGetAndExecuteRunsTheActionsFlow() throws Exception {
		YFCElement managed = run("GDPR_Manage_Request", "<GDPRData PersonInfoKey=\"GDP5\"/>");
		assertEquals("GET", managed.getAttribute("Action"));
		// the GET action runs GDPR_Get_Detail_Data with its shipped template
		YFCElement got = run("GDPR_Execute_Request", "<GDPRData CustomerKey=\"GDC1\" Action=\"GET\"/>");
		assertEquals("GDCUST1", got.getChildElement("Customer").getAttribute("CustomerID"));
		assertEquals("GDO1", got.getChildElement("OrderList").getChildElement("Order").getAttribute("OrderNo"));

		// DELETE on GDP5, which no order uses, masks both listed attributes to X, hence "X X".
		YFCElement out = run("GDPR_Execute_Request", "<GDPRData PersonInfoKey=\"GDP5\" Action=\"DELETE\"/>");
		assertEquals("Y", out.getAttribute("IsDeletionSuccessful"));
		assertEquals("GDP5", out.getAttribute("PersonInfoKey"));
		assertEquals(List.of("X X"), TestDB.column(ctx, "SELECT FIRST_NAME || ' ' || EMAILID FROM YFS_PERSON_INFO WHERE PERSON_INFO_KEY = 'GDP5'"));

		// an action no flow stands for fails instead of answering an empty GDPRData
		assertThrows(YFCException.class, () -> run("GDPR_Execute_Request", "<GDPRData PersonInfoKey=\"GDP5\" Action=\"ERASE\"/>"));
	}

	@Test
	void deleteMasksPersonInfoUnlessAnOpenOrderUsesIt() throws Exception {
		Recorder.events.clear();
		// GDP3 is used by no order, so deletion succeeds and its history row is masked along with
		// the main row.
		YFCElement out = run("GDPR_Delete_Data", "<GDPRData PersonInfoKey=\"GDP3\"/>");
		assertEquals("Y", out.getAttribute("IsDeletionSuccessful"));
		assertEquals(List.of("X X"), TestDB.column(ctx, "SELECT FIRST_NAME || ' ' || EMAILID FROM YFS_PERSON_INFO WHERE PERSON_INFO_KEY = 'GDP3'"));
		assertEquals(List.of("X X"), TestDB.column(ctx, "SELECT FIRST_NAME || ' ' || EMAILID FROM YFS_PERSON_INFO_H WHERE PERSON_INFO_KEY = 'GDP3'"));
		assertEquals(1, Recorder.events.size());
		assertEquals("Y", Recorder.events.get(0).getAttribute("IsDeletionSuccessful"));

		// GDP4 is the bill-to of GDO4, whose ORDER_CLOSED is N, so deletion is denied and the row
		// keeps its name; the denied event makes two events in all.
		out = run("GDPR_Delete_Data", "<GDPRData PersonInfoKey=\"GDP4\"/>");
		assertEquals("N", out.getAttribute("IsDeletionSuccessful"));
		assertEquals("Dependent_Business_Data_Exist", out.getAttribute("DeletionDeniedReason"));
		assertEquals(List.of("Di"), TestDB.column(ctx, "SELECT FIRST_NAME FROM YFS_PERSON_INFO WHERE PERSON_INFO_KEY = 'GDP4'"));
		assertEquals(2, Recorder.events.size());

		// under colonies, a key found in no table type leaves no table type partition on the context
		System.setProperty("yfs.multischema.enabled", "Y");
		try {
			// GDP9 is in no seeded table.
			run("GDPR_Delete_Data", "<GDPRData PersonInfoKey=\"GDP9\"/>");
			assertNull(ctx.getPoolResolver().getTableType());
		} finally {
			System.clearProperty("yfs.multischema.enabled");
		}
	}

	@Test
	void restrictRecordsTheCustomersRowsAndUndoRemovesThem() throws Exception {
		String rows = "SELECT TABLE_NAME || ':' || TABLE_KEY FROM YFS_GDPR_RESTRICTION WHERE TABLE_KEY IN ('GDP2', 'GDCC2') ORDER BY 1";
		// GDC2 reaches GDCC2 directly and GDP2 through additional address GDA2; the rows query
		// lists both as TABLE_NAME:TABLE_KEY.
		assertEquals("Y", run("GDPR_Restrict_Data", "<GDPRData CustomerKey=\"GDC2\"/>").getAttribute("IsRestrictionSuccessful"));
		// restricting again meets the existing rows and still succeeds
		assertEquals("Y", run("GDPR_Restrict_Data", "<GDPRData CustomerKey=\"GDC2\"/>").getAttribute("IsRestrictionSuccessful"));
		// ORDER BY 1 sorts the joined text, so the contact row comes first; two rows after two
		// restrict calls show that the repeat added none.
		assertEquals(List.of("YFS_CUSTOMER_CONTACT:GDCC2", "YFS_PERSON_INFO:GDP2"), TestDB.column(ctx, rows));

		YFCElement out = run("GDPR_Undo_Restrict_Data", "<GDPRData CustomerKey=\"GDC2\"/>");
		assertEquals("Y", out.getAttribute("IsUndoRestrictionSuccessful"));
		assertEquals(List.of(), TestDB.column(ctx, rows));
	}

	@Test
	void restrictedAndDeletedAttributesFollowTheProperty() throws Exception {
		YFS_Person_Info person = YFS_Person_InfoDBHome.getInstance().selectWithPK(ctx, "GDP6");
		YFCElement xml = person.getXML(YFCDocument.createDocument("PersonInfo"), null);
		YCPGDPRDataManager.setRestrictedAttributesAsBlank(person, xml);
		assertEquals("", xml.getAttribute("FirstName"));
		assertEquals("", xml.getAttribute("EMailID"));
		assertEquals("GDP6", xml.getAttribute("PersonInfoKey"));

		YFS_Person_Info history = YFS_Person_Info_HDBHome.getInstance().selectWithPK(ctx, "GDP6");
		// The history row, loaded through the history home as a YFS_Person_Info, is masked under
		// the main table's name YFS_PERSON_INFO, the prefix of the property that lists the
		// personal attributes.
		YCPGDPRDataManager.setEntityAttributesToBlank(ctx, history, YFS_Person_Info_HDBHome.getInstance(), "YFS_PERSON_INFO");
		// executeBatch runs before the queries so the history update is in the database when read;
		// only the history row changes, and the main row keeps Flo.
		YFS_Person_Info_HDBHome.getInstance().executeBatch(ctx);
		assertEquals(List.of("X X"), TestDB.column(ctx, "SELECT FIRST_NAME || ' ' || EMAILID FROM YFS_PERSON_INFO_H WHERE PERSON_INFO_KEY = 'GDP6'"));
		assertEquals(List.of("Flo"), TestDB.column(ctx, "SELECT FIRST_NAME FROM YFS_PERSON_INFO WHERE PERSON_INFO_KEY = 'GDP6'"));
	}
}
