/*
 * Checks what the platform start does for search indexing. It registers the insert hooks and the
 * shutdown extension. For an index flagged INDEX_UPDATE_REQUIRED, it marks each enterprise not in
 * sync and clears the flag. It also keeps YFS_INDEX_SYNC rows in step as enterprise organizations
 * are created and deleted. Before the start, the set-up adds a second enterprise E2 and flags the
 * Order index.
 */
package com.pelmevel.ssi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.testutil.SSITestEnv;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.dom.YFCDocument;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

class SSIStartupTest {

	@BeforeAll
	static void start() throws Exception {
		SSITestEnv.start(true, "INSERT INTO YFS_ENTERPRISE (ENTERPRISE_KEY, ENTERPRISECODE) VALUES ('EK2', 'E2')",
				"UPDATE PLT_INDEX_CONFIG SET INDEX_UPDATE_REQUIRED = 'Y' WHERE INDEX_NAME = 'Order'");
	}

	@Test
	void initializerRegistersTheIndexHooks() {
		YCPExtensionPointRegistry r = YCPExtensionPointRegistry.getInstance();
		assertTrue(r.hasExtensions("dbclasses.YFS_Order_HeaderDBHome.BEFORE_DB_INSERT"));
		assertTrue(r.hasExtensions("dbclasses.YFS_ShipmentDBHome.AFTER_DB_INSERT"));
		// Order has an insert hook, but its after-insert extensions must include none from the
		// com.pelmevel.ssi package, unlike Shipment's.
		assertTrue(r.getExtensions("dbclasses.YFS_Order_HeaderDBHome.AFTER_DB_INSERT").stream()
				.noneMatch(e -> e.getClass().getName().startsWith("com.pelmevel.ssi.")), "Order indexes itself");
		assertTrue(r.hasExtensions("RuntimeShutdownEP"));
	}

	@Test
	void indexSyncMarksIndexesNeedingUpdateNotInSync() throws Exception {
		// E1 comes from SSITestEnv and E2 from this set-up. Both read N because Order was flagged,
		// and the flag itself must be back at N.
		assertEquals(List.of("E1 N", "E2 N"), TestDB.column(
				"SELECT ENTERPRISE_CODE || ' ' || IN_SYNC FROM YFS_INDEX_SYNC WHERE INDEX_NAME = 'Order' ORDER BY 1"));
		assertEquals(List.of("N"), TestDB.column("SELECT INDEX_UPDATE_REQUIRED FROM PLT_INDEX_CONFIG WHERE INDEX_NAME = 'Order'"));
	}

	@Test
	void enterpriseTrackerKeepsOneSyncRowPerIndex() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		YFS_Organization org = YFS_OrganizationDBHome.getInstance().newEntityInstance(ctx);
		org.readXML(YFCDocument.getDocumentFor("<Organization OrganizationCode=\"E9\" PrimaryEnterpriseKey=\"E9\" IsEnterprise=\"Y\"/>").getDocumentElement());
		org.insert();
		ctx.commit();
		// A new enterprise gets one in-sync row per configured index, Order and Shipment. ORDER BY
		// 1 fixes the list order.
		assertEquals(List.of("Order Y", "Shipment Y"), TestDB.column(
				"SELECT INDEX_NAME || ' ' || IN_SYNC FROM YFS_INDEX_SYNC WHERE ENTERPRISE_CODE = 'E9' ORDER BY 1"));
		org.delete();
		ctx.commit();
		ctx.close();
		// Deleting the organization removes its sync rows.
		assertEquals(List.of(), TestDB.column("SELECT INDEX_NAME FROM YFS_INDEX_SYNC WHERE ENTERPRISE_CODE = 'E9'"));
	}
}
