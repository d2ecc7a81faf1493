/*
 * Exercises the data sync APIs and the static sequencing helpers of YSCDataSyncManager. Rows
 * seeded once for the class provide enterprise FSY_E1, table groups FSY_REGIONS and FSY_ZONES, and
 * sync types FULL and DELTA as common codes. Each test opens its own context and inserts the extra
 * rows it needs. In a finally block it rolls back and then closes that context.
 */
package com.pelmevel.ysc.business.datasync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.shared.dbclasses.YFS_Sync_ProfileDBHome;
import com.pelmevel.shared.dbi.YFS_Sync_Profile;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

class YSCDataSyncManagerTest {

	/**
	 * manageSyncProfile accepts FSY_REGIONS and FSY_ZONES, seeded here as TABLE_GROUP codes, and
	 * refuses NOGROUP, which is not seeded.
	 */
	@BeforeAll
	static void start() throws Exception {
		TestDB.init();
		TestDB.sql("INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE, PRIMARY_ENTERPRISE_KEY) VALUES ('FSY_E1', 'FSY_E1', 'FSY_E1')",
				"INSERT INTO YFS_COMMON_CODE (COMMON_CODE_KEY, ORGANIZATION_CODE, CODE_TYPE, CODE_VALUE) VALUES ('FSY_CC1', 'DEFAULT', 'TABLE_GROUP', 'FSY_REGIONS')",
				"INSERT INTO YFS_COMMON_CODE (COMMON_CODE_KEY, ORGANIZATION_CODE, CODE_TYPE, CODE_VALUE) VALUES ('FSY_CC2', 'DEFAULT', 'SYNC_TYPE', 'FULL')",
				"INSERT INTO YFS_COMMON_CODE (COMMON_CODE_KEY, ORGANIZATION_CODE, CODE_TYPE, CODE_VALUE) VALUES ('FSY_CC3', 'DEFAULT', 'SYNC_TYPE', 'DELTA')",
				"INSERT INTO YFS_COMMON_CODE (COMMON_CODE_KEY, ORGANIZATION_CODE, CODE_TYPE, CODE_VALUE) VALUES ('FSY_CC4', 'DEFAULT', 'TABLE_GROUP', 'FSY_ZONES')");
	}

	/**
	 * Wraps XML text as a plain DOM document for the static helpers that take one.
	 */
	private static org.w3c.dom.Document doc(String xml) {
		return YFCDocument.getDocumentFor(xml).getDocument();
	}

	/** The API of that name, called through the dispatcher. */
	private static YFCElement api(YCPContext ctx, String name, String xml) throws Exception {
		return TestDB.api(ctx, name, xml);
	}

	/** A profile with a valid table group is stored, so are a target and a DB import; a subscription of an unknown organization is refused. */
	@Test
	void manageSyncProfileAndSubscription() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		try {
			api(ctx, "manageSyncProfile", "<SyncProfile SyncProfileID=\"P1\" OrganizationCode=\"FSY_E1\" TableGroup=\"FSY_REGIONS\"/>");
			assertEquals(List.of("FSY_REGIONS"), TestDB.column(ctx, "SELECT TABLE_GROUP FROM YFS_SYNC_PROFILE WHERE SYNC_PROFILE_ID = 'P1' AND ORGANIZATION_CODE = 'FSY_E1'"));
			// Managed again by ID and organization, the profile (and below the target) is modified, not added.
			api(ctx, "manageSyncProfile", "<SyncProfile SyncProfileID=\"P1\" OrganizationCode=\"FSY_E1\" TableGroup=\"FSY_ZONES\"/>");
			assertEquals(List.of("FSY_ZONES"), TestDB.column(ctx, "SELECT TABLE_GROUP FROM YFS_SYNC_PROFILE WHERE SYNC_PROFILE_ID = 'P1' AND ORGANIZATION_CODE = 'FSY_E1'"));
			// NOGROUP is not a TABLE_GROUP common code, so the profile is refused with
			// YSC921_0002.
			YFCException bad = assertThrows(YFCException.class, () -> api(ctx, "manageSyncProfile",
					"<SyncProfile SyncProfileID=\"P9\" OrganizationCode=\"FSY_E1\" TableGroup=\"NOGROUP\"/>"));
			assertEquals("YSC921_0002", bad.getErrorCode());
			// FSY_NONE has no organization row, so the subscription is refused with YSC921_0007.
			YFCException ex = assertThrows(YFCException.class, () -> api(ctx, "manageSyncSubscription",
					"<SyncSubscription SyncSubscriptionID=\"S1\" OrganizationCode=\"FSY_NONE\"/>"));
			assertEquals("YSC921_0007", ex.getErrorCode());
			assertEquals("T1", api(ctx, "manageSyncTarget", "<SyncTarget SyncTargetID=\"T1\" OrganizationCode=\"FSY_E1\"/>").getAttribute("SyncTargetID"));
			// Same target ID and organization again, now with a description. The query below finds
			// a single target row carrying it.
			api(ctx, "manageSyncTarget", "<SyncTarget SyncTargetID=\"T1\" OrganizationCode=\"FSY_E1\" Description=\"again\"/>");
			// The DB import names its profile by ID plus ProfileOrganizationCode, which is
			// separate from its own OrganizationCode.
			assertEquals("FULL", api(ctx, "manageSyncDBImport",
					"<SyncDBImport SyncProfileID=\"P1\" ProfileOrganizationCode=\"FSY_E1\" OrganizationCode=\"FSY_E1\" SyncType=\"FULL\" SequenceNo=\"1.0\"/>").getAttribute("SyncType"));
			// Target and import are joined without a condition between them. A single result row
			// therefore means one target for FSY_E1 and one import of P1, with the sequence number
			// stored as given.
			assertEquals(List.of("T1 again 1.0"), TestDB.column(ctx, "SELECT T.SYNC_TARGET_ID || ' ' || T.DESCRIPTION || ' ' || I.SEQUENCE_NO FROM YFS_SYNC_TARGET T, YFS_SYNC_DB_IMPORT I WHERE T.ORGANIZATION_CODE = 'FSY_E1' AND I.SYNC_PROFILE_ID = 'P1'"));
		} finally {
			ctx.rollback();
			ctx.close();
		}
	}

	/** Two profiles of the calling organization are listed with their count; so are its exports (three counted on a page of two) and targets. */
	@Test
	void getSyncProfileList() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		try {
			// FSY_E2 is a second enterprise, so its counts are not mixed with FSY_E1's rows.
			TestDB.sql("INSERT INTO YFS_ORGANIZATION (ORGANIZATION_KEY, ORGANIZATION_CODE, PRIMARY_ENTERPRISE_KEY) VALUES ('FSY_E2', 'FSY_E2', 'FSY_E2')",
					"INSERT INTO YFS_SYNC_PROFILE (SYNC_PROFILE_KEY, SYNC_PROFILE_ID, ORGANIZATION_CODE, TABLE_GROUP) VALUES ('FSY_L1', 'L1', 'FSY_E2', 'FSY_REGIONS')",
					"INSERT INTO YFS_SYNC_PROFILE (SYNC_PROFILE_KEY, SYNC_PROFILE_ID, ORGANIZATION_CODE, TABLE_GROUP) VALUES ('FSY_L2', 'L2', 'FSY_E2', 'FSY_REGIONS')",
					"INSERT INTO YFS_SYNC_DB_EXPORT (SYNC_DB_EXPORT_KEY, SYNC_PROFILE_ID, ORGANIZATION_CODE, SYNC_TYPE, SEQUENCE_NO, DB_EXPORT_TIME) VALUES ('FSY_LX1', 'L1', 'FSY_E2', 'FULL', '1.0', TIMESTAMP('2024-01-01 00:00:00'))",
					"INSERT INTO YFS_SYNC_TARGET (SYNC_TARGET_KEY, SYNC_TARGET_ID, ORGANIZATION_CODE) VALUES ('FSY_LT1', 'LT1', 'FSY_E2')");
			// The calling organization selects FSY_E2's profiles, and the total attribute matches
			// the two elements returned.
			YFCElement out = api(ctx, "getSyncProfileList", "<SyncProfile CallingOrganizationCode=\"FSY_E2\"/>");
			assertEquals("2", out.getAttribute("TotalNumberOfRecords"));
			assertEquals(2, out.getElementsByTagName("SyncProfile").getLength());
			// The export is found through the table group of its profile L1, which is FSY_REGIONS.
			out = api(ctx, "getSyncDBExportList", "<SyncDBExport CallingOrganizationCode=\"FSY_E2\" TableGroup=\"FSY_REGIONS\"/>");
			assertEquals("FSY_LX1", out.getChildElement("SyncDBExport").getAttribute("SyncDBExportKey"));
			TestDB.sql("INSERT INTO YFS_SYNC_DB_EXPORT (SYNC_DB_EXPORT_KEY, SYNC_PROFILE_ID, ORGANIZATION_CODE, SYNC_TYPE, SEQUENCE_NO, DB_EXPORT_TIME) VALUES ('FSY_LX2', 'L1', 'FSY_E2', 'DELTA', '1.1', TIMESTAMP('2024-01-02 00:00:00'))",
					"INSERT INTO YFS_SYNC_DB_EXPORT (SYNC_DB_EXPORT_KEY, SYNC_PROFILE_ID, ORGANIZATION_CODE, SYNC_TYPE, SEQUENCE_NO, DB_EXPORT_TIME) VALUES ('FSY_LX3', 'L2', 'FSY_E2', 'FULL', '1.0', TIMESTAMP('2024-01-03 00:00:00'))");
			// Profile L2 also has table group FSY_REGIONS, so its export counts too. The total
			// reports all matches, not just the page.
			out = api(ctx, "getSyncDBExportList", "<SyncDBExport CallingOrganizationCode=\"FSY_E2\" TableGroup=\"FSY_REGIONS\"><Paginate PageSize=\"2\"/></SyncDBExport>");
			assertEquals("3", out.getAttribute("TotalNumberOfRecords"));
			out = api(ctx, "getSyncTargetList", "<SyncTarget OrganizationCode=\"FSY_E2\"/>");
			assertEquals("LT1", out.getChildElement("SyncTarget").getAttribute("SyncTargetID"));
		} finally {
			ctx.rollback();
			ctx.close();
		}
	}

	/** Export sequence numbers follow the latest FULL and DELTA exports. */
	@Test
	void exportSequencing() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		try {
			// Profile X1 has a FULL export at 3.0 and DELTA exports at 3.1 and 3.2, inserted out
			// of sequence order.
			TestDB.sql("INSERT INTO YFS_SYNC_DB_EXPORT (SYNC_DB_EXPORT_KEY, SYNC_PROFILE_ID, ORGANIZATION_CODE, SYNC_TYPE, SEQUENCE_NO, DB_EXPORT_TIME) VALUES ('FSY_X1', 'X1', 'FSY_E1', 'FULL', '3.0', TIMESTAMP('2024-01-01 00:00:00'))",
					"INSERT INTO YFS_SYNC_DB_EXPORT (SYNC_DB_EXPORT_KEY, SYNC_PROFILE_ID, ORGANIZATION_CODE, SYNC_TYPE, SEQUENCE_NO, DB_EXPORT_TIME) VALUES ('FSY_X2', 'X1', 'FSY_E1', 'DELTA', '3.2', TIMESTAMP('2024-01-03 00:00:00'))",
					"INSERT INTO YFS_SYNC_DB_EXPORT (SYNC_DB_EXPORT_KEY, SYNC_PROFILE_ID, ORGANIZATION_CODE, SYNC_TYPE, SEQUENCE_NO, DB_EXPORT_TIME) VALUES ('FSY_X3', 'X1', 'FSY_E1', 'DELTA', '3.1', TIMESTAMP('2024-01-02 00:00:00'))",
					"INSERT INTO YFS_SYNC_PROFILE (SYNC_PROFILE_KEY, SYNC_PROFILE_ID, ORGANIZATION_CODE, TABLE_GROUP) VALUES ('FSY_X', 'X1', 'FSY_E1', 'FSY_REGIONS')");
			YFS_Sync_Profile p = YFS_Sync_ProfileDBHome.getInstance().selectWithPK(ctx, "FSY_X");
			// Next DELTA: the minor part of the latest DELTA, 3.2, goes up by one, giving 3.3.
			assertEquals("3.3", YSCDataSyncManager.getNextSyncDBExportSequenceNo(ctx, "DELTA", p));
			// Next FULL: the major part goes up by one and the minor part resets, so 3.x becomes
			// 4.0.
			assertEquals("4.0", YSCDataSyncManager.getNextSyncDBExportSequenceNo(ctx, "FULL", p));
			// 3.2 is latest even though 3.1 was inserted after it, so insertion order does not
			// decide.
			assertEquals("3.2", YSCDataSyncManager.getLatestExportSequence(ctx, "DELTA", p));
			// The file name joins the sync type, the profile ID and the next FULL sequence, 4.0.
			assertEquals("FULLX1_4.0", YSCDataSyncManager.getExportZipFilename(ctx, "FULL", p));
			// Parts compare as numbers, not as text or decimals: under the same major part 2,
			// minor 10 beats minor 9.
			assertTrue(YSCDataSyncManager.seqNoGreater("2.10", "2.9"));
			// A lower major part loses whatever the minor part: 2 is below 3.
			assertFalse(YSCDataSyncManager.seqNoGreater("2.9", "3.0"));
		} finally {
			ctx.rollback();
			ctx.close();
		}
	}

	/** The entity changes of the profile's table group (the shipped HubTablegroup, holding YFS_REGION) are marked as exported for a FULL sync. */
	@Test
	void markEntityChangesForFullSync() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		try {
			// Both change rows, one an update and one an insert, start with SYNC_EXPORTED N for
			// regions R1 and R2.
			TestDB.sql("INSERT INTO YFS_SYNC_PROFILE (SYNC_PROFILE_KEY, SYNC_PROFILE_ID, ORGANIZATION_CODE, TABLE_GROUP) VALUES ('FSY_M', 'M1', 'FSY_E1', 'HubTablegroup')",
					"INSERT INTO YFS_REGION (REGION_KEY, REGION_NAME) VALUES ('FSY_R1', 'R1')",
					"INSERT INTO YFS_REGION (REGION_KEY, REGION_NAME) VALUES ('FSY_R2', 'R2')",
					"INSERT INTO YFS_ENTITY_CHANGE (ENTITY_CHANGE_KEY, ORGANIZATION_CODE, LOCKING_ENTITY, LOCKING_ENTITY_KEY, ENTITY, ENTITY_KEY, DB_OPERATION, SYNC_EXPORTED, LOCKID) VALUES ('FSY_C1', 'FSY_E1', 'YFS_REGION', 'FSY_R1', 'YFS_REGION', 'FSY_R1', 'UPDATE', 'N', 0)",
					"INSERT INTO YFS_ENTITY_CHANGE (ENTITY_CHANGE_KEY, ORGANIZATION_CODE, LOCKING_ENTITY, LOCKING_ENTITY_KEY, ENTITY, ENTITY_KEY, DB_OPERATION, SYNC_EXPORTED, LOCKID) VALUES ('FSY_C2', 'FSY_E1', 'YFS_REGION', 'FSY_R2', 'YFS_REGION', 'FSY_R2', 'INSERT', 'N', 0)");
			// The profile is named by ID inside the Sync element, and the organization comes from
			// that element's OrganizationCode.
			YSCDataSyncManager.markEntityChangesForFullSync(ctx,
					doc("<Sync OrganizationCode=\"FSY_E1\"><SyncProfileList><SyncProfile SyncProfileID=\"M1\"/></SyncProfileList></Sync>"));
			// Both rows become Y, whatever their DB operation.
			assertEquals(List.of("Y", "Y"), TestDB.column(ctx, "SELECT SYNC_EXPORTED FROM YFS_ENTITY_CHANGE WHERE ENTITY_CHANGE_KEY LIKE 'FSY_C%'"));
		} finally {
			ctx.rollback();
			ctx.close();
		}
	}
}
