/*
 * Tests customer, customer contact, assignment and lookup, subscription, grade and vendor APIs,
 * plus the main of YSCApiImpl. Every API call runs in its own context and is committed, so data
 * persists across tests and each test uses customer and organization IDs of its own. A static flag
 * makes the organization rows that the tests share get inserted only once. One test swaps in a
 * getCustomerList user exit through a system property and clears it afterwards. The last test
 * starts the main through MainRun against a separate database created in a temporary folder.
 */
package com.pelmevel.ysc.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.testutil.MainRun;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.japi.ue.YCPGetCustomerListUE;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/** Customer, assignment, subscription, grade and vendor APIs by name; the main. */
class YSCCustomerApiTest {

	/**
	 * Set on the first setUp so the two YFS_ORGANIZATION inserts are not repeated.
	 */
	private static boolean ready;

	/** Enterprise HCE1 and organization HCO1. */
	@BeforeAll
	static synchronized void setUp() throws Exception {
		if (ready) {
			return;
		}
		ready = true;
		TestDB.init();
		// HCO1 names HCE1 as its customer master organization. HCE1 is the organization the
		// customers are created under, and HCO1 is the one they are assigned to.
		TestDB.sql("INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE, CUSTOMER_MASTER_ORG_CODE) VALUES ('HCE1', 'HCE1', 'HCE1')",
				"INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE, CUSTOMER_MASTER_ORG_CODE) VALUES ('HCO1', 'HCO1', 'HCE1')");
	}

	/** Calls the API by name in its own committed transaction; null for no output. */
	private static YFCElement call(String api, String input) throws Exception {
		// commit runs only after the API returns. If it throws, the rollback in finally discards
		// the partial work. After a commit, that rollback has nothing left to undo. close always
		// runs.
		YCPContext ctx = new YCPContext("test", "test");
		try {
			YFCElement out = TestDB.api(ctx, api, input);
			ctx.commit();
			return out;
		} finally {
			ctx.rollback();
			ctx.close();
		}
	}

	/**
	 * Counts the children with the given element name. An element with no such children gives 0.
	 */
	private static int count(YFCElement e, String name) {
		int n = 0;
		for (YFCElement c : e.getChildren(name)) {
			n++;
		}
		return n;
	}

	/**
	 * Gives null when the query finds no row, which lets the tests assert that a row was deleted.
	 */
	private static String one(String sql) throws Exception {
		List<String> l = TestDB.column(sql);
		return l.isEmpty() ? null : l.get(0);
	}

	/**
	 * extra is placed raw inside the Customer tag, so a caller can add attributes such as
	 * ParentCustomerKey or Status. An empty string adds nothing.
	 */
	private static String newCustomer(String id, String extra) throws Exception {
		return call("createCustomer", "<Customer CustomerID=\"" + id + "\" OrganizationCode=\"HCE1\" " + extra + "/>").getAttribute("CustomerKey");
	}

	/** Create with contact, address and payment method; modify; manage; balance; delete. */
	@Test
	void customerMaintenance() throws Exception {
		// One call creates the customer, a contact with its own payment method, and an additional
		// address.
		YFCElement c = call("createCustomer", "<Customer CustomerID=\"HC1\" OrganizationCode=\"HCE1\" Status=\"10\">"
				+ "<CustomerContactList><CustomerContact CustomerContactID=\"HC1A\" FirstName=\"Ann\">"
				+ "<CustomerPaymentMethodList><CustomerPaymentMethod PaymentType=\"CARD\"/></CustomerPaymentMethodList>"
				+ "</CustomerContact></CustomerContactList>"
				+ "<CustomerAdditionalAddressList><CustomerAdditionalAddress CustomerAdditionalAddressID=\"HC1AD\"><PersonInfo FirstName=\"Ann\"/></CustomerAdditionalAddress></CustomerAdditionalAddressList>"
				+ "</Customer>");
		String key = c.getAttribute("CustomerKey");
		// A customer with no parent is its own root.
		assertEquals(key, c.getAttribute("RootCustomerKey"));
		assertEquals("HC1", one("SELECT CUSTOMER_ID FROM YFS_CUSTOMER WHERE CUSTOMER_KEY = '" + key + "'"));
		// The contact key is kept to show later that manageCustomer updates this same row instead
		// of adding a new one.
		String contactKey = one("SELECT CUSTOMER_CONTACT_KEY FROM YFS_CUSTOMER_CONTACT WHERE CUSTOMER_KEY = '" + key + "' AND FIRST_NAME = 'Ann'");
		assertEquals("CARD", one("SELECT PAYMENT_TYPE FROM YFS_CUSTOMER_PAYMENT_METHOD WHERE CUSTOMER_CONTACT_KEY = '" + contactKey + "'"));
		assertEquals("HC1AD", one("SELECT CUSTOMER_ADDITIONAL_ADDRESS_ID FROM YFS_CUSTOMER_ADDITIONAL_ADDRESS WHERE CUSTOMER_KEY = '" + key + "'"));
		// A second HC1 in HCE1 is refused with YCP0166.
		assertEquals("YCP0166", assertThrows(YFCException.class,
				() -> call("createCustomer", "<Customer CustomerID=\"HC1\" OrganizationCode=\"HCE1\"/>")).getErrorCode());

		assertEquals("20", call("modifyCustomer", "<Customer CustomerKey=\"" + key + "\" Status=\"20\"/>").getAttribute("Status"));
		// By ID: contact HC1A is changed (found by its ID), HC1B is added, the address is deleted.
		YFCElement m = call("manageCustomer", "<Customer CustomerID=\"HC1\" OrganizationCode=\"HCE1\"><CustomerContactList>"
				+ "<CustomerContact CustomerContactID=\"HC1A\" FirstName=\"Anna\"/><CustomerContact CustomerContactID=\"HC1B\"/>"
				+ "</CustomerContactList><CustomerAdditionalAddressList><CustomerAdditionalAddress CustomerAdditionalAddressID=\"HC1AD\" Operation=\"Delete\"/>"
				+ "</CustomerAdditionalAddressList></Customer>");
		// manageCustomer did not set Status, so the 20 set by modifyCustomer is kept.
		assertEquals("20", m.getAttribute("Status"));
		assertEquals(2, count(m.getChildElement("CustomerContactList"), "CustomerContact"));
		assertEquals("Anna", one("SELECT FIRST_NAME FROM YFS_CUSTOMER_CONTACT WHERE CUSTOMER_CONTACT_KEY = '" + contactKey + "'"));
		// The address marked Operation Delete has no row left.
		assertEquals(0, TestDB.column("SELECT 1 FROM YFS_CUSTOMER_ADDITIONAL_ADDRESS WHERE CUSTOMER_KEY = '" + key + "'").size());

		call("updateCustomerAccountBalance", "<Customer CustomerKey=\"" + key + "\" Amount=\"10.50\"/>");
		// Amounts add up to a running balance, whether the customer is found by key or by ID and
		// organization: 10.50 + (-3) = 7.5.
		YFCElement b = call("updateCustomerAccountBalance", "<Customer CustomerID=\"HC1\" OrganizationCode=\"HCE1\" Amount=\"-3\"/>");
		assertEquals(7.5, b.getDoubleAttribute("AccountBalance"));
		// An unknown customer key makes the balance update throw.
		assertThrows(YFCException.class, () -> call("updateCustomerAccountBalance", "<Customer CustomerKey=\"NONE\" Amount=\"1\"/>"));

		// Delete produces no output document, so call returns null.
		assertNull(call("deleteCustomer", "<Customer CustomerKey=\"" + key + "\"/>"));
		assertNull(one("SELECT CUSTOMER_ID FROM YFS_CUSTOMER WHERE CUSTOMER_KEY = '" + key + "'"));
		String key2 = newCustomer("HC2", "");
		// manageCustomer with Operation Delete removes the customer found by ID and organization,
		// and also returns no output.
		assertNull(call("manageCustomer", "<Customer CustomerID=\"HC2\" OrganizationCode=\"HCE1\" Operation=\"Delete\"/>"));
		assertNull(one("SELECT CUSTOMER_ID FROM YFS_CUSTOMER WHERE CUSTOMER_KEY = '" + key2 + "'"));
	}

	/** The customers of enterprise HCL1 and the contacts of one, then the list from the user exit. */
	@Test
	void customerAndContactLists() throws Exception {
		// Two customers are created under organization HCL1, and the first one has contacts A and
		// B.
		call("createCustomer", "<Customer CustomerID=\"HCL1\" OrganizationCode=\"HCL1\"><CustomerContactList>"
				+ "<CustomerContact CustomerContactID=\"A\"/><CustomerContact CustomerContactID=\"B\"/></CustomerContactList></Customer>");
		call("createCustomer", "<Customer CustomerID=\"HCL2\" OrganizationCode=\"HCL1\"/>");
		assertEquals(2, count(call("getCustomerList", "<Customer OrganizationCode=\"HCL1\"/>"), "Customer"));
		String key = one("SELECT CUSTOMER_KEY FROM YFS_CUSTOMER WHERE CUSTOMER_ID = 'HCL1'");
		assertEquals(2, count(call("getCustomerContactList", "<CustomerContact CustomerKey=\"" + key + "\"/>"), "CustomerContact"));
		// The system property names the user exit class that getCustomerList should use. It is
		// cleared in finally so that later calls get the normal list again.
		System.setProperty("ycp.ue.getCustomerList.class", ListUE.class.getName());
		try {
			YFCElement out = call("getCustomerList", "<Customer OrganizationCode=\"HCL1\"/>");
			// FromExit shows that the exit's document replaced the normal result, and that the
			// exit received HCL1 as its EnterpriseCode parameter.
			assertEquals("HCL1", out.getAttribute("FromExit"));
		} finally {
			System.clearProperty("ycp.ue.getCustomerList.class");
		}
	}

	/** The getCustomerList user exit: an empty list naming the enterprise it was given. */
	public static class ListUE implements YCPGetCustomerListUE {
		/**
		 * Ignores the input and returns only a root element tagged with the enterprise.
		 */
		public Document getCustomerList(YFSEnvironment env, Document inDoc) {
			YFCDocument d = YFCDocument.createDocument("CustomerList");
			// The environment is cast to YFSContext to read the user exit parameter.
			d.getDocumentElement().setAttribute("FromExit", ((YFSContext) env).getUEParam("EnterpriseCode"));
			return d.getDocument();
		}
	}

	/** A child customer's details with the payment methods inherited from its parent. */
	@Test
	void customerDetailsWithHierarchy() throws Exception {
		String parent = call("createCustomer", "<Customer CustomerID=\"HCP\" OrganizationCode=\"HCE1\"><CustomerPaymentMethodList>"
				+ "<CustomerPaymentMethod PaymentType=\"CHECK\"/></CustomerPaymentMethodList></Customer>").getAttribute("CustomerKey");
		String child = newCustomer("HCC", "ParentCustomerKey=\"" + parent + "\"");
		// With InheritFromParents set to Y, the child's details include the parent's CHECK payment
		// method.
		YFCElement d = call("getCustomerDetails", "<Customer CustomerID=\"HCC\" OrganizationCode=\"HCE1\" InheritFromParents=\"Y\"/>");
		assertEquals(child, d.getAttribute("CustomerKey"));
		assertEquals(parent, d.getAttribute("RootCustomerKey"));
		assertEquals("CHECK", d.getChildElement("CustomerPaymentMethodList").getChildElement("CustomerPaymentMethod").getAttribute("PaymentType"));
		// Without that flag, the child's own payment method list is returned, and it is empty.
		d = call("getCustomerDetails", "<Customer CustomerKey=\"" + child + "\"/>");
		assertNull(d.getChildElement("CustomerPaymentMethodList").getChildElement("CustomerPaymentMethod"));
		// An unknown key raises YCP0165.
		assertEquals("YCP0165", assertThrows(YFCException.class, () -> call("getCustomerDetails", "<Customer CustomerKey=\"NONE\"/>")).getErrorCode());
	}

	/** Assign a customer to HCO1, list, rebuild the lookup (child customers too), delete. */
	@Test
	void assignmentsAndLookup() throws Exception {
		String parent = newCustomer("HCAP", "");
		String child = newCustomer("HCAC", "ParentCustomerKey=\"" + parent + "\"");
		// The first assignment finds the customer by ID and enterprise.
		call("manageCustomerAssignment", "<CustomerAssignment CustomerID=\"HCAP\" EnterpriseCode=\"HCE1\" OrganizationCode=\"HCO1\"/>");
		// The same assignment again is changed, not repeated.
		call("manageCustomerAssignment", "<CustomerAssignment CustomerKey=\"" + parent + "\" OrganizationCode=\"HCO1\"/>");
		YFCElement list = call("getCustomerAssignmentList", "<CustomerAssignment OrganizationCode=\"HCO1\"/>");
		assertEquals(1, count(list, "CustomerAssignment"));
		assertEquals(parent, list.getChildElement("CustomerAssignment").getAttribute("CustomerKey"));
		// An organization that does not exist raises YFS10001.
		assertEquals("YFS10001", assertThrows(YFCException.class,
				() -> call("manageCustomerAssignment", "<CustomerAssignment CustomerKey=\"" + parent + "\" OrganizationCode=\"NOORG\"/>")).getErrorCode());
		// A list query with no organization raises YCP0169.
		assertEquals("YCP0169", assertThrows(YFCException.class, () -> call("getCustomerAssignmentList", "<CustomerAssignment/>")).getErrorCode());

		// Rebuilding the lookup for the parent also writes a lookup row for its child customer, as
		// the next assert shows.
		assertNull(call("updateCustomerAssignmentLookup", "<CustomerAssignment CustomerKey=\"" + parent + "\"/>"));
		assertEquals(List.of("HCO1"), TestDB.column("SELECT ORGANIZATION_CODE FROM YFS_CUSTOMER_ASSIGNMENT_LOOKUP WHERE CUSTOMER_KEY = '" + child + "'"));
		assertEquals(List.of("HCO1"), TestDB.column("SELECT ORGANIZATION_CODE FROM YFS_CUSTOMER_ASSIGNMENT_LOOKUP WHERE CUSTOMER_KEY = '" + parent + "'"));

		// Deleting the only assignment leaves HCO1 with none.
		assertNull(call("manageCustomerAssignment", "<CustomerAssignment CustomerKey=\"" + parent + "\" OrganizationCode=\"HCO1\" Operation=\"Delete\"/>"));
		assertEquals(0, count(call("getCustomerAssignmentList", "<CustomerAssignment OrganizationCode=\"HCO1\"/>"), "CustomerAssignment"));
		// A rebuild by organization removes the lookup rows that no longer have an assignment
		// behind them.
		call("updateCustomerAssignmentLookup", "<CustomerAssignment OrganizationCode=\"HCO1\"/>");
		assertEquals(0, TestDB.column("SELECT 1 FROM YFS_CUSTOMER_ASSIGNMENT_LOOKUP WHERE ORGANIZATION_CODE = 'HCO1'").size());
	}

	/** A received list changes one customer and creates another. */
	@Test
	void receiveCustomerChanges() throws Exception {
		String key = newCustomer("HCR1", "Status=\"10\"");
		// The list holds one existing customer (HCR1) and one new one (HCR2). The output returns
		// both.
		YFCElement out = call("receiveCustomerChanges", "<CustomerList><Customer CustomerID=\"HCR1\" OrganizationCode=\"HCE1\" Status=\"30\"/>"
				+ "<Customer CustomerID=\"HCR2\" OrganizationCode=\"HCE1\"/></CustomerList>");
		assertEquals(2, count(out, "Customer"));
		// HCR1 keeps its key and gets status 30 instead of 10.
		assertEquals("30", one("SELECT STATUS FROM YFS_CUSTOMER WHERE CUSTOMER_KEY = '" + key + "'"));
		assertEquals("HCR2", one("SELECT CUSTOMER_ID FROM YFS_CUSTOMER WHERE CUSTOMER_ID = 'HCR2'"));
	}

	/** One subscription of a customer, listed and read by key and by customer and number. */
	@Test
	void subscriptions() throws Exception {
		// The subscription row is inserted directly, so no customer row is needed for HCSC.
		TestDB.sql("INSERT INTO YFS_CUSTOMER_SUBSCRIPTION (CUSTOMER_SUBSCRIPTION_KEY, CUSTOMER_KEY, CUSTOMER_ID, ORGANIZATION_CODE, SUBSCRIPTION_NO, ITEM_ID) "
				+ "VALUES ('HCS1', 'HCSC', 'HCSC', 'HCE1', 'S1', 'ITEM1')");
		YFCElement list = call("getCustomerSubscriptionList", "<CustomerSubscription CustomerKey=\"HCSC\"/>");
		assertEquals(1, count(list, "CustomerSubscription"));
		assertEquals("ITEM1", call("getCustomerSubscriptionDetails", "<CustomerSubscription CustomerSubscriptionKey=\"HCS1\"/>").getAttribute("ItemId"));
		// The same row is also found by customer ID, organization and subscription number.
		assertEquals("HCS1", call("getCustomerSubscriptionDetails",
				"<CustomerSubscription CustomerID=\"HCSC\" OrganizationCode=\"HCE1\" SubscriptionNo=\"S1\"/>").getAttribute("CustomerSubscriptionKey"));
		// A CustomerID alone does not identify a subscription and raises YCP0046.
		assertEquals("YCP0046", assertThrows(YFCException.class,
				() -> call("getCustomerSubscriptionDetails", "<CustomerSubscription CustomerID=\"HCSC\"/>")).getErrorCode());
	}

	/** Grade G1 0-100 for HCE1 is saved and listed. */
	@Test
	void customerGrades() throws Exception {
		YFCElement g = call("manageCustomerGrade", "<CustomerGrade OrganizationCode=\"HCE1\" GradeCode=\"G1\" MinimumRating=\"0\" MaximumRating=\"100\"/>");
		assertEquals("G1", g.getAttribute("GradeCode"));
		YFCElement list = call("getCustomerGradeList", "<CustomerGrade OrganizationCode=\"HCE1\"/>");
		assertEquals(1, count(list, "CustomerGrade"));
		// MaximumRating is read back as a number, 100.0.
		assertEquals(100.0, list.getChildElement("CustomerGrade").getDoubleAttribute("MaximumRating"));
	}

	/** Vendor V1 created, listed, read, changed, managed and deleted. */
	@Test
	void vendors() throws Exception {
		String key = call("createVendor", "<Vendor OrganizationCode=\"HCE1\" VendorId=\"V1\"/>").getAttribute("VendorKey");
		assertEquals(1, count(call("getVendorList", "<Vendor OrganizationCode=\"HCE1\"/>"), "Vendor"));
		assertEquals("V1", call("getVendorDetails", "<Vendor VendorKey=\"" + key + "\"/>").getAttribute("VendorId"));
		// modifyVendor and then manageVendor both update the same key, and each returns the new
		// VendorId.
		assertEquals("V1X", call("modifyVendor", "<Vendor VendorKey=\"" + key + "\" VendorId=\"V1X\"/>").getAttribute("VendorId"));
		assertEquals("V1Y", call("manageVendor", "<Vendor VendorKey=\"" + key + "\" VendorId=\"V1Y\"/>").getAttribute("VendorId"));
		assertNull(call("deleteVendor", "<Vendor VendorKey=\"" + key + "\"/>"));
		// Once the vendor is deleted, reading it by key raises YFS10001.
		assertEquals("YFS10001", assertThrows(YFCException.class, () -> call("getVendorDetails", "<Vendor VendorKey=\"" + key + "\"/>")).getErrorCode());
	}

	/** The main reads C:/temp/InputXML/testGetCustomerContactList.xml under the working directory. */
	@Test
	void developerMain(@TempDir Path dir) throws Exception {
		// The input file is placed under the temporary folder along the path the main reads, so it
		// is found there once that folder is the main's working directory.
		Path in = dir.resolve("C:/temp/InputXML/testGetCustomerContactList.xml");
		Files.createDirectories(in.getParent());
		Files.writeString(in, "<CustomerContact CustomerKey=\"HCMC\"/>");
		// Builds a database in the folder holding two contacts of customer HCMC, the customer
		// named in the input file. The URL it returns is handed to the main as yfs.db.url.
		String db = TestDB.folderDatabase(dir.toFile(),
				"INSERT INTO YFS_CUSTOMER_CONTACT (CUSTOMER_CONTACT_KEY, CUSTOMER_KEY, CUSTOMER_CONTACT_ID) VALUES ('HCM1', 'HCMC', 'HCM1')",
				"INSERT INTO YFS_CUSTOMER_CONTACT (CUSTOMER_CONTACT_KEY, CUSTOMER_KEY, CUSTOMER_CONTACT_ID) VALUES ('HCM2', 'HCMC', 'HCM2')");
		MainRun r = MainRun.run(dir.toFile(), Map.of("yfs.db.url", db), YSCApiImpl.class);
		// The main's output is passed as the failure message, so a nonzero exit shows what was
		// printed.
		assertEquals(0, r.exitCode, r.output);
		// Both contacts appear, which shows that the main ran getCustomerContactList on the input
		// file and printed the result.
		assertTrue(r.output.contains("HCM1") && r.output.contains("HCM2"), r.output);
	}
}
