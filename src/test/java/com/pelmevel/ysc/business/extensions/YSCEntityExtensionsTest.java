/*
 * Runs the entity extension points against the test database through ordinary entity calls:
 * inserts, updates, deletes, XML reads, commits and a metrics collection. The shared setup starts
 * the database with colonies enabled, then adds the GDPR restriction handler under two extension
 * point names. Each test then drives one entity and checks the rows or values the extension left
 * behind. Tests set system properties for their own run and clear them in finally blocks, so none
 * leaks into a later test.
 */
package com.pelmevel.ysc.business.extensions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.sterling.afc.services.provider.success360.MetricExtractionExtensionRegistry;
import com.ibm.sterling.afc.services.provider.success360.struct.MetricsBuffer;
import com.pelmevel.shared.dbclasses.YFS_Component_EndpointDBHome;
import com.pelmevel.shared.dbclasses.YFS_Customer_GradeDBHome;
import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbclasses.YFS_Person_InfoDBHome;
import com.pelmevel.shared.dbi.YFS_Asyncronous_Request;
import com.pelmevel.shared.dbi.YFS_Component_Endpoint;
import com.pelmevel.shared.dbi.YFS_Customer_Grade;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.shared.dbi.YFS_Task_Queue;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.ycp.gdpr.YCPGDPRDataManager;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.ysc.business.extensions.impl.ysc.YSCGDPRRestrictionHandlerEP;
import com.sterlingcommerce.woodstock.util.frame.cache.CacheUtil;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The entity extension points, registered by the platform start, run through
 * the entity operations that fire them.
 */
class YSCEntityExtensionsTest {

	@BeforeAll
	static void register() {
		// The platform start registers these extensions (YSCExtensionPointInitializer). The colony
		// map extension reads whether colonies are enabled once, when its class loads there.
		System.setProperty("yfs.multischema.enabled", "Y");
		// The colony property must be set before TestDB.init, because the colony map extension
		// reads it once when its class loads during start. Clearing it straight after leaves later
		// code in the JVM reading it unset.
		try {
			TestDB.init();
		} finally {
			System.clearProperty("yfs.multischema.enabled");
		}
		// GDPR is off at the start; its extension is registered as the start does when it is on.
		YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
		// One handler instance serves the XML read of a person (AFTER_GET_XML), and another serves
		// the delete of a person (BEFORE_DB_DELETE); the GDPR test relies on both.
		epr.registerExtension("dbclasses.YFS_Person_Info.AFTER_GET_XML", new YSCGDPRRestrictionHandlerEP());
		epr.registerExtension("dbclasses.YFS_Person_InfoDBHome.BEFORE_DB_DELETE", new YSCGDPRRestrictionHandlerEP());
	}

	/**
	 * Inserts should copy the numeric yfs.rollout.version property into ROLLOUT_VERSION on task
	 * queue and asynchronous request rows. A value the entity already carries is kept when the
	 * property is unset.
	 */
	@Test
	void rolloutVersionStampedOnTaskQueueAndAsyncRequests() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		try {
			// With "2" set, both inserts below are expected to store 2 in ROLLOUT_VERSION.
			System.setProperty("yfs.rollout.version", "2");
			YFS_Task_Queue tq = YFS_Task_Queue.newInstance(ctx);
			tq.setData_Key("FEP_TQ1");
			tq.insert();
			YFS_Asyncronous_Request ar = YFS_Asyncronous_Request.newInstance(ctx);
			ar.setService_Name("FEP_SVC");
			ar.insert();
			assertEquals(List.of("2"), TestDB.column(ctx, "SELECT ROLLOUT_VERSION FROM YFS_TASK_QUEUE WHERE DATA_KEY = 'FEP_TQ1'"));
			assertEquals(List.of("2"), TestDB.column(ctx, "SELECT ROLLOUT_VERSION FROM YFS_ASYNCRONOUS_REQUEST WHERE SERVICE_NAME = 'FEP_SVC'"));
			// A non-numeric value such as "two" makes the insert fail with NumberFormatException
			// instead of storing a row.
			System.setProperty("yfs.rollout.version", "two");
			YFS_Task_Queue bad = YFS_Task_Queue.newInstance(ctx);
			bad.setData_Key("FEP_TQ2");
			assertThrows(NumberFormatException.class, bad::insert);
			System.clearProperty("yfs.rollout.version");
			YFS_Asyncronous_Request plain = YFS_Asyncronous_Request.newInstance(ctx);
			plain.setService_Name("FEP_SVC2");
			// The property is now cleared, so the explicitly set 7 is what reaches the column.
			plain.setRollout_Version(7);
			plain.insert();
			assertEquals(List.of("7"), TestDB.column(ctx, "SELECT ROLLOUT_VERSION FROM YFS_ASYNCRONOUS_REQUEST WHERE SERVICE_NAME = 'FEP_SVC2'"));
		} finally {
			// Cleared again in finally so a failed assertion above cannot leave the property set
			// for other tests.
			System.clearProperty("yfs.rollout.version");
			ctx.rollback();
			ctx.close();
		}
	}

	/**
	 * Customer grades of one organization need a grade code and both ratings, and their rating
	 * ranges may not overlap; each failure has its own error code.
	 */
	@Test
	void customerGradeRangesValidated() throws Exception {
		TestDB.sql("INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE) VALUES ('FEP_ORG', 'FEP_ORG')");
		YCPContext ctx = new YCPContext("test", "test");
		try {
			YFS_Customer_Grade g1 = grade(ctx, "G1", 0.0, 100.0);
			g1.insert();
			// G1 covers 0 to 100, so 50 to 150 overlaps it and is refused with YSC91_0001.
			assertEquals("YSC91_0001", assertThrows(YFCException.class, () -> grade(ctx, "G2", 50.0, 150.0).insert()).getErrorCode());
			// Null minimum and maximum ratings are refused with YSC91_0005.
			assertEquals("YSC91_0005", assertThrows(YFCException.class, () -> grade(ctx, "G2", null, null).insert()).getErrorCode());
			// A null grade code is refused with YSC91_0002, even though 200 to 300 overlaps
			// nothing.
			assertEquals("YSC91_0002", assertThrows(YFCException.class, () -> grade(ctx, null, 200.0, 300.0).insert()).getErrorCode());
			// 101 to 200 starts above G1's maximum of 100, so it is accepted.
			grade(ctx, "G3", 101.0, 200.0).insert();
			YFS_Customer_Grade stored = YFS_Customer_GradeDBHome.getInstance().selectWithPK(ctx, g1.getPrimaryKey());
			// Lowering G1's maximum to 99 keeps it clear of G3 (101 to 200), so the update must
			// pass.
			stored.setMaximum_Rating(99.0);
			stored.update();
			// The cast to INTEGER makes the stored 99.0 read back as "99", whatever decimal form
			// the column uses.
			assertEquals(List.of("99"), TestDB.column(ctx, "SELECT CAST(MAXIMUM_RATING AS INTEGER) FROM YFS_CUSTOMER_GRADE WHERE GRADE_CODE = 'G1'"));
		} finally {
			ctx.rollback();
			ctx.close();
		}
	}

	/**
	 * Builds an unsaved grade of FEP_ORG; tests call insert themselves so they can pass null code
	 * or ratings.
	 */
	private static YFS_Customer_Grade grade(YCPContext ctx, String code, Double min, Double max) {
		YFS_Customer_Grade g = YFS_Customer_Grade.newInstance(ctx);
		g.setOrganization_Code("FEP_ORG");
		g.setGrade_Code(code);
		g.setMinimum_Rating(min);
		g.setMaximum_Rating(max);
		return g;
	}

	/**
	 * With GDPR on and FirstName listed as personal info, a person row with a restriction entry
	 * reads back with FirstName blanked. Deleting that person also deletes its restriction entry.
	 */
	@Test
	void restrictedPersonInfoBlankedAndRestrictionDeletedWithIt() throws Exception {
		System.setProperty("gdpr.enabled", "true");
		System.setProperty("YFS_PERSON_INFO.personalinfoattributes", "FirstName");
		// Properties are set before initialize so the data manager starts with GDPR on and
		// FirstName listed.
		YCPGDPRDataManager.initialize();
		TestDB.sql("INSERT INTO YFS_PERSON_INFO (PERSON_INFO_KEY, FIRST_NAME, CITY) VALUES ('FEP_P1', 'Ann', 'Oslo')",
				"INSERT INTO YFS_PERSON_INFO (PERSON_INFO_KEY, FIRST_NAME) VALUES ('FEP_P2', 'Bob')",
				"INSERT INTO YFS_GDPR_RESTRICTION (TABLE_NAME, TABLE_KEY) VALUES ('YFS_PERSON_INFO', 'FEP_P1')");
		YCPContext ctx = new YCPContext("test", "test");
		try {
			YFS_Person_Info p1 = YFS_Person_InfoDBHome.getInstance().selectWithPK(ctx, "FEP_P1");
			YFCDocument doc = YFCDocument.createDocument("X");
			// FEP_P1 has a YFS_GDPR_RESTRICTION row and FirstName is listed, so the attribute
			// comes out empty.
			assertEquals("", p1.getXML(doc, null).getAttribute("FirstName"));
			// City is not in the personal info list, so it survives on the restricted row.
			assertEquals("Oslo", p1.getXML(doc, null).getAttribute("City"));
			// FEP_P2 has no restriction row, so its FirstName stays.
			assertEquals("Bob", YFS_Person_InfoDBHome.getInstance().selectWithPK(ctx, "FEP_P2").getXML(doc, null).getAttribute("FirstName"));
			YFS_Person_InfoDBHome.getInstance().delete(ctx, p1);
			// The BEFORE_DB_DELETE handler is expected to have removed the restriction row for
			// FEP_P1 by now.
			assertEquals(List.of(), TestDB.column(ctx, "SELECT TABLE_KEY FROM YFS_GDPR_RESTRICTION WHERE TABLE_KEY = 'FEP_P1'"));
			ctx.commit();
		} finally {
			System.clearProperty("gdpr.enabled");
			System.clearProperty("YFS_PERSON_INFO.personalinfoattributes");
			// Initialize runs again after the properties are cleared, so the manager's settings
			// match the cleared properties for later tests.
			YCPGDPRDataManager.initialize();
			ctx.close();
		}
	}

	/**
	 * The BIUsers metric counts users in the BI_USER group: three here, while FEP_U4 in OTHER is
	 * not counted.
	 */
	@Test
	void biUsersCounted() throws Exception {
		TestDB.sql("INSERT INTO YFS_USER_GROUP_LIST (USER_GROUP_LIST_KEY, USER_KEY, USERGROUP_KEY) VALUES ('FEP_UGL1', 'FEP_U1', 'BI_USER')",
				"INSERT INTO YFS_USER_GROUP_LIST (USER_GROUP_LIST_KEY, USER_KEY, USERGROUP_KEY) VALUES ('FEP_UGL2', 'FEP_U2', 'BI_USER')",
				"INSERT INTO YFS_USER_GROUP_LIST (USER_GROUP_LIST_KEY, USER_KEY, USERGROUP_KEY) VALUES ('FEP_UGL3', 'FEP_U3', 'BI_USER')",
				"INSERT INTO YFS_USER_GROUP_LIST (USER_GROUP_LIST_KEY, USER_KEY, USERGROUP_KEY) VALUES ('FEP_UGL4', 'FEP_U4', 'OTHER')");
		YCPContext ctx = new YCPContext("test", "test");
		try {
			MetricsBuffer mb = MetricExtractionExtensionRegistry.getInstance().collectMetrics(ctx, YDate.newDate());
			// -1 stays if no metric named BIUsers is returned, so a missing metric fails the
			// assertion.
			int n = -1;
			for (com.ibm.sterling.afc.services.provider.success360.struct.Metric m : mb.getMetrics()) {
				if ("BIUsers".equals(m.getName())) {
					n = m.getValue();
				}
			}
			assertEquals(3, n);
		} finally {
			ctx.close();
		}
	}

	/**
	 * Inserting a component endpoint should refresh the EntityEndpoint cache with ComponentName,
	 * ComponentEndpointKey and Purpose, in that order, once the transaction commits.
	 */
	@Test
	void endpointChangeRefreshesCacheAfterCommit() throws Exception {
		List<String> calls = new ArrayList<String>();
		// The lambda records each refresh as "k1/k2/k3", so the assertion below also checks the
		// key order.
		CacheUtil.getInstance().registerCache("EntityEndpoint", (name, k1, k2, k3) -> calls.add(k1 + "/" + k2 + "/" + k3));
		YCPContext ctx = new YCPContext("test", "test");
		try {
			YFS_Component_Endpoint ep = YFS_Component_EndpointDBHome.getInstance().newEntityInstance(ctx);
			ep.setAttrForXMLName("ComponentEndpointKey", "FEP_CE1");
			ep.setAttrForXMLName("ComponentName", "FEP_Comp");
			ep.setAttrForXMLName("Purpose", "WRITE");
			ep.insert();
			// The refresh is checked after the commit; the expected string is
			// "FEP_Comp/FEP_CE1/WRITE".
			ctx.commit();
			assertEquals(List.of("FEP_Comp/FEP_CE1/WRITE"), calls);
		} finally {
			ctx.close();
		}
	}

	/**
	 * A seller assigned to another colony than its enterprise gets a row in
	 * YFS_ENTERPRISE_COLONY_MAP, and deleting the seller removes that row.
	 */
	@Test
	void sellerInOtherColonyMappedAndUnmappedOnDelete() throws Exception {
		// Enterprise FEP_CE1 lives in colony C1 and is its own primary enterprise.
		TestDB.sql("INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE, IS_ENTERPRISE, PRIMARY_ENTERPRISE_KEY, ASSIGNED_COLONY_ID) VALUES ('FEP_CE1', 'FEP_CE1', 'Y', 'FEP_CE1', 'C1')");
		YCPContext ctx = new YCPContext("test", "test");
		try {
			YFS_Organization s1 = YFS_OrganizationDBHome.getInstance().newEntityInstance(ctx);
			s1.setAttrForXMLName("OrganizationCode", "FEP_CS1");
			s1.setAttrForXMLName("IsSeller", "Y");
			s1.setAttrForXMLName("PrimaryEnterpriseKey", "FEP_CE1");
			// The seller goes to colony C2, not its enterprise's C1, which is the case that makes
			// a map row.
			s1.setAttrForXMLName("AssignedColonyId", "C2");
			s1.insert();
			String q = "SELECT SHARDED_ORGANIZATION_CODE || ',' || COLONY_ID || ',' || CAST(SEQUENCE AS CHAR(5)) FROM YFS_ENTERPRISE_COLONY_MAP WHERE ENTERPRISE_CODE = 'FEP_CE1'";
			// SEQUENCE is cast to CHAR(5), which pads with spaces, so each value is trimmed; the
			// expected row is "FEP_CS1,C2,1".
			assertEquals(List.of("FEP_CS1,C2,1"), TestDB.column(ctx, q).stream().map(String::trim).toList());
			s1.delete();
			assertEquals(List.of(), TestDB.column(ctx, q));
		} finally {
			ctx.rollback();
			ctx.close();
		}
	}
}
